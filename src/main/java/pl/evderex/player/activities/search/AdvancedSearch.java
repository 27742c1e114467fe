/*
 * Collects an advanced search (query text, an optional date range chosen in a date-picker dialog,
 * and a file type from a spinner) into one AdvancedSearchData object that every handler writes
 * into. The two date fields use their view tags to tell onDateSet, the activity's date-set
 * callback, which field opened the picker. The menu's search action hands the data back only when
 * the query is non-empty: it puts it in the result Intent under SEARCH_DATA with RESULT_OK and
 * finishes. Otherwise the screen stays open and returns nothing.
 */
package pl.evderex.player.activities.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.AdvancedSearchData;
import pl.evderex.player.service.GamificationUtils;

public class AdvancedSearch extends ActionBarActivity implements
		DatePickerDialog.OnDateSetListener {

	public static final String SEARCH_DATA = "searchData";
	public static final int ADVANCED_SEARCH_ACTION = 123;

	private Spinner fileType = null;
	private TextView dateTo = null;
	private TextView dateFrom = null;
	private EditText query = null;
	/**
	 * Shows dates as two-digit day, two-digit month and four-digit year separated by dots; only
	 * the label uses this format, while searchData keeps the Date itself.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	/**
	 * Filled in piece by piece, so any field the user never touches keeps whatever default
	 * AdvancedSearchData gives it.
	 */
	private AdvancedSearchData searchData = new AdvancedSearchData();

	@Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the right-slide exit replaces the default transition,
        // mirroring the left-slide that SearchActivity plays when it opens this screen.
        this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_advanced_search);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fileType = (Spinner) findViewById(R.id.fileType);
		dateTo = (TextView) findViewById(R.id.dateTo);
		dateFrom = (TextView) findViewById(R.id.dateFrom);
		query = (EditText) findViewById(R.id.query);
		
		// The keyboard only shows a Done key; the search itself starts solely from the options
		// menu.
		query.setImeOptions(EditorInfo.IME_ACTION_DONE);

		dateFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag marks which field opened the picker, so onDateSet knows where to write
				// the picked date; the other field's tag is cleared, as a cancelled picker leaves it.
				dateFrom.setTag(true);
				dateTo.setTag(null);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(),DatePickerFragment.TAG);
			}
		});

		dateTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the dateFrom handler: mark this field and clear the other before
				// opening the picker.
				dateTo.setTag(true);
				dateFrom.setTag(null);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(),DatePickerFragment.TAG);
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				AdvancedSearch.this, R.array.fileTypeNames,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		fileType.setAdapter(adapter);

		fileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long row) {
				CharSequence type = (CharSequence) fileType.getSelectedItem();
				// One specific spinner label is stored as "Audio"; every other label is stored as
				// its own text, so the spinner's text doubles as the type value.
				if (type.equals("D\u017cwi\u0119k"))
					searchData.type = "Audio";
				else
					searchData.type = type.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		((EvdeRexApp) getApplication())
		.analyticsScreenSend("SearchAdvancedPageView");
		
		GamificationUtils.sendGamificationInfo(getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(getApplicationContext(),
						"SearchAdvancedPageView"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.advanced_search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.advancedSearch:
			String enteredQuery = query.getText().toString();
			// getText().toString() does not return null here, so the length check is the real
			// guard; an empty query leaves the activity open with no result set.
			if(enteredQuery != null && enteredQuery.length() > 0){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
				
				searchData.queryText = enteredQuery;
				Intent returnIntent = new Intent();
				returnIntent.putExtra(SEARCH_DATA, searchData);

				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Writes the picked date into the field that was tapped last.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set, so the time of day stays at the moment the picker
		// returned; monthOfYear is zero-based, as Calendar expects.
		cal.set(year, monthOfYear, dayOfMonth);

		Boolean dateToClicked = (Boolean) dateTo.getTag();
		Boolean dateFromClicked = (Boolean) dateFrom.getTag();

		// dateTo is checked first, but the click handlers never leave both tags set, so at most
		// one branch can match.
		if (dateToClicked != null && dateToClicked) {
			dateTo.setText(dateFormat.format(cal.getTime()));
			searchData.dateTo = cal.getTime();
		} else if (dateFromClicked != null && dateFromClicked) {
			dateFrom.setText(dateFormat.format(cal.getTime()));
			searchData.dateFrom = cal.getTime();
		}

		// Both tags are cleared so a later callback with no click before it updates neither field.
		dateTo.setTag(null);
		dateFrom.setTag(null);
	}

}
