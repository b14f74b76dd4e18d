/*
 * Wraps a map from language id string to section name. The map starts empty, and callers fill it
 * through the returned live map, as the parser does.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A section's name by language id ("1", "2", …). */
public class SectionName implements Serializable {

    private HashMap<String, String> sectionName = new HashMap<>();

    public Map<String, String> getSectionName() {
        return sectionName;
    }
}
