/*
 * Fills a grid with the programs of the "muzyka" category and opens the tapped tile according to
 * its kind. getGridViewElements supplies the list from the shared RestServiceManager.
 * onGridItemClick reads the tapped Program back from gridViewAdapter by position. A video channel
 * first sends a stop action to the music player service, then opens VideoActivity with a stream
 * link picked by name from the item's alternate streams. Any other item opens
 * ChannelFragmentActivity with its MP3 link and descriptive fields.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.json.AlternateStationsStream;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.LolipopUtils;

public class MusicFragment extends GenericGridViewFragment<Program>
{
    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((EvdeRexApp)getActivity().getApplication()).analyticsScreenSend("ChannelsPageView");
        ((EvdeRexApp)getActivity().getApplication()).analyticsScreenSend("CategoriesPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "ChannelsPageView"));
    }

    @Override
    protected List<Program> getGridViewElements() throws Exception
    {
        // "muzyka" is the category key sent to the server. Any exception from the request
        // propagates to the caller, because this method does not catch it.
        return serviceManager.getCategoryItems("muzyka").programs;
    }

    @Override
    protected void onGridItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Program clickedItem = gridViewAdapter.getItem(position);

        if(clickedItem.isVideoChannel())
        {
            // The stop action is converted to an explicit intent before startService, because
            // newer Android releases reject implicit service intents.
            Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
            getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));

            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("videoId", clickedItem.id);
            // Above Jelly Bean (API 17 and later) the stream named "iPhone" is preferred, with
            // "RTSP" as the fallback; older releases get only "RTSP". Names are compared ignoring
            // case, and if neither name matches, videoUrl is put as null.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                String hlsUri = getStreamUri(clickedItem.alternateStationsStreams, "iPhone");
                if(hlsUri != null)
                    intent.putExtra("videoUrl", hlsUri);
                else
                    intent.putExtra("videoUrl", getStreamUri(clickedItem.alternateStationsStreams, "RTSP"));
            }
            else
            {
                intent.putExtra("videoUrl", getStreamUri(clickedItem.alternateStationsStreams, "RTSP"));
            }
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            intent.putExtra("programId", clickedItem.id);
            // The one-argument overload picks the stream named "MP3", so streamUrl may be null
            // when no such stream exists.
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            intent.putExtra("image", clickedItem.image);
            startActivity(intent);
            // The slide animation is set right after startActivity so that it applies to this
            // transition.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void setTitle()
    {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle (R.string.menuMusicTitle);
    }

    /**
     * Returns the link of the first stream whose name equals "MP3" ignoring case, or null when
     * none matches. It gives the same result as the two-argument form with "MP3". A null list or a
     * null stream name throws.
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
     * Linear scan where the first match wins. For example, streams named "mp3" and "iPhone" with
     * the pattern "IPHONE" return the second stream's link. The result is null when nothing
     * matches.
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
