/*
 * Models one section of a test: its id, its names per language, its time and its questions in
 * order. The question list starts empty so a parser can append to it directly, and
 * setSectionQuestions replaces it wholesale.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;
import java.util.ArrayList;

public class Sections implements Serializable {

    private String section_id;
    private SectionName section_name;
    /**
     * A whole number that the parser reads with optInt, so a missing sec_time becomes 0.
     */
    private int sec_time;
    private ArrayList<Question> sectionQuestions = new ArrayList<>();

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public SectionName getSection_name() {
        return section_name;
    }

    public void setSection_name(SectionName section_name) {
        this.section_name = section_name;
    }

    public int getSec_time() {
        return sec_time;
    }

    public void setSec_time(int sec_time) {
        this.sec_time = sec_time;
    }

    public ArrayList<Question> getSectionQuestions() {
        return sectionQuestions;
    }

    public void setSectionQuestions(ArrayList<Question> sectionQuestions) {
        this.sectionQuestions = sectionQuestions;
    }
}
