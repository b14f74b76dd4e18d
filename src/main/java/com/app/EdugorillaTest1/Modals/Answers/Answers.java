package com.app.EdugorillaTest1.Modals.Answers;

import java.io.Serializable;
import java.util.ArrayList;

/** The answer sheet of a test: one Section per test section, in the test's order. */
public class Answers implements Serializable {

    private ArrayList<Section> sectionList = new ArrayList<>();

    public ArrayList<Section> getSectionList() {
        return sectionList;
    }

    public void setSectionList(ArrayList<Section> sectionList) {
        this.sectionList = sectionList;
    }
}
