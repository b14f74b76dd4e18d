/*
 * Holds the testsubmit body. Field names are snake_case so the JSON keys match the server's names,
 * while the setters use camelCase.
 */
package com.app.EdugorillaTest1.Modals.PostAnswer;

import java.util.ArrayList;

/** Body of testsubmit (Gson; JSON names are the field names). */
public class PostAnswer {

    private String default_language;
    private int test_id;
    private float test_time;
    private String eg_user;
    /**
     * Holds one UserInput per test section.
     */
    private ArrayList<UserInput> user_input;

    public void setDefaultLanguage(String default_language) {
        this.default_language = default_language;
    }

    public void setTestId(int test_id) {
        this.test_id = test_id;
    }

    public void setTestTime(float test_time) {
        this.test_time = test_time;
    }

    public void setEgUser(String eg_user) {
        this.eg_user = eg_user;
    }

    public void setUserInput(ArrayList<UserInput> user_input) {
        this.user_input = user_input;
    }
}
