/*
 * Holds one submitted question with its ids, language, state, timer and answers.
 */
package com.app.EdugorillaTest1.Modals.PostAnswer;

import java.util.ArrayList;

/** One question of a testsubmit section; ques_timer and ans_arr stay out when unset. */
public class SecData {

    private String lang_code;
    private String qid;
    private String qtmpl;
    /**
     * This is a boxed Float so it stays null until setQues_timer is called, which lets Gson leave
     * it out.
     */
    private Float ques_timer;
    /**
     * This is an int, so it is always sent and is 0 when never set.
     */
    private int q_state;
    private ArrayList<String> ans_arr;

    public void setLangCode(String lang_code) {
        this.lang_code = lang_code;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setQtmpl(String qtmpl) {
        this.qtmpl = qtmpl;
    }

    public void setQues_timer(float ques_timer) {
        this.ques_timer = ques_timer;
    }

    public void setQState(int q_state) {
        this.q_state = q_state;
    }

    public void setAnsArr(ArrayList<String> ans_arr) {
        this.ans_arr = ans_arr;
    }
}
