/*
 * Holds the values a sign-up request carries as plain mutable fields: full name, email, phone,
 * password and its confirmation, then class, coaching name, date of birth and father's name. Only
 * the first four fields have getters. The other five can be set but not read back through this
 * class.
 */
package com.app.EdugorillaTest1.Modals;

/** Body of the sign-up call; the last four fields are sent only where the sign-up form shows them. */
public class SignUpModal {
    private String full_name;
    private String email;
    private String phone;
    private String password;
    /**
     * Confirmation of the password, stored beside it. It has a setter but no getter.
     */
    private String conf_pass;
    private String classOfStudents;
    private String coachingName;
    private String dob;
    private String fatherName;

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConf_pass(String conf_pass) {
        this.conf_pass = conf_pass;
    }

    public void setClassOfStudents(String classOfStudents) {
        this.classOfStudents = classOfStudents;
    }

    public void setCoachingName(String coachingName) {
        this.coachingName = coachingName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }
}
