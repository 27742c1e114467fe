/*
 * Full-screen block telling the user a new version is in the store, with a button handler that
 * opens the app's store listing.
 */
package pl.evderex.player.activities.instructions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import pl.evderex.player.R;

public class BlockAppActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.layout_block);
		
		TextView blockText = (TextView) findViewById(R.id.blockText);
		// The text is parsed as HTML so that its second sentence appears in bold.
		blockText.setText(Html.fromHtml("Jest nowa wersja aplikacji w sklepie. <b>Proszę pobierz update!</b>"));
	}
	
	/**
	 * Opens the app's store page, or its web page when no store app handles market: links.
	 */
	public void downloadNewApp(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pl.evderex.player")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=pl.evderex.player")));
		}
	}
}
