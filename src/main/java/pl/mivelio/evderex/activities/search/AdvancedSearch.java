/*
 * Collects the criteria for an advanced search (query text, a file type from a spinner and a
 * from/to date range) into one AdvancedSearchData and hands it back to the calling screen as the
 * activity result. The spinner listener and onDateSet write into searchData as the user edits, and
 * the query text is added only at submit. Both date fields open the same DatePickerFragment, and
 * this activity receives the picked date in onDateSet. The view tags record which field opened the
 * picker, so the date can be written to the right field.
 */
package pl.mivelio.evderex.activities.search;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.AdvancedSearchData;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class AdvancedSearch extends SherlockFragmentActivity implements DatePickerDialog.OnDateSetListener
{
	/**
	 * Extra key for the filled AdvancedSearchData in the result intent; SearchActivity reads it
	 * back with the same key.
	 */
	public static final String SEARCH_DATA = "searchData";
	/**
	 * Request code SearchActivity passes to startActivityForResult and checks again in
	 * onActivityResult.
	 */
	public static final int ADVANCED_SEARCH_ACTION = 123;

	private Spinner fileType = null;
	private TextView dateTo = null;
	private TextView dateFrom = null;
	private EditText query = null;
	/**
	 * Shows picked dates as two-digit day and month and four-digit year, separated by dots.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	/**
	 * Criteria built up while the user edits; fields the user never touches keep whatever
	 * AdvancedSearchData starts with.
	 */
	private AdvancedSearchData searchData = new AdvancedSearchData();
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advanced_search);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		fileType = (Spinner) findViewById(R.id.fileType);
		dateTo = (TextView) findViewById(R.id.dateTo);
		dateFrom = (TextView) findViewById(R.id.dateFrom);
		query = (EditText) findViewById(R.id.query);
		
		// Only the keyboard's action label changes; no editor action listener is attached, so a
		// search is still submitted through the menu item.
		query.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// The tag marks which date field opened the picker; the other field's tag is cleared, as a
		// cancelled picker leaves it.
		dateFrom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dateFrom.setTag(true);
				dateTo.setTag(null);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
			}
		});
		dateTo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dateTo.setTag(true);
				dateFrom.setTag(null);
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
			}
		});
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.fileTypeNames, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		fileType.setAdapter(adapter);
		fileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long row)
			{
				// The one label checked here is stored as "Audio"; every other label is stored
				// exactly as shown in the spinner.
				CharSequence type = (CharSequence) fileType.getSelectedItem();
				if (type.equals("D\u017cwi\u0119k"))
					searchData.type = "Audio";
				else
					searchData.type = type.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{}
		});
		
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView("SearchAdvancedPageView");
		GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "SearchAdvancedPageView"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.advanced_search_menu, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
			case R.id.advancedSearch:
			{
				// With an empty query nothing happens and the screen stays open, so a type or date
				// range alone can't be submitted.
				String enteredQuery = query.getText().toString(); 
				if (enteredQuery != null && enteredQuery.length() > 0)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
					
					searchData.queryText = enteredQuery;
					
					Intent returnIntent = new Intent();
					// SearchActivity reads this with getSerializableExtra, so AdvancedSearchData
					// has to stay Serializable.
					returnIntent.putExtra(SEARCH_DATA, searchData);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Only year, month and day are overwritten, so the time of day stays at the moment of
		// picking; DatePicker and Calendar both count months from zero.
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		
		Boolean dateToClicked = (Boolean) dateTo.getTag();
		Boolean dateFromClicked = (Boolean) dateFrom.getTag();
		// Only the field tapped last has its tag set.
		if (dateToClicked != null && dateToClicked)
		{
			dateTo.setText(dateFormat.format(cal.getTime()));
			searchData.dateTo = cal.getTime();
		}
		else if (dateFromClicked != null && dateFromClicked)
		{
			dateFrom.setText(dateFormat.format(cal.getTime()));
			searchData.dateFrom = cal.getTime();
		}
		// Clearing both tags means a later callback with no fresh tap writes to neither field.
		dateTo.setTag(null);
		dateFrom.setTag(null);
	}
}
