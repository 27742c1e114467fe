/*
 * Loads one survey's results by the "surveyId" argument and shows, for each question, its title, a
 * legend of its answers with percentages and a pie chart. onCreateView starts GetSurveyResultTask;
 * postExecuteWork hides the spinner and calls createSurveyResults, which inflates one view per
 * question and appends it to the scroll view's first child. generatePieChartWithLegend fills each
 * question's legend and chart and gives the first ten answers fixed colors and any further answers
 * random ones.
 */
package pl.evderex.player.activities.details.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import pl.evderex.player.R;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.json.SurveyResults;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.views.PieChartItem;
import pl.evderex.player.views.PieChartView;

public class SurveyResultsFragment extends Fragment {
    /**
     * Converted to pixels by screen density in generatePieChartWithLegend.
     */
    private static final int CHART_SIZE = 200; //dps
    /**
     * Passed with the answer data to PieChartView.setData.
     */
    private static final int CHART_MAX_CONN = 100;

    /**
     * Ten fixed ARGB colors used in order for the answers of each question.
     */
    private static final List<Integer> holoColors;

    static {
        holoColors =
                Arrays.asList(
                        0xFF33B5E5,
                        0xFF99CC00,
                        0xFFFF4444,
                        0xFF0099CC,
                        0xFF669900,
                        0xFFCC0000,
                        0xFFAA66CC,
                        0xFFFFBB33,
                        0xFFFF8800,
                        0xFF00DDFF);
    }

    /**
     * Exclusive bound of nextInt, so a random color channel ranges from 0 to 254.
     */
    private static final int MAX_COLOR_VALUE = 255;
    private ScrollView parent = null;
    private ProgressBar progressBar = null;

    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    /**
     * Overwritten in onCreateView; a missing argument makes getInt return 0.
     */
    private int surveyId = 836;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_survey_results, container, false);
        parent = (ScrollView) view.findViewById(R.id.scroll);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        surveyId = getArguments().getInt("surveyId");

        // Started here, after parent and progressBar are assigned, because the task's
        // postExecuteWork uses both.
        new GetSurveyResultTask(getActivity()).secureExecute();

        return view;
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        parent.setVisibility(View.VISIBLE);
    }

    private void createSurveyResults(SurveyResults survey) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Questions are appended in order to the content of the scroll view that parent points to.
        for (SurveyResults.SurveyQuestionResult question : survey.Questions) {
            View questionView = inflater.inflate(R.layout.item_survey_result, null);

            TextView titleView = (TextView) questionView.findViewById(R.id.titleView);
            titleView.setText(question.Content);
            titleView.requestFocus();

            LinearLayout answerContainer = (LinearLayout) questionView.findViewById(R.id.answerContainer);
            LinearLayout chartContainer = (LinearLayout) questionView.findViewById(R.id.chartContainer);

            generatePieChartWithLegend(inflater, chartContainer, answerContainer, question);

            ((ViewGroup) parent.getChildAt(0)).addView(questionView);
        }
    }


    private void generatePieChartWithLegend(LayoutInflater inflater, LinearLayout chartContainer, LinearLayout answerContainer, SurveyResults.SurveyQuestionResult questionResult) {
        List<PieChartItem> piedata = new ArrayList<PieChartItem>();

        Random mNumGen = new Random();
        int currentColor = 0;

        for (SurveyResults.SurveyAnswerResult answer : questionResult.Answers) {
            PieChartItem piedetailitem = new PieChartItem();
            // The decimal comma is turned into a dot before parsing, so "12,5" becomes 12.5; a
            // non-numeric count throws NumberFormatException.
            piedetailitem.percent = Float.parseFloat(answer.count.replace(",", "."));

            // With 12 answers, answers 1 to 10 take the list colors and answers 11 and 12 get
            // random ones.
            if (currentColor < holoColors.size())
                piedetailitem.color = holoColors.get(currentColor);
            else
                piedetailitem.color = Color.rgb(mNumGen.nextInt(MAX_COLOR_VALUE), mNumGen.nextInt(MAX_COLOR_VALUE), mNumGen.nextInt(MAX_COLOR_VALUE));

            piedata.add(piedetailitem);

            View answerView = inflater.inflate(R.layout.item_survey_result_answer, null);

            View legendView = answerView.findViewById(R.id.legendItem);
            legendView.setBackgroundColor(piedetailitem.color);

            TextView answerTitle = (TextView) answerView.findViewById(R.id.titleView);
            answerTitle.setText(answer.Content);

            TextView percentVieew = (TextView) answerView.findViewById(R.id.percentView);
            // For example 12.5 is shown as "12.50%", with grouping and the decimal sign set by the
            // default locale.
            percentVieew.setText(String.format("%1$,.2f", piedetailitem.percent) + "%");

            answerContainer.addView(answerView);

            currentColor++;
        }

        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 200 dp at density 1.5 gives 300.5, cast to 300 px.
        int size = (int) (CHART_SIZE * scale + 0.5f);

        PieChartView mChartView = new PieChartView(getActivity());
        mChartView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        mChartView.setGeometry(size, size, 2, 2, 2, 2);
        mChartView.setData(piedata, CHART_MAX_CONN);
        mChartView.invalidate();

        chartContainer.addView(mChartView);
    }

    class GetSurveyResultTask extends SecureAsyncTask<Void, Void, SurveyResults> {

        public GetSurveyResultTask(Context context) {
            super(context);
        }

        @Override
        public void preExecuteWork() {
        }

        @Override
        public SurveyResults backgroundWork(Void[] params)
                throws Exception {
            return serviceManager.getSurveyResults(surveyId);
        }

        @Override
        public void postExecuteWork(SurveyResults result) {
            // The spinner is hidden before the views are built, so the results appear at once in
            // the scroll view.
            hideProgressBar();
            createSurveyResults(result);
        }

        @Override
        public boolean showFailureToast() {
            // No toast is shown on failure.
            return false;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

    }
}
