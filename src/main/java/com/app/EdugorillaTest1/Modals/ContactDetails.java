package com.app.EdugorillaTest1.Modals;

/** Support contact details from the data of /api/v1/android/app_feature_status, kept in SP contact_details for the Contact Us sheet. */
public class ContactDetails {
    private String phone;
    private String email;
    private String whatsapp;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWhatsapp() {
        return whatsapp;
    }
}
