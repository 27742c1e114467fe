/*
 * Shows channels similar to the one given by the "programId" argument in a grid that
 * GenericGridViewFragment drives, and opens a details screen on click. Once laid out, the grid is
 * resized to fit all its items, and it consumes its own drag moves so that an enclosing scroller
 * moves instead. A click chooses ProgramFragmentActivity or ChannelFragmentActivity by the item's
 * category and passes the item's MP3 stream link.
 */
package pl.evderex.player.activities.details.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.data.CategoryType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.AlternateStationsStream;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.AccessibilityUtils;

public class SimmilarChannelsFragment extends GenericGridViewFragment<Program> {
    /**
     * Argument key whose boolean value is stored in insideAScrollview.
     */
    public static final String INSIDE_A_SCROLLVIEW = "INSIDE_A_SCROLLVIEW";
    /**
     * Stays -1 until getGridViewElements reads the argument.
     */
    private int channelId = -1;

    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    private boolean insideAScrollview = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        AccessibilityUtils.setFocusable(v, true);

        insideAScrollview = getArguments().getBoolean(INSIDE_A_SCROLLVIEW, false);

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height is the last child's bottom plus its height plus padding, for example 600
                // + 200 + 16 = 816 px.
                View lastChild = gridView.getChildAt(gridView.getChildCount() - 1);
                // With no children yet, the listener stays and tries again on the next layout.
                if (lastChild != null) {
                    gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lastChild.getBottom() + lastChild.getHeight() + (int)getResources().getDimension(R.dimen.grid_item_padding)));
                    // Removed after the first sizing, so later layouts keep this height.
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Siatka nie przewija sie sama (ruch jest przechwytywany),
        // przewijany ma byc tylko rodzic
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only moves are consumed; taps still reach the grid, so item clicks keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        return v;
    }

    @Override
    protected List<Program> getGridViewElements() throws Exception {
        // The argument is read on each load, so the grid always reflects the current arguments.
        channelId = getArguments().getInt("programId");
        return serviceManager.getSimilarChannels(channelId).programs;
    }

    @Override
    protected void setTitle() {
    }

    @Override
    public void getGridViewDataTaskpostExecuteWork() {
    }

    @Override
    protected void onGridItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        Program clickedItem = gridViewAdapter.getItem(position);

        // Items in the Programy category open program details with extra fields; every other
        // category opens channel details.
        if(clickedItem.category == CategoryType.Programy){
            Intent intent = new Intent(getActivity(), ProgramFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            // The sign of gsid is dropped, so -5 is passed as 5.
            intent.putExtra("serviceId", Math.abs(clickedItem.gsid));
            intent.putExtra("newsType", NewsType.program);
            intent.putExtra("programId", clickedItem.id);
            intent.putExtra("image", clickedItem.image);
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
            intent.putExtra("title", clickedItem.title);
            intent.putExtra("programId", clickedItem.id);
            intent.putExtra("image", clickedItem.image);
            intent.putExtra("streamUrl", getStreamUri(clickedItem.alternateStationsStreams));
            intent.putExtra("channelDescription", clickedItem.description);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Returns the link of the first stream whose name is "mp3" in any case, or null when there is
     * none, in which case a null streamUrl extra is passed.
     */
    private String getStreamUri(List<AlternateStationsStream> alternateStationsStreams){
        for(AlternateStationsStream stream: alternateStationsStreams) {
            if (stream.name.toLowerCase().equals("MP3".toLowerCase())) {
                return stream.link;
            }
        }

        return null;
    }

}
