/*
 * Holds one question: its id, its template code, and its text and option lists keyed by language
 * id strings.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** One question of a section: its text and options by language id. */
public class Question implements Serializable {

    private String qid;
    private String qtmpl;
    private HashMap<String, String> question = new HashMap<>();
    /**
     * Maps a language id to that language's option texts in display order. Both maps start empty
     * and are filled through the getters, since there are no setters for them.
     */
    private HashMap<String, ArrayList<String>> options = new HashMap<>();

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQtmpl() {
        return qtmpl;
    }

    public void setQtmpl(String qtmpl) {
        this.qtmpl = qtmpl;
    }

    public HashMap<String, String> getQuestion() {
        return question;
    }

    public HashMap<String, ArrayList<String>> getOptions() {
        return options;
    }
}
