/*
 * Shows the programs of the "slowo" category in a grid and opens the program that is tapped. Video
 * channels stop the music service and open VideoActivity with the stream named "iPhone". All other
 * programs open ChannelFragmentActivity with the stream named "MP3" and the program's details.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.data.json.AlternateStationsStream;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.LolipopUtils;

public class WordFragment extends GenericGridViewFragment<Program> {

    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    
    @Override
    protected List<Program> getGridViewElements() throws Exception {
        return serviceManager.getCategoryItems("slowo").programs;
    }

    @Override
    protected void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        Program clickedItem = gridViewAdapter.getItem(position);
        if(clickedItem.isVideoChannel()) {
            // The music service is stopped before video starts. The intent is made explicit
            // because Android 5 and later reject implicit intents in startService.
            Intent  i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
            getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i)); 
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("videoId", clickedItem.id);
            // The extra is null when no stream is named "iPhone".
            intent.putExtra("videoUrl", getStreamUri(clickedItem.alternateStationsStreams, "iPhone"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            intent.putExtra("programId", clickedItem.id);
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            intent.putExtra("image", clickedItem.image);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void setTitle() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.menuWordsTitle);
    }
    
    /**
     * Behaves like the two-argument form with the pattern "MP3".
     */
    private String getStreamUri(List<AlternateStationsStream> streams) {
        String downloadUrl = null;

        for (AlternateStationsStream stream : streams) {
            if (stream.name.toLowerCase().equals("MP3".toLowerCase())) {
                downloadUrl = stream.link;
                break;
            }
        }

        return downloadUrl;
    }

    /**
     * Both names are lowercased before an exact comparison, so "mp3" matches "MP3". The first
     * match wins, and null is returned when nothing matches or the list is empty.
     */
    private String getStreamUri(List<AlternateStationsStream> streams, String pattern) {
        String downloadUrl = null;

        for (AlternateStationsStream stream : streams) {
            if (stream.name.toLowerCase().equals(pattern.toLowerCase())) {
                downloadUrl = stream.link;
                break;
            }
        }

        return downloadUrl;
    }
    
}
