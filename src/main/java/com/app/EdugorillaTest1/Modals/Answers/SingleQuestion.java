/*
 * Holds one question's answer state: its ids, language, status, a flag, start and end times, and
 * the chosen answers. These values feed Section's counts, and their fields match the ones sent in
 * a testsubmit SecData.
 */
package com.app.EdugorillaTest1.Modals.Answers;

import java.io.Serializable;
import java.util.ArrayList;

/** The answer to one question (status codes: see Section). Times in ms, 0 = not set. */
public class SingleQuestion implements Serializable {

    private String qid;
    private String qtmpl;
    private String lang_code;
    /**
     * Starts as 3, so a new question counts as not visited in Section.setAllcount.
     */
    private int status = 3;
    private boolean cuurent;
    private long startTime;
    private long endTime;
    /**
     * Starts empty and has no setter. Callers add the chosen answers to the list that
     * getAnswer_list returns.
     */
    private ArrayList<String> answer_list = new ArrayList<>();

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

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCuurent() {
        return cuurent;
    }

    public void setCuurent(boolean cuurent) {
        this.cuurent = cuurent;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<String> getAnswer_list() {
        return answer_list;
    }
}
