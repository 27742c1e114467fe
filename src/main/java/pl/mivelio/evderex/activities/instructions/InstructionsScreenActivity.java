/*
 * Shows an instructions overlay on a semi-transparent background, with three labels set in a
 * custom font loaded from the app's assets. Tapping anywhere on the background closes the screen.
 */
package pl.mivelio.evderex.activities.instructions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.evderex.player.R;

public class InstructionsScreenActivity extends Activity {
	/**
	 * Drawable alpha runs from 0 to 255, so 150 leaves the background about 59% opaque.
	 */
	private static final int ALPHA_VALUE = 150;
	private static final String FONT_NAME = "feltmark.ttf";
	private View background;
	private Typeface font;
	private TextView textPlayer;
	private TextView textMenuButton;
	private TextView textSwipe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_instructions);
		background = findViewById(R.id.background);
		background.getBackground().setAlpha(ALPHA_VALUE);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Typeface.createFromAsset throws if the font file is missing from assets, so the file
		// name must match exactly.
		font = Typeface.createFromAsset(getAssets(), FONT_NAME);
		
		textPlayer = (TextView) findViewById(R.id.textPlayer);
		textPlayer.setTypeface(font);
		
		textMenuButton = (TextView) findViewById(R.id.textMenuButton);
		textMenuButton.setTypeface(font);
		
		textSwipe = (TextView) findViewById(R.id.textSwipe);
		textSwipe.setTypeface(font);
	}
}
