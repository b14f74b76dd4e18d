package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;

/** The quiz section's size (quizreport page 1 "sect_data"). */
public class QuizSectData implements Serializable {
    private float max_marks;
    private int q_count;

    public float getMax_marks() {
        return max_marks;
    }

    public int getQ_count() {
        return q_count;
    }
}
