/*
 * Fills a grid with all programs from the server and opens a tapped program either as live video
 * or as a program page. A video channel stops the music player service, then opens VideoActivity
 * with the stream named "iPhone" under the "videoStreamUrl" key. Any other program opens
 * ProgramFragmentActivity with its title, ids, image, a program news type and its MP3 stream link.
 * The shared helpers pick a stream link by case-insensitive name.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.AlternateStationsStream;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.LolipopUtils;

public class ProgramsFragment extends GenericGridViewFragment<Program>
{
    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((EvdeRexApp)getActivity().getApplication()).analyticsScreenSend("BroadcastPageView");
        // Analytics records "BroadcastPageView" while gamification records "CategoriesPageView";
        // the two names differ.
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "CategoriesPageView"));
    }

    @Override
    protected List<Program> getGridViewElements() throws Exception
    {
        return serviceManager.getProgramsItems().programs;
    }

    @Override
    protected void onGridItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Program clickedItem = gridViewAdapter.getItem(position);
        // Before the video opens, the stop action is made explicit so that the service start is
        // accepted on newer Android releases.
        if(clickedItem.isVideoChannel())
        {
            Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
            getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));

            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("videoId", clickedItem.id);
            // There is no version check or RTSP fallback here. When no stream is named "iPhone",
            // the extra is null.
            intent.putExtra("videoStreamUrl", getStreamUri(clickedItem.alternateStationsStreams, "iPhone"));
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(getActivity(), ProgramFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            // serviceId comes from programId, while the programId extra carries id; the two fields
            // differ.
            intent.putExtra("serviceId", clickedItem.programId);
            intent.putExtra("newsType",NewsType.program);
            intent.putExtra("programId", clickedItem.id);
            intent.putExtra("image", clickedItem.image);

            // The two-argument call with "MP3" yields the same link as the one-argument overload.
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams, "MP3"));

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void setTitle()
    {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.menuProgramsTitle);
    }


    /**
     * Returns the first link whose stream name is "MP3" ignoring case, or null when none matches.
     */
    private String getStreamUri(List<AlternateStationsStream> streams)
    {
        for (AlternateStationsStream stream : streams)
        {
            if(stream.name.toLowerCase().equals("MP3".toLowerCase()))
            {
                return stream.link;
            }
        }
        return null;
    }

    /**
     * First match wins, compared ignoring case; the result is null when nothing matches. A null
     * list throws.
     */
    private String getStreamUri(List<AlternateStationsStream> streams, String pattern)
    {
        for (AlternateStationsStream stream : streams)
        {
            if(stream.name.toLowerCase().equals(pattern.toLowerCase()))
            {
                return stream.link;
            }
        }
        return null;
    }
}
