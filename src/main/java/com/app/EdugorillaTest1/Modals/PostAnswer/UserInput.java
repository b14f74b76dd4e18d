/*
 * Pairs a section id with the list of SecData for its questions.
 */
package com.app.EdugorillaTest1.Modals.PostAnswer;

import java.util.ArrayList;

/** One section of a testsubmit body. */
public class UserInput {

    private String sec_id;
    private ArrayList<SecData> sec_data;

    public void setSecId(String sec_id) {
        this.sec_id = sec_id;
    }

    public void setSecData(ArrayList<SecData> sec_data) {
        this.sec_data = sec_data;
    }
}
