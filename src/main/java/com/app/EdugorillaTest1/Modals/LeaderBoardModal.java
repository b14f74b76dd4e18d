/*
 * Holds one leaderboard row with rank, name, fractional score and image path. It has getters only.
 */
package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;

/** One leaderboard row of a test or quiz report. */
public class LeaderBoardModal implements Serializable {
    private int rank;
    private String name;
    private float score;
    private String image;

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public String getImage() {
        return image;
    }
}
