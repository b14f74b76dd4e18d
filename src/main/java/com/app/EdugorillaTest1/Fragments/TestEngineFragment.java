/*
 * Each instance gets its section's questions, the full test data, its section index and a language
 * id as arguments, and shows the current question as a RadioGroup with one button per option. The
 * fragment keeps only the question position; answers live in the host MainTestEngine and are found
 * by section index and position. The host drives it through SaveAndNext, AnswerLater,
 * PreviousQuestion, ClearResponse and jumpToQuestion, while pager visibility changes mark a
 * question as visited or left. Most state changes end with setUpGrid so the host's palette
 * redraws.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.EdugorillaTest1.Modals.Answers.Section;
import com.app.EdugorillaTest1.Modals.Answers.SingleQuestion;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.LanguageModalFull;
import com.app.EdugorillaTest1.Modals.TestModals.Question;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainTestEngine;

import java.util.ArrayList;

/**
 * One section of the test: shows its questions one at a time in the test's language and keeps the answers in
 * MainTestEngine.answers (status 1 solve later, 2 answered, 3 not visited, 4 not answered, 6 answered and marked).
 */
public class TestEngineFragment extends Fragment {

    @BindView(R.id.tv_question_number)
    TextView tv_question_number;
    @BindView(R.id.tv_question)
    TextView tv_question;
    @BindView(R.id.rg_options)
    RadioGroup rg_options;
    /**
     * Released in onDestroyView, which sets the bound views back to null.
     */
    private Unbinder unbinder;

    private ArrayList<Question> questions;
    private AllTestData allTestData;
    /**
     * Position of this section in the host's answers section list.
     */
    private int index;
    /**
     * Language id, also used as the string key into each question's text and option maps.
     */
    private int language;
    /**
     * Zero-based position, valid both in questions and in this section's answers list.
     */
    private int current_question = 0;

    public TestEngineFragment() {
        // Required empty public constructor
    }

    /**
     * args must carry section_questions, all_data, index and language; onCreate reads them from
     * there.
     */
    public static TestEngineFragment newInstance(int index, Bundle args) {
        TestEngineFragment fragment = new TestEngineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questions = (ArrayList<Question>) getArguments().getSerializable("section_questions");
            allTestData = (AllTestData) getArguments().getSerializable("all_data");
            index = getArguments().getInt("index");
            language = getArguments().getInt("language");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_engine, container, false);
        unbinder = ButterKnife.bind(this, view);
        showQuestion();
        // The visibility hint can arrive before the view exists, when setUserVisibleHint returns
        // early, so a page that is already visible is marked as visited here.
        if (getUserVisibleHint()) {
            visitQuestion();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, tv_question is null again, so later visibility changes are ignored
        // rather than touching a destroyed view.
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (tv_question == null) {
            return;
        }
        if (isVisibleToUser) {
            visitQuestion();
        } else {
            leaveQuestion();
        }
    }

    public void SaveAndNext(Context context) {
        SingleQuestion singleQuestion = saveSelection();
        if (singleQuestion == null) {
            return;
        }
        // Moving on with no option chosen leaves the question as not answered (4) and not as
        // answered (2).
        singleQuestion.setStatus(singleQuestion.getAnswer_list().isEmpty() ? 4 : 2);
        nextQuestion();
    }

    public void AnswerLater(Context context) {
        SingleQuestion singleQuestion = saveSelection();
        if (singleQuestion == null) {
            return;
        }
        // Marking for later gives 1 when nothing is chosen and 6 when an option is chosen.
        singleQuestion.setStatus(singleQuestion.getAnswer_list().isEmpty() ? 1 : 6);
        nextQuestion();
    }

    public void PreviousQuestion(Context context) {
        // At the first question nothing happens; there is no wrap-around backwards.
        if (current_question > 0) {
            jumpToQuestion(current_question - 1);
        }
    }

    public void ClearResponse(Context context) {
        SingleQuestion singleQuestion = currentAnswer();
        if (singleQuestion == null) {
            return;
        }
        // The check is cleared on screen and the stored answer is emptied together, so the two
        // stay in step before the palette redraws.
        rg_options.clearCheck();
        singleQuestion.getAnswer_list().clear();
        singleQuestion.setStatus(4);
        engine().setUpGrid();
    }

    /** Shows question i of this section (from the palette, or previous/next). */
    public void jumpToQuestion(int i) {
        // The old question is left first, so its end time is stamped before the position moves to
        // i.
        leaveQuestion();
        current_question = i;
        showQuestion();
        visitQuestion();
        engine().closeDrawer();
    }

    private void nextQuestion() {
        // With 10 questions, positions 0 to 8 advance by one; position 9 falls through to the
        // branches below.
        if (current_question < questions.size() - 1) {
            jumpToQuestion(current_question + 1);
        } else if (engine().isSecTime) {
            // a timed section is left only when its time runs out: go round to its first question
            jumpToQuestion(0);
        } else {
            // In an untimed section the last question refreshes the palette and asks the host to
            // change tab.
            engine().setUpGrid();
            engine().changeTab();
        }
    }

    /** Puts the chosen option (1-based number) into the answer of the question shown. */
    private SingleQuestion saveSelection() {
        SingleQuestion singleQuestion = currentAnswer();
        if (singleQuestion == null) {
            return null;
        }
        // The old answer is cleared first, so a question holds at most one option; choosing the
        // third option stores "3".
        singleQuestion.getAnswer_list().clear();
        if (rg_options.getCheckedRadioButtonId() != View.NO_ID) {
            singleQuestion.getAnswer_list().add(String.valueOf(rg_options.getCheckedRadioButtonId()));
        }
        return singleQuestion;
    }

    private void showQuestion() {
        // Nothing is drawn before the view is bound or when the section has no questions.
        if (tv_question == null || questions == null || questions.isEmpty()) {
            return;
        }
        Question question = questions.get(current_question);
        String lang = String.valueOf(language);
        // When the question has no text in the chosen language, the first entry of
        // getArrayItemThreeList is used as the key.
        if (!question.getQuestion().containsKey(lang)) {
            lang = allTestData.getArrayItemThree().getArrayItemThreeList().get(0);
        }
        // Shown one-based: position 0 of 25 questions is formatted with 1 and 25.
        tv_question_number.setText(getString(R.string.question_number, current_question + 1, questions.size()));
        tv_question.setText(question.getQuestion().get(lang));

        // Clearing the check before removing the buttons stops the previous question's choice from
        // carrying over, because the ids 1 to n are reused for every question.
        rg_options.clearCheck();
        rg_options.removeAllViews();
        ArrayList<String> options = question.getOptions().get(lang);
        // A question with no options in that language gets no buttons.
        for (int i = 0; options != null && i < options.size(); i++) {
            RadioButton radioButton = new RadioButton(getContext());
            // Ids start at 1 so that the stored answer text parses back to the same button id when
            // the question is shown again.
            radioButton.setId(i + 1);
            radioButton.setText(options.get(i));
            rg_options.addView(radioButton);
        }
        SingleQuestion singleQuestion = currentAnswer();
        if (singleQuestion != null && !singleQuestion.getAnswer_list().isEmpty()) {
            // Only the first stored answer is restored.
            rg_options.check(Integer.parseInt(singleQuestion.getAnswer_list().get(0)));
        }
    }

    /** The question shown is now in front of the user. */
    private void visitQuestion() {
        SingleQuestion singleQuestion = currentAnswer();
        if (singleQuestion == null) {
            return;
        }
        // A question not visited yet (3) becomes not answered (4) the first time it is shown.
        if (singleQuestion.getStatus() == 3) {
            singleQuestion.setStatus(4);
        }
        // 0 means not started, so the start time is set once and is kept on later visits.
        if (singleQuestion.getStartTime() == 0) {
            singleQuestion.setStartTime(System.currentTimeMillis());
        }
        // The language code comes from the test's language map keyed by the language id; when
        // there is no map or no entry, the id itself is stored as text.
        LanguageModalFull languageModalFull = allTestData.getLanguageModalFullTreeMap() == null ? null
                : allTestData.getLanguageModalFullTreeMap().get(language);
        singleQuestion.setLang_code(languageModalFull != null ? languageModalFull.getLang_code() : String.valueOf(language));
        // The current flag lets leaveQuestion stamp an end time only for a question that was
        // really shown.
        singleQuestion.setCuurent(true);
        engine().setUpGrid();
    }

    private void leaveQuestion() {
        SingleQuestion singleQuestion = currentAnswer();
        if (singleQuestion != null && singleQuestion.isCuurent()) {
            singleQuestion.setCuurent(false);
            // The end time is overwritten on each leave that follows a visit, so it records the
            // last time the question was left.
            singleQuestion.setEndTime(System.currentTimeMillis());
        }
    }

    private SingleQuestion currentAnswer() {
        MainTestEngine engine = engine();
        // Returns null while the host is missing, its answers are not loaded or the section is
        // empty; every caller stops on null.
        if (engine == null || engine.answers == null || questions == null || questions.isEmpty()) {
            return null;
        }
        // Assumes the answers section list follows the pager's sections and each answers list
        // follows questions position by position.
        Section section = engine.answers.getSectionList().get(index);
        return section.getAnswers_list().get(current_question);
    }

    private MainTestEngine engine() {
        // getActivity is null once the fragment is detached, and the cast requires the host to be
        // a MainTestEngine.
        return (MainTestEngine) getActivity();
    }
}
