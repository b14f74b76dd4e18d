/*
 * Reorders each section's questions with a seeded Random and moves the matching answer entries
 * into the same positions. The test data is changed in place and returned. The seed comes from the
 * Prefs value "domain_salt" (empty when unset) followed by the test id. Because of this, one
 * domain and test always give the same order.
 */
package com.app.EdugorillaTest1.Helpers;

import android.content.Context;
import android.net.Uri;

import com.app.EdugorillaTest1.Modals.Answers.Section;
import com.app.EdugorillaTest1.Modals.Answers.SingleQuestion;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.Question;
import com.app.EdugorillaTest1.Modals.TestModals.Sections;
import com.app.EdugorillaTest1.R;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Shuffles the questions of each section, the same way for one domain and test, moving each question's
 * answer along with it.
 */
public class Shuffle {

    public String getDomainSalt(Context context) {
        return Uri.parse(context.getString(R.string.BASE_URL)).getHost();
    }

    public AllTestData startTestDataShuffle(AllTestData allTestData) {
        // A single Random is shared by all sections, so a section's order also depends on how many
        // questions came before it.
        Random random = new Random((Prefs.getString("domain_salt", "") + allTestData.getArrayItemOne().getTest_id()).hashCode());
        ArrayList<Sections> sections = allTestData.getArrayItemOne().getSectionDetails().getSectionsList();
        ArrayList<Section> answerSections = allTestData.getAnswers().getSectionList();
        for (int i = 0; i < sections.size(); i++) {
            ArrayList<Question> questions = sections.get(i).getSectionQuestions();
            // The answers are copied first because the live list is cleared below. Answer sections
            // must line up by index with the test sections, and each must hold at least as many
            // answers as its section has questions.
            ArrayList<SingleQuestion> answers = new ArrayList<>(answerSections.get(i).getAnswers_list());
            ArrayList<Integer> order = new ArrayList<>();
            for (int j = 0; j < questions.size(); j++) {
                order.add(j);
            }
            // Example: for three questions, an order of [2,0,1] gives questions q2,q0,q1 and
            // answers a2,a0,a1.
            Collections.shuffle(order, random);

            ArrayList<Question> shuffledQuestions = new ArrayList<>();
            answerSections.get(i).getAnswers_list().clear();
            for (int j : order) {
                shuffledQuestions.add(questions.get(j));
                answerSections.get(i).getAnswers_list().add(answers.get(j));
            }
            sections.get(i).setSectionQuestions(shuffledQuestions);
        }
        return allTestData;
    }
}
