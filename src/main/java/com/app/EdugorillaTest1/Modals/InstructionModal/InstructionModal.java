/*
 * Holds the instruction titles and lines keyed by language id.
 */
package com.app.EdugorillaTest1.Modals.InstructionModal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** /static/json/l5_instruction_lang_data.json: the general instructions by language id. */
public class InstructionModal implements Serializable {

    /**
     * Maps a language id to its title. It is null when the JSON has no titles.
     */
    private HashMap<String, String> title;
    /**
     * Maps a language id to its ordered instruction lines.
     */
    private HashMap<String, ArrayList<String>> instructions;

    public HashMap<String, String> getTitle() {
        return title;
    }

    public HashMap<String, ArrayList<String>> getInstructions() {
        return instructions;
    }
}
