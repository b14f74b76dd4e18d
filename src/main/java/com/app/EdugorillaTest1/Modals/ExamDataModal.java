/*
 * Holds a paused test: the test data, its answers, an id, a time value, the exam name and a
 * detail. ExamPauseHelper writes it to Paper under its id.
 */
package com.app.EdugorillaTest1.Modals;

import com.app.EdugorillaTest1.Modals.Answers.Answers;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;

import java.io.Serializable;

/** A paused test as ExamPauseHelper keeps it. */
public class ExamDataModal implements Serializable {

    private AllTestData allTestData;
    /**
     * This is the key in the paused_exams book. Saving again with the same id and no overwrite
     * leaves the stored copy unchanged.
     */
    private String id;
    private long time;
    private String examName;
    private String examDetail;
    /**
     * This is a separate field from allTestData.getAnswers(), which Shuffle reorders.
     */
    private Answers answers;

    public AllTestData getAllTestData() {
        return allTestData;
    }

    public void setAllTestData(AllTestData allTestData) {
        this.allTestData = allTestData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamDetail() {
        return examDetail;
    }

    public Answers getAnswers() {
        return answers;
    }

    public void setAnswers(Answers answers) {
        this.answers = answers;
    }
}
