/*
 * Shows a hit chart in three levels: a row of years, a row of chart lists for the chosen year, and
 * the songs of the chosen list. onActivityCreated starts GetLP3YearsTask, which fills the years
 * row and selects the last year. That selection starts GetLP3RecordListTask, which fills the lists
 * row and selects the last list, and that selection starts GetLP3RecordTask to load its songs into
 * a RecordsAdapter. Each row is driven by a FakeTextViewGroup that pairs data elements with
 * inflated TextViews, marks the selection in red and toggles the edge arrows. A broadcast receiver
 * tied to the current adapter is swapped on each song load and unregistered in onDestroy.
 */
package pl.evderex.player.activities.details.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.LP3Activity;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.adapters.RecordsAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.json.Lp3Record;
import pl.evderex.player.data.json.Lp3RecordList;
import pl.evderex.player.data.json.Lp3RecordListElement;
import pl.evderex.player.data.json.Lp3YearsList;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

/* Fragment wyswietlajacy liste 3 Listy przebojow i melodie poszczegolnych list przebojow
 */
public class RecordChartFragment extends Fragment {
    /**
     * Set in onAttach and used as the context for the tasks, the inflaters and receiver
     * registration.
     */
    private Activity myActivity = null;
    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    private HorizontalScrollView yearsHSV = null;
    private LinearLayout yearsContainer = null;
    /**
     * Its elements are the years; the chosen year is passed to GetLP3RecordListTask.
     */
    private FakeTextViewGroup<Integer> yearsGroup;

    private ListView recordsLV = null;

    private HorizontalScrollView recordsHSV = null;
    private LinearLayout recordsContainer = null;
    /**
     * Its elements are chart lists; getNotowanieId() of the chosen one is passed to
     * GetLP3RecordTask.
     */
    private FakeTextViewGroup<Lp3RecordListElement> recordsGroup;

    private RecordsAdapter recordsAdapter = null;

    private View progressView = null;
    private View contentView = null;
    private View emptyView = null;
    /**
     * Shown in place of recordsHSV while the lists of a year are loading.
     */
    private View recordsListProgress = null;

    /**
     * Receiver currently registered on myActivity, or null when none; keeping it allows exactly
     * one to be unregistered before the next is registered.
     */
    private RecordsAdapter.MusicServiceActionsReceiver playerStateService = null;

    /**
     * Only broadcasts with exactly this action reach the registered receiver.
     */
    private IntentFilter filter = new IntentFilter("BackgroundAudioService.IS_PLAYING");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onActivityCreated, so myActivity is set before any
        // task is created.
        myActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreateView has assigned every view that the task's
        // postExecuteWork touches.
        new GetLP3YearsTask(myActivity).secureExecute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_hitlist, container, false);
        contentView = view.findViewById(R.id.content);
        progressView = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyView);
        recordsListProgress = view.findViewById(R.id.recordsListProgress);

        yearsHSV = (HorizontalScrollView)view.findViewById(R.id.yearsHSV);
        yearsContainer = (LinearLayout)view.findViewById(R.id.yearsContainer);
        // The two arrow views are hidden by the group when the selection reaches either end of the
        // row.
        yearsGroup = new FakeTextViewGroup<Integer>(view.findViewById(R.id.leftRed), view.findViewById(R.id.rightRed));
        yearsGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the index of the clicked TextView, which matches the index of its year in
                // the group's elements.
                setSelectedYear(i);
            }
        });

        recordsHSV = (HorizontalScrollView)view.findViewById(R.id.recordsHSV);
        recordsContainer = (LinearLayout)view.findViewById(R.id.recordsContainer);
        recordsGroup = new FakeTextViewGroup<Lp3RecordListElement>(view.findViewById(R.id.leftGray), view.findViewById(R.id.rightGray));
        recordsGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setSelectedRecord(i);
            }
        });

        recordsLV = (ListView)view.findViewById(R.id.recordsListView);

        ((EvdeRexApp) getActivity().getApplication()).analyticsScreenSend("RecordChartPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "RecordChartPageView"));

        customizeActionBar();
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    private void customizeActionBar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.lp3title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_hitlist, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the LOGGED result opens the voting activity; requestCode is not checked, and any
        // other result, including a cancelled login, does nothing.
        if (resultCode == LoginActivity.LOGGED) {
            startActivity(new Intent(getActivity(), LP3Activity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()){
            case R.id.action_vote:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("loginType", LoginType.LP3);
                // The result comes back to this fragment's onActivityResult, whichever activity hosts it.
                startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void setSelectedYear(int nr){
        yearsGroup.setSelectedItem(nr);
        // The year is highlighted at once, and then its lists are fetched.
        new GetLP3RecordListTask(myActivity, yearsGroup.getElements().get(nr)).secureExecute();
    }

    private void setSelectedRecord(int nr){
        recordsGroup.setSelectedItem(nr);
        // The selected list's getNotowanieId() is the id under which its songs are requested.
        new GetLP3RecordTask(myActivity, recordsGroup.getElements().get(nr).getNotowanieId()).secureExecute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered on myActivity, so the activity does not keep one for a
        // destroyed fragment.
        unregisterCurrentReciver();
    }

    private void unregisterCurrentReciver() {
        // The null check makes the call harmless before the first song load and when it is
        // repeated.
        if (playerStateService != null) {
            myActivity.unregisterReceiver(playerStateService);
            playerStateService = null;
        }
    }

    private void registerNewReciver(RecordsAdapter.MusicServiceActionsReceiver newReciver) {
        // The new receiver is stored only after registration, so playerStateService always names
        // the registered one.
        myActivity.registerReceiver(newReciver, filter);
        playerStateService = newReciver;
    }

    /** Task pobierajacy liste lat notowan listy przebojow */
    class GetLP3YearsTask  extends SecureAsyncTask<Void, Void, Lp3YearsList> {

        public GetLP3YearsTask(Context context) {
            super(context);
        }

        @Override
        public void preExecuteWork() {

        }

        @Override
        public Lp3YearsList backgroundWork(Void[] params)
                throws Exception {
            return serviceManager.getLP3Years();
        }

        @Override
        public void postExecuteWork(Lp3YearsList result) {
            // A null result and an empty list both end in the empty view.
            if(result != null && result.size() > 0) {
                ArrayList<TextView> tvs = new ArrayList<TextView>();
                TextView tempTV;
                yearsContainer.removeAllViews();
                for(int i = 0; i < result.size(); i ++){
                    // One TextView per year is added in order, so index i in tvs, in the container
                    // and in result all refer to the same year.
                    tempTV = (TextView)((LayoutInflater)myActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_year, null);
                    tempTV.setText(result.get(i).toString());
                    tvs.add(tempTV);
                    yearsContainer.addView(tempTV);
                }
                // Elements and texts must be set before setSelectedYear, because setSelectedItem
                // reads both and setTexts resets the selection to -1.
                yearsGroup.setElements(result);
                yearsGroup.setTexts(tvs);
                // Posted so the scroll runs after the new children are laid out; scrolling at once
                // would use the old row width.
                yearsHSV.post(new Runnable() {
                    @Override
                    public void run() {
                        yearsHSV.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                // Selects the last year; an empty list ends in the empty view below.
                setSelectedYear(result.size()-1);
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // An error ends the same way as an empty result.
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean showFailureToast() {
            // No toast; the empty view alone reports the failure.
            return false;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }
    }

    /** Task pobierajacy pozycje na liscie lp3 */
    class GetLP3RecordListTask extends SecureAsyncTask<Void, Void, Lp3RecordList>{

        /**
         * Year passed to getLP3RecordList.
         */
        public int year;

        public GetLP3RecordListTask(Context context, int year) {
            super(context);
            this.year = year;
        }

        @Override
        public void preExecuteWork() {
            // The lists row is hidden while loading so that stale lists cannot be clicked.
            recordsHSV.setVisibility(View.INVISIBLE);
            recordsListProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public Lp3RecordList backgroundWork(Void[] params)
                throws Exception {
            return serviceManager.getLP3RecordList(year);
        }

        @Override
        public void postExecuteWork(Lp3RecordList result) {
            if(result != null) {
                ArrayList<TextView> tvs = new ArrayList<TextView>();
                TextView tempTV;
                recordsContainer.removeAllViews();
                // The same index-alignment rule as the years row: TextView i shows
                // getRecords().get(i).
                for (int i = 0; i < result.getRecords().size(); i++) {
                    tempTV = (TextView) ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_record_list, null);
                    tempTV.setText(result.getRecords().get(i).toString());
                    tvs.add(tempTV);
                    recordsContainer.addView(tempTV);
                }
                recordsGroup.setElements(result.getRecords());
                recordsGroup.setTexts(tvs);
                recordsHSV.post(new Runnable() {
                    @Override
                    public void run() {
                        recordsHSV.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                // Selects the last list, which also starts loading its songs; a year without lists
                // shows no songs.
                if (result.getRecords().size() > 0) {
                    setSelectedRecord(result.getRecords().size()-1);
                } else {
                    // Only the song list is hidden; its previous adapter stays set but invisible.
                    recordsLV.setVisibility(View.INVISIBLE);
                }
                recordsHSV.setVisibility(View.VISIBLE);
                recordsListProgress.setVisibility(View.INVISIBLE);
            } else {
                // A null result hides the whole content, the years row included.
                contentView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The same views as a null result are toggled, but recordsListProgress is left as it
            // was.
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }
    }

    /** Task pobierajacy liste utworow */
    class GetLP3RecordTask extends SecureAsyncTask<Void, Void, Lp3Record>{

        /**
         * List id passed to getLP3Record.
         */
        public int recordId;

        public GetLP3RecordTask(Context context, int recordId) {
            super(context);
            this.recordId = recordId;
        }

        @Override
        public void preExecuteWork() {
            recordsLV.setVisibility(View.INVISIBLE);
            // Uses the same spinner as the first load of the years.
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public Lp3Record backgroundWork(Void[] params)
                throws Exception {
            return serviceManager.getLP3Record(recordId);
        }

        @Override
        public void postExecuteWork(Lp3Record result) {
            if(result != null) {
                // A new adapter is built for each loaded list and replaces the previous one in the
                // ListView.
                recordsAdapter = new RecordsAdapter(myActivity, result.getSongs());
                recordsLV.setAdapter(recordsAdapter);
                // The old receiver is bound to the previous adapter; it is swapped so that player
                // state updates reach the adapter now shown, unless the fragment is already gone.
                unregisterCurrentReciver();
                if (isAdded()) {
                    // The receiver is an inner-class instance, so it updates exactly this adapter.
                    registerNewReciver(recordsAdapter.new MusicServiceActionsReceiver());
                }
                recordsLV.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }
    }

    /** Klasa zarzadzajaca kolejnymi elementami kontenera FakeTextViewGroup */
    class FakeTextViewGroup <T>{
        /**
         * Parallel to texts: texts.get(i) shows elements.get(i).
         */
        private List<T> elements;
        private List<TextView> texts;
        private AdapterView.OnItemClickListener onItemClickListener;

        /**
         * -1 means nothing is selected; reset on each setTexts.
         */
        private int selected = -1;
        private View leftArrow, rightArrow;

        public FakeTextViewGroup(View leftArrow, View rightArrow){
            this.leftArrow = leftArrow;
            this.rightArrow = rightArrow;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public List<T> getElements() {
            return elements;
        }

        public void setElements(List<T> elements) {
            this.elements = elements;
        }

        public List<TextView> getTexts() {
            return texts;
        }

        public void setTexts(List<TextView> texts) {
            this.texts = texts;
            // Each TextView reports its own index to the listener, with null views and id 0, so
            // listeners may use only the position; setOnItemClickListener must have been called
            // before any click.
            for(int i = 0; i < texts.size(); i++){
                final int finalI = i;
                texts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(null, null, finalI, 0);
                    }
                });
            }
            // The old index refers to TextViews that are no longer in the row, so it must not be
            // recoloured later.
            selected = -1;
        }

        public void setSelectedItem(int nr){
            // Only the previously selected text is set back to white.
            if(selected != -1)
                texts.get(selected).setTextColor(Color.WHITE);
            selected = nr;
            texts.get(nr).setTextColor(Color.RED);
            // With 5 elements, selecting 0 hides the left arrow and shows the right one, and
            // selecting 4 does the reverse; with 1 element both arrows are hidden.
            leftArrow.setVisibility((selected == 0)? View.INVISIBLE : View.VISIBLE);
            rightArrow.setVisibility((selected != elements.size()-1)?View.VISIBLE:View.INVISIBLE);
        }
    }
}
