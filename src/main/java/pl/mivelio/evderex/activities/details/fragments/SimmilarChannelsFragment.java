/*
 * Shows a grid of programs and channels similar to the one whose id comes in the "programId"
 * argument, loaded through RestServiceManager. Tapping an item opens ProgramFragmentActivity for
 * the Programy category or ChannelFragmentActivity otherwise, passing its title, ids, description
 * and MP3 stream link.
 */
package pl.mivelio.evderex.activities.details.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.mivelio.evderex.activities.details.ChannelFragmentActivity;
import pl.mivelio.evderex.activities.details.ProgramFragmentActivity;
import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.data.CategoryType;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.AlternateStationsStream;
import pl.mivelio.evderex.data.json.Program;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

/**
 * Shows list of simmilar programs/channels. Uses grid view.
 * @see GenericGridViewFragment
 * @see Program
 *
 */
public class SimmilarChannelsFragment extends GenericGridViewFragment<Program> {
    
    /**
     * Set from the arguments on each load in getGridViewElements.
     */
    private int channelId = -1;
    
    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    
    /**
     * Left empty so the hosting screen keeps its own title.
     */
    @Override
    protected void setTitle(){
        // We should not replace title here
    }
    
    @Override
    protected List<Program> getGridViewElements() throws Exception {
        channelId = getArguments().getInt("programId");
        return serviceManager.getSimilarChannels(channelId).programs;
    }
    
    @Override
    protected void onGridItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        Program clickedItem = gridViewAdapter.getItem(position);
        if (clickedItem.category == CategoryType.Programy) {
            Intent intent = new Intent(getActivity(), ProgramFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            // Math.abs makes a negative gsid positive, so -5 is sent as 5.
            intent.putExtra("serviceId", Math.abs(clickedItem.gsid));
            intent.putExtra("newsType", NewsType.program);
            intent.putExtra("programId", clickedItem.id);
            // Null when the item has no MP3 stream entry.
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            intent.putExtra("programId", clickedItem.id);
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Returns the link of the first stream named MP3 in any letter case, so "Mp3" matches too, or
     * null when none matches. A null list or a null stream name throws NullPointerException.
     */
    private String getStreamUri(List<AlternateStationsStream> streams) {
        for (AlternateStationsStream stream : streams) {
            if (stream.name.toLowerCase().equals("MP3".toLowerCase())) {
                return stream.link;
            }
        }
        return null;
    }
}
