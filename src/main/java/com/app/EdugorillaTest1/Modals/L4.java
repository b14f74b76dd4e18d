/*
 * Holds a named group of tests with an expand flag for display. The flag is excluded from
 * serialization.
 */
package com.app.EdugorillaTest1.Modals;

import java.util.ArrayList;

/** A group (L4) of tests; each L5 row is the positional list of one test. */
public class L4 {

    private String name;
    private ArrayList<ArrayList<String>> l5;
    /**
     * Because it is transient, this flag is never serialized and is false after loading.
     */
    private transient boolean expand;

    public L4() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ArrayList<String>> getL5() {
        return l5;
    }

    public void setL5(ArrayList<ArrayList<String>> l5) {
        this.l5 = l5;
    }

    public boolean getExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public L4 getDeepCopy() {
        L4 copy = new L4();
        copy.setName(name);
        // The outer list is new but the rows are shared. Removing a row from the copy leaves the
        // original alone, while edits inside a row show in both.
        copy.setL5(new ArrayList<>(l5));
        copy.setExpand(expand);
        return copy;
    }

    public void deleteL5ByIdx(int idx) {
        // Removes by int index and shifts later rows down by one.
        l5.remove(idx);
    }
}
