/*
 * Holds one quiz's details as parsed from the "quizes" list of L3Obj. Setters let code build or
 * change an entry.
 */
package com.app.EdugorillaTest1.Modals;

/** One quiz of the exam (keys name, q_count, marks, duration, lang, id, report_id; report_id 0 = not taken). */
public class QuizList {

    private String name;
    private int q_count;
    private int marks;
    /**
     * The unit of duration is not set here. It is kept exactly as received.
     */
    private int duration;
    private String lang;
    private int id;
    /**
     * An int field defaults to 0 when its key is absent, which reads the same as a quiz that has
     * not been taken.
     */
    private int report_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQ_count() {
        return q_count;
    }

    public void setQ_count(int q_count) {
        this.q_count = q_count;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }
}
