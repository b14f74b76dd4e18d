package com.app.EdugorillaTest1.Modals;

/**
 * The "result" part of the server envelope: "data" and "user", each as the text of its JSON value.
 */
public class Result {

    private String data;
    private String user;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
