/*
 * Serializable header of a test: its name, id and time as strings, flags for per-section timing
 * and optional sections, and the SectionDetails that lists its sections.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;

public class ArrayItemOne implements Serializable {

    private String test_name;
    private String test_id;
    /**
     * Kept as text, so any arithmetic on the test time needs the caller to parse it first.
     */
    private String test_time;
    private boolean sec_timing;
    private boolean optional_sec;
    /**
     * Null until setSectionDetails is called, unlike the list inside SectionDetails, which starts
     * empty.
     */
    private SectionDetails sectionDetails;

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_time() {
        return test_time;
    }

    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }

    public boolean isSec_timing() {
        return sec_timing;
    }

    public void setSec_timing(boolean sec_timing) {
        this.sec_timing = sec_timing;
    }

    public boolean isOptional_sec() {
        return optional_sec;
    }

    public void setOptional_sec(boolean optional_sec) {
        this.optional_sec = optional_sec;
    }

    public SectionDetails getSectionDetails() {
        return sectionDetails;
    }

    public void setSectionDetails(SectionDetails sectionDetails) {
        this.sectionDetails = sectionDetails;
    }
}
