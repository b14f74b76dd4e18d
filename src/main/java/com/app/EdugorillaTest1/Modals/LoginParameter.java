package com.app.EdugorillaTest1.Modals;

/** Body of the login call: {"username", "password"}; the username is an e-mail or a mobile number. */
public class LoginParameter {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
