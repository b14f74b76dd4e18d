package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/** Per-section score card of a test report (testreport data "score_card"); scoreList is keyed by section name, plus "over_all". */
public class ScoreCard implements Serializable {
    private int rid;
    private ArrayList<String> section_name;
    private TreeMap<String, ScoreCardSection> scoreList;

    public int getRid() {
        return rid;
    }

    public ArrayList<String> getSection_name() {
        return section_name;
    }

    public TreeMap<String, ScoreCardSection> getScoreList() {
        return scoreList;
    }
}
