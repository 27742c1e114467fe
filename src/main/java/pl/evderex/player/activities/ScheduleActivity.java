/*
 * Shows one program's broadcast schedule for a chosen day. A horizontal strip lists 14 days, from
 * a week ago to six days ahead. Picking a day marks it active, scrolls the strip, updates the
 * month label in the selected language and starts UpdateDataTask. That task clears the list,
 * fetches the schedule for the date as "yyyy-MM-dd" and fills the list through
 * PlaylistViewWrapper. The wrapper scrolls to the item the adapter marks as playing, and tapping
 * an entry opens its details screen. Program id, language id and title come from the launching
 * intent. The screen is loaded for today when it is created.
 */
package pl.evderex.player.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.adapters.DayOfWeekAdapter;
import pl.evderex.player.adapters.ProgramPlaylistAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.Language;
import pl.evderex.player.data.json.ScheduleItem;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.PartialLocalizeHelper;

public class ScheduleActivity extends ActionBarActivity {

	private RestServiceManager serviceMnager = RestServiceManager.getInstance();
	private LinearLayout dayContainer = null;

	/**
	 * Despite the name, holds epoch timestamps in milliseconds, one per day shown in the strip.
	 */
	private List<Long> dayListInSec = null;
	private int clickedPosition = 0;
	private DayOfWeekAdapter adapter = null;
	private String activityTitle = null;

	private HorizontalListView listView = null;
	private Context context = null;
	private PlaylistViewWrapper playlist = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private ProgressBar progress = null;
	private TextView monthName = null;
	private Calendar calendar = Calendar.getInstance();
	private int programId = 1;
	private int languageId;
	private Language language;
	private TextView emptyView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_schedule);
		context = this;
		dayListInSec = new ArrayList<Long>();
		// get intent data
		programId = getIntent().getIntExtra("programId", 1);
		// With no languageId extra, -1 is passed to the language lookup.
		languageId = getIntent().getIntExtra("languageId", -1);
		activityTitle = getIntent().getStringExtra("title");

        long milliseconds = System.currentTimeMillis();
        language = PartialLocalizeHelper.getInstance(this).getLanguage(languageId);

        // week shift
        milliseconds -= (86400000*7);

		// Starts one week back (86400000 ms is one day) and adds 14 consecutive days, so the
		// current moment sits at index 7. For example, the first entry is now minus 604800000 ms.
		for (int i = 0; i < 14; i++) {
			dayListInSec.add(milliseconds);
            milliseconds += 86400000;
		}
		adapter = new DayOfWeekAdapter(this, dayListInSec, language);

		listView = (HorizontalListView) findViewById(R.id.hlistview);
		progress = (ProgressBar) findViewById(R.id.schedule_progress);
		monthName = (TextView) findViewById(R.id.schedule_month);
		emptyView = (TextView) findViewById(R.id.emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped day active, re-centres the strip and redraws it before loading
				// that day.
				adapter.setActivePosition(position);
				setActivePositionOnTop(adapter.getActivePosition());
				adapter.notifyDataSetChanged();

				// The date string and the month both use the device's default time zone for the
				// tapped timestamp.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = formatter.format(adapter.getItem(position));

				calendar.setTimeInMillis(adapter.getItem(position));
				monthName.setText(getMonthName(calendar.get(Calendar.MONTH)));

				new UpdateDataTask(context, programId, dateString)
						.secureExecute();
			}
		});
		// Must exist before the first UpdateDataTask, whose constructor clears the playlist.
		playlist = new PlaylistViewWrapper();
		// Resets the shared calendar to now so the first month label matches today. Later taps
		// reuse the same calendar.
		calendar.setTimeInMillis(System.currentTimeMillis());

		monthName.setText(getMonthName(calendar.get(Calendar.MONTH)));
		// current date
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(System.currentTimeMillis());
		new UpdateDataTask(this, programId, dateString).secureExecute();
		// The adapter chooses the initial active day, and the strip scrolls to it.
		setActivePositionOnTop(adapter.getActivePosition());
		getSupportActionBar().setTitle("Ramówka - " + activityTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// google analytics
		((EvdeRexApp) getApplication())
				.analyticsScreenSend("SchedulePageView");
		GamificationUtils.sendGamificationInfo(
				getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(
						getApplicationContext(), "SchedulePageView"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each day cell is taken to be 45dp wide. The strip scrolls so the active day sits two cells
	 * from the left edge. For example, position 7 at 320 dpi scrolls 5 × 90 = 450 px. Positions 0
	 * and 1 scroll by position × 45dp instead.
	 */
	private void setActivePositionOnTop(int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewDayItem = inflater.inflate(R.layout.item_day_of_week, null);

		if ((position - 2) >= 0) {
			listView.scrollTo((int) (convertDpToPixel(45, context)
					* (position - 2)));
		} else {
			listView.scrollTo((int) (convertDpToPixel(45, context) * position));
		}
	}

	public static float convertDpToPixel(int dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to 160 dpi. For example, at 240 dpi 45dp gives 67.5, which
		// callers truncate to 67 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * nr follows Calendar.MONTH, which counts from 0 for January. Labels come from the language
	 * loaded in onCreate.
	 */
	private String getMonthName(int nr) {
		String name;
		switch (nr) {
		case 0:
			name = language.getLabels().getJanuary();
			break;
		case 1:
			name = language.getLabels().getFebruary();
			break;
		case 2:
			name = language.getLabels().getMarch();
			break;
		case 3:
			name = language.getLabels().getApril();
			break;
		case 4:
			name = language.getLabels().getMay();
			break;
		case 5:
			name = language.getLabels().getJune();
			break;
		case 6:
			name = language.getLabels().getJuly();
			break;
		case 7:
			name = language.getLabels().getAugust();
			break;
		case 8:
			name = language.getLabels().getSeptember();
			break;
		case 9:
			name = language.getLabels().getOctober();
			break;
		case 10:
			name = language.getLabels().getNovember();
			break;
		case 11:
			name = language.getLabels().getDecember();
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * Must be constructed after setContentView, because it looks up the list view from the
	 * activity's layout.
	 */
	class PlaylistViewWrapper {
		private ProgramPlaylistAdapter adapter = null;
		private ListView channelPlayList = null;
		private int playedItem = 0;

		public PlaylistViewWrapper() {
			channelPlayList = (ListView) findViewById(R.id.schedule_channelPlayList);
			adapter = new ProgramPlaylistAdapter(context, true);
			channelPlayList.setAdapter(adapter);
			channelPlayList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int pos, long id) {
							ScheduleItem item = adapter.getItem(pos);

							// Passes the entry's title and id, the audycja news type and the
							// screen's language id to the details screen.
							Intent intent = new Intent(context,
									ProgramDetailsFragmentActivity.class);
							intent.putExtra("title", item.title);
							intent.putExtra("serviceId", item.id);
							intent.putExtra("newsType", NewsType.audycja);
							intent.putExtra("languageId", languageId);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.slide_in_left, R.anim.slide_out_left);
						}
					});
		}

		/**
		 * After the items are replaced, the adapter returns the index of the playing item, and the
		 * list scrolls there.
		 */
		public void setData(List<ScheduleItem> dataItems) {
			adapter.setItems(dataItems);
			playedItem = adapter.setPlayedItem();
			channelPlayList.smoothScrollToPosition(playedItem);
		}

		public ScheduleItem getPlayedItem() {
			return adapter.getItem(playedItem);
		}
	}

	class UpdateDataTask extends
			SecureAsyncTask<Void, Void, List<ScheduleItem>> {

		private int programId;
		private String date = null;

		/**
		 * Runs on the thread that creates the task, before any network work. It shows the spinner,
		 * empties the list and hides the empty-state text.
		 */
		public UpdateDataTask(Context context, int programId, String date) {
			super(context);
			this.programId = programId;
			this.date = date;
			progress.setVisibility(View.VISIBLE);
			playlist.setData(new ArrayList<ScheduleItem>());
			emptyView.setVisibility(View.GONE);
		}

		@Override
		public List<ScheduleItem> backgroundWork(Void... arg0) throws Exception {
			return serviceManager.getProgramSchedule(programId, date);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public void postExecuteWork(List<ScheduleItem> result) {
			// A null or empty result leaves the list empty from the constructor, with the
			// empty-state text still hidden.
			if (null != result && result.size() > 0) {

				playlist.setData(result);

			}
			progress.setVisibility(View.GONE);
		}

		@Override
		public boolean showFailureToast() {
			// Besides returning false, shows the empty-state text and hides the spinner.
			emptyView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			return false;
		}

		@Override
		public int getFailureMessageId() {
			// Shows the empty-state text and hides the spinner, like showFailureToast, then
			// returns 0.
			emptyView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			return 0;
		}
	}

}
