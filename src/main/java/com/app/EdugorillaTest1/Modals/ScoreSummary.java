/*
 * Holds the overall figures of a test report. It has getters only, and each field is named like
 * its JSON key.
 */
package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

/** Overall figures of a test report (testreport data "score_summary"). */
public class ScoreSummary implements Serializable {
    private float score;
    private float total_score;
    private float accuracy;
    /**
     * air1 and air2 are kept as floats exactly as received.
     */
    private float air1;
    private float air2;
    private float percentage;
    private float percentile;
    private float total_time;
    /**
     * attempted is a float, while the other question counts below are ints.
     */
    private float attempted;
    private int correct;
    private int incorrect;
    private int not_visited;
    private int not_attempted;
    /**
     * total_ques is read separately and is not checked against the sum of the other counts.
     */
    private int total_ques;

    public float getScore() {
        return score;
    }

    public float getTotal_score() {
        return total_score;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getAir1() {
        return air1;
    }

    public float getAir2() {
        return air2;
    }

    public float getPercentage() {
        return percentage;
    }

    public float getPercentile() {
        return percentile;
    }

    public float getTotal_time() {
        return total_time;
    }

    public float getAttempted() {
        return attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public int getNot_visited() {
        return not_visited;
    }

    public int getNot_attempted() {
        return not_attempted;
    }

    public int getTotal_ques() {
        return total_ques;
    }
}
