/*
 * Turns the raw data string into an AllTestData in one pass and builds two parallel trees as it
 * goes. One is the display model: ArrayItemOne with its sections and questions. The other is the
 * Answers sheet, where each section and question gets a matching entry with the same ids in the
 * same order. A missing required key or a wrongly typed item throws JSONException out of
 * parseData, so the caller gets no partial result. Optional pieces fall back to defaults: the
 * flags read with optBoolean become false, and the fourth item is skipped when absent.
 */
package com.app.EdugorillaTest1.Parsers;

import com.app.EdugorillaTest1.Modals.Answers.Answers;
import com.app.EdugorillaTest1.Modals.Answers.Section;
import com.app.EdugorillaTest1.Modals.Answers.SingleQuestion;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.ArrayItemFour;
import com.app.EdugorillaTest1.Modals.TestModals.ArrayItemOne;
import com.app.EdugorillaTest1.Modals.TestModals.ArrayItemThree;
import com.app.EdugorillaTest1.Modals.TestModals.Question;
import com.app.EdugorillaTest1.Modals.TestModals.SectionDetails;
import com.app.EdugorillaTest1.Modals.TestModals.SectionName;
import com.app.EdugorillaTest1.Modals.TestModals.Sections;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads testget's result.data, a positional array:
 * [0] {test_name, test_id, test_time, sec_timing, optional_sec, sections: [{sec_id, sec_name: {lang: name},
 *      sec_time, questions: [{qid, qtmpl, question: {lang: text}, options: {lang: [text]}}]}]},
 * [1] (unused), [2] language ids, [3] {show_calculator} (may be absent),
 * and makes a fresh answer sheet: every question not visited yet.
 */
public class AllTestDataParser {

    /**
     * Required keys are read with getString, getJSONArray or getJSONObject, which throw when a key
     * is absent. Optional ones use the opt variants, which return defaults instead.
     */
    public AllTestData parseData(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        AllTestData allTestData = new AllTestData();
        Answers answers = new Answers();

        JSONObject one = array.getJSONObject(0);
        ArrayItemOne arrayItemOne = new ArrayItemOne();
        arrayItemOne.setTest_name(one.getString("test_name"));
        arrayItemOne.setTest_id(one.getString("test_id"));
        arrayItemOne.setTest_time(one.getString("test_time"));
        // optBoolean yields false when the key is missing or is not a boolean, so a test without
        // these flags parses with both set to false.
        arrayItemOne.setSec_timing(one.optBoolean("sec_timing"));
        arrayItemOne.setOptional_sec(one.optBoolean("optional_sec"));

        SectionDetails sectionDetails = new SectionDetails();
        JSONArray sections = one.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject sec = sections.getJSONObject(i);
            Sections section = new Sections();
            section.setSection_id(sec.getString("sec_id"));
            // optInt gives 0 when sec_time is absent, unlike sec_id, which is required.
            section.setSec_time(sec.optInt("sec_time"));
            SectionName sectionName = new SectionName();
            JSONObject names = sec.getJSONObject("sec_name");
            // Copies every language key exactly as given. HashMap keeps no insertion order, so the
            // JSON key order is lost.
            for (Iterator<String> it = names.keys(); it.hasNext(); ) {
                String lang = it.next();
                sectionName.getSectionName().put(lang, names.getString(lang));
            }
            section.setSection_name(sectionName);

            // The answer section takes this section's id, so the two trees share section ids.
            Section answerSection = new Section();
            answerSection.setSection_id(section.getSection_id());
            JSONArray questions = sec.getJSONArray("questions");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject q = questions.getJSONObject(j);
                Question question = new Question();
                question.setQid(q.getString("qid"));
                question.setQtmpl(q.getString("qtmpl"));
                JSONObject texts = q.getJSONObject("question");
                for (Iterator<String> it = texts.keys(); it.hasNext(); ) {
                    String lang = it.next();
                    question.getQuestion().put(lang, texts.getString(lang));
                }
                JSONObject options = q.getJSONObject("options");
                for (Iterator<String> it = options.keys(); it.hasNext(); ) {
                    String lang = it.next();
                    // Each language must map to an array of option strings; any other value makes
                    // getJSONArray throw.
                    JSONArray list = options.getJSONArray(lang);
                    ArrayList<String> optionList = new ArrayList<>();
                    for (int k = 0; k < list.length(); k++) {
                        optionList.add(list.getString(k));
                    }
                    question.getOptions().put(lang, optionList);
                }
                section.getSectionQuestions().add(question);
                // One SingleQuestion per question, carrying only qid and qtmpl. Example: two
                // sections of 3 and 5 questions give two answer sections holding 3 and 5 entries,
                // in the same order as the display lists.
                SingleQuestion singleQuestion = new SingleQuestion();
                singleQuestion.setQid(question.getQid());
                singleQuestion.setQtmpl(question.getQtmpl());
                answerSection.getAnswers_list().add(singleQuestion);
            }
            sectionDetails.getSectionsList().add(section);
            answers.getSectionList().add(answerSection);
        }
        arrayItemOne.setSectionDetails(sectionDetails);
        allTestData.setArrayItemOne(arrayItemOne);

        ArrayItemThree arrayItemThree = new ArrayItemThree();
        // Item [2] is required. getJSONArray(2) throws when the array has fewer than three items
        // or when that item is not an array.
        JSONArray langs = array.getJSONArray(2);
        for (int i = 0; i < langs.length(); i++) {
            arrayItemThree.getArrayItemThreeList().add(langs.getString(i));
        }
        allTestData.setArrayItemThree(arrayItemThree);

        // optJSONObject returns null for a missing or non-object fourth item. The result's
        // arrayItemFour then stays null instead of the parse failing.
        JSONObject four = array.optJSONObject(3);
        if (four != null) {
            ArrayItemFour arrayItemFour = new ArrayItemFour();
            arrayItemFour.setShow_calculator(four.optBoolean("show_calculator"));
            allTestData.setArrayItemFour(arrayItemFour);
        }

        // The sheet is attached only after every section has been appended, so it mirrors the
        // display tree entry for entry.
        allTestData.setAnswers(answers);
        return allTestData;
    }
}
