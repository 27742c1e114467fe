package pl.evderex.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import io.vov.vitamio.widget.MediaController;

import pl.evderex.player.R;

/**
 * Media controller whose seek bar can be locked for live broadcasts.
 * 
 */

public class StreamingMediaController extends MediaController {

    public void setLive() {
        // The seek bar is found by id inside the controller layout; this must be called after that
        // layout is inflated, or findViewById returns null.
        SeekBar seekbar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        
        // Consume all touches so the live stream cannot be seeked
        seekbar.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event before the seek bar sees it, so
                // dragging cannot seek a live stream.
                return true;
            }
        });
    }
        
    public StreamingMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamingMediaController(Context context) {
        super(context);
    }
    
    
}
