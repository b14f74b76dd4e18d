/*
 * Holds the profile card for display: name, contacts, id, address, courses of interest and image.
 * It has getters only.
 */
package com.app.EdugorillaTest1.Modals;

import java.io.Serializable;
import java.util.ArrayList;

/** The logged-in user's profile card (data of /api/v2/mytests/profilecard). */
public class ProfileCardModal implements Serializable {
    private String name;
    private String email;
    private String phoneNo;
    /**
     * This is an Integer, so it can be null when the id is absent.
     */
    private Integer userId;
    private String address;
    /**
     * Starts as an empty list rather than null, so callers can iterate without a null check unless
     * the parser sets it to null.
     */
    private ArrayList<String> coi = new ArrayList<>();
    private String profileImage;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getAddress() {
        return address;
    }

    public ArrayList<String> getCoi() {
        return coi;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
