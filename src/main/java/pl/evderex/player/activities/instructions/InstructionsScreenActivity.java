/*
 * Instruction overlay that draws its background partly transparent, shows three labels in a custom
 * asset font and closes on a tap on the background.
 */
package pl.evderex.player.activities.instructions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.evderex.player.R;

public class InstructionsScreenActivity extends Activity {

	private View background;
	private Typeface font;
	private TextView textPlayer;
	private TextView textMenuButton;
	private TextView textSwipe;
	
	/**
	 * Alpha is on a 0–255 scale, so 150 makes the background about 59% opaque.
	 */
	private static final int ALPHA_VALUE = 150;
	private static final String FONT_NAME = "feltmark.ttf";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_instructions);

		background = findViewById(R.id.background);
		background.getBackground().setAlpha(ALPHA_VALUE);
		// Tapping the background finishes this activity and returns to the screen below it.
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One typeface is loaded and shared by all three labels, and Typeface.createFromAsset
		// throws if the font file is missing from assets.
		font = Typeface.createFromAsset(getAssets(), FONT_NAME);

		textPlayer = (TextView) findViewById(R.id.textPlayer);
		textPlayer.setTypeface(font);
		
		textMenuButton = (TextView) findViewById(R.id.textMenuButton);
		textMenuButton.setTypeface(font);
		
		textSwipe = (TextView) findViewById(R.id.textSwipe);
		textSwipe.setTypeface(font);
	}
}
