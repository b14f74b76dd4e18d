/*
 * Carries one candidate's score line: marks, plus counts of correct, wrong, not answered and not
 * visited questions. There are only getters, so the values are read-only here.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;

/** One candidate's result in a quiz report (quizreport page 1 "you" / "topper"). */
public class QuizReportData implements Serializable {
    /**
     * A float, so fractional scores such as 12.5 fit, while the four counts are whole numbers.
     */
    private float marks_scored;
    private int correct;
    private int wrong;
    private int not_answered;
    private int not_visited;

    public float getMarks_scored() {
        return marks_scored;
    }

    public int getCorrect() {
        return correct;
    }

    public int getWrong() {
        return wrong;
    }

    public int getNot_answered() {
        return not_answered;
    }

    public int getNot_visited() {
        return not_visited;
    }
}
