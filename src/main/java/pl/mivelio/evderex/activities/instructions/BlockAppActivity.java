/*
 * Shows a blocking notice, opened by the grid fragment when the version check fails, telling the
 * user in Polish that a new version must be downloaded, with the request rendered bold from HTML.
 */
package pl.mivelio.evderex.activities.instructions;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import pl.evderex.player.R;

public class BlockAppActivity extends SherlockActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_block);
        
        TextView textView = (TextView) findViewById(R.id.blockText);
        textView.setText(Html.fromHtml("Jest nowa wersja aplikacji w sklepie. <b>Proszę pobierz update!</b>"));
	}
	
	public void downloadNewApp(View view) {
	}
}
