/*
 * Holds one section's figures in ScoreCard.scoreList, or the "over_all" entry. It has the section
 * id and name, score, time, question count and counts of correct and wrong answers. All numbers
 * are floats and there are getters only.
 */
package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

public class ScoreCardSection implements Serializable {
    private String sid;
    private String section_name;
    private float score;
    private float time;
    private float total_question;
    private float correct;
    private float wrong;

    public String getSid() {
        return sid;
    }

    public String getSection_name() {
        return section_name;
    }

    public float getScore() {
        return score;
    }

    public float getTime() {
        return time;
    }

    public float getTotal_question() {
        return total_question;
    }

    public float getCorrect() {
        return correct;
    }

    public float getWrong() {
        return wrong;
    }
}
