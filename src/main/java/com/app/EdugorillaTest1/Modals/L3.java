package com.app.EdugorillaTest1.Modals;

import java.util.ArrayList;

/** One package (L3) of an exam: its name, the url of its groups (L4s) and, in My Tests, the groups themselves. */
public class L3 {

    private int id;
    private String name;
    private String url;
    private String bought_status;
    private ArrayList<L4> l4;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBought_status() {
        return bought_status;
    }

    public ArrayList<L4> getL4() {
        return l4;
    }
}
