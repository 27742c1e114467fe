/*
 * Shows a survey, read from the "survey" argument, as a title-less dialog and sends the user's
 * answers to the server. During onCreateView, createSurvey builds one container per question. Each
 * container holds a RadioGroup filled with checkboxes or radio buttons, and each RadioGroup is
 * recorded in questionsViews. The positive button runs SurveyVoteTask, which turns every answer's
 * checked state into a vote string through getVotes and posts it with
 * RestServiceManager.voteSurvey. A reply starting with "ok" dismisses the dialog and opens
 * SurveyResultsActivity with the survey id; the negative button just dismisses. Attaching to an
 * activity reports an analytics screen view and a gamification screen-start event.
 */
package pl.evderex.player.activities.details.fragments.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.SurveyResultsActivity;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

public class SurveyFragment extends DialogFragment {

    /**
     * Compared against the first two characters of the server reply, lowercased, so "OK" and "Ok"
     * also count as success.
     */
    private static final String STATUS_OK = "ok";
    private ScrollView parent = null;
    private Survey survey = null;
    private Button positiveBtn = null;
    private Button negativeBtn = null;

    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    /**
     * One RadioGroup per question, in display order; getVotes walks this list, so it only has
     * content after createSurvey has run in onCreateView.
     */
    private List<RadioGroup> questionsViews = new ArrayList<RadioGroup>();

    public SurveyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_survey, container);

        parent = (ScrollView) view.findViewById(R.id.scrollView);

        positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new SurveyVoteTask(getActivity()).secureExecute();
            }
        });

        negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getDialog().dismiss();

            }
        });

        // The "survey" argument must be present; both the title and every question come from it.
        this.survey = (Survey) getArguments().getSerializable("survey");
        TextView title = (TextView) view.findViewById(R.id.title);

        // SurveyType 0 selects the first title, and any other value selects the second.
        title.setText((this.survey.SurveyType == 0) ? "Sonda" : "Ankieta");

        createSurvey(this.survey, inflater);

        return view;

    }

    /**
     * The answer id becomes the view id, which is how getVotes reads it back when building the
     * vote string.
     */
    private RadioButton getRadioButton(String title, int surveyIndex) {

        RadioButton radioBtn = new RadioButton(getActivity());
        radioBtn.setText(title);
        radioBtn.setId(surveyIndex);
        radioBtn.setTextSize(13);
        radioBtn.setButtonDrawable(R.drawable.btn_radio_holo_light);

        return radioBtn;

    }

    private CheckBox getCheckbox(String title, int surveyIndex) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(title);
        checkBox.setId(surveyIndex);
        checkBox.setTextSize(13);
        checkBox.setButtonDrawable(R.drawable.btn_check_holo_light);
        return checkBox;

    }

    /**
     * Each group's view id is set to the question id, which getVotes reports. Checkbox questions
     * still place their boxes inside the RadioGroup; RadioGroup only enforces single choice among
     * RadioButton children, so checkboxes stay independently checkable.
     */
    private void createSurvey(Survey pSurvey, LayoutInflater inflater) {
        for (Survey.SurveyQuestion question : pSurvey.Questions) {

            View questionView = inflater.inflate(R.layout.item_survey_container, null);

            TextView titleView = (TextView) questionView.findViewById(R.id.titleView);
            titleView.setText(question.Content);

            RadioGroup radioGroup = (RadioGroup) questionView.findViewById(R.id.radioGroup);
            radioGroup.setId(question.Id);
            questionsViews.add(radioGroup);

            CompoundButton tBtn;
            for (Survey.SurveyAnswer asnwer : question.Answers) {
                if (question.IsCheckbox) {
                    tBtn = getCheckbox(asnwer.Content, asnwer.Id);
                } else {
                    tBtn = getRadioButton(asnwer.Content, asnwer.Id);
                }
                radioGroup.addView(tBtn);
            }

            ((ViewGroup) parent.getChildAt(0)).addView(questionView);

        }
    }

    /*
     * example: id=74&glosy[]=checkbox~74_466_164:true||,||checkbox~74_466_165:false
     * (every two answers are separated by ||,||)
     */

    private String getVotes() {
        int surveyId = survey.Id;
        StringBuffer resultBuffer = new StringBuffer();

        // For survey 74 the string starts as "id=74&glosy[]=".
        resultBuffer.append("id=" + survey.Id + "&glosy[]=");

        int iter = 0;
        // Every answer is emitted, checked or not, so the server sees false for unchecked ones as
        // well as true for checked ones.
        for (RadioGroup question : questionsViews) {
            for (int i = 0; i < question.getChildCount(); i++) {
                CompoundButton answer = (CompoundButton) question.getChildAt(i);

                boolean isChecked = answer.isChecked();
                // The type stays empty if a child is neither a CheckBox nor a RadioButton.
                String type = new String();

                if (answer instanceof CheckBox) {
                    type = "checkbox";
                } else if (answer instanceof RadioButton) {
                    type = "radio";
                }

                // The separator goes before every answer but the first, also between questions.
                if (iter != 0) {
                    resultBuffer.append("||,||");
                }

                resultBuffer.append(type);
                resultBuffer.append("~" + surveyId);
                resultBuffer.append("_" + question.getId());
                // Example: checked checkbox 164 in question 466 of survey 74 appends
                // "checkbox~74_466_164:true".
                resultBuffer.append("_" + answer.getId() + ":" + isChecked);

                iter++;
            }
        }

        return resultBuffer.toString();
    }

    /**
     * Posts the votes in the background and, on success, hands over to the results screen; a
     * failing reply leaves the dialog open.
     */
    class SurveyVoteTask extends SecureAsyncTask<Void, Void, String> {

        public SurveyVoteTask(Context context) {
            super(context);

        }

        @Override
        public String backgroundWork(Void... params) throws Exception {
            // The vote string reflects the checked states at the moment this runs, not when the
            // button was pressed.
            return serviceManager.voteSurvey(getVotes());
        }

        @Override
        public void postExecuteWork(String result) {
            // Only the first two characters decide success; any other reply does nothing, so the
            // user can press the button again.
            String status = result.substring(0, 2);
            if (status.toLowerCase().equals(STATUS_OK)) {
                Toast.makeText(getActivity(), "G\u0142os zosta\u0142 oddany.", Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
                Intent intent = new Intent(getActivity(), SurveyResultsActivity.class);
                intent.putExtra("surveyId", survey.Id);
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void preExecuteWork() {

        }

        /**
         * Failures show no toast, which is why getFailureMessageId can return 0.
         */
        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

    }

    /**
     * Runs on every attach, so re-showing the dialog reports the screen again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((EvdeRexApp) getActivity().getApplication()).analyticsScreenSend("SurveyPageView");

        GamificationUtils.sendGamificationInfo(activity.getApplicationContext(),
                GamificationInfoBuilder.buildScreenStarted(activity.getApplicationContext(), "SurveyPageView"));

    }
}
