package com.app.EdugorillaTest1.Helpers;

import com.app.EdugorillaTest1.Modals.ExamDataModal;
import com.app.EdugorillaTest1.Modals.InstructionModal.InstructionModal;

import io.paperdb.Paper;

/** Keeps paused tests (Paper): the test with its answers and time left, its instructions, and the exit record. */
public class ExamPauseHelper {

    private static final String PAUSED_EXAMS = "paused_exams";
    private static final String SCHEDULER = "paused_exam_scheduler";

    public void saveExam(ExamDataModal examDataModal, boolean overwrite) {
        if (overwrite || !Paper.book(PAUSED_EXAMS).contains(examDataModal.getId())) {
            Paper.book(PAUSED_EXAMS).write(examDataModal.getId(), examDataModal);
        }
    }

    public void deleteExam(String testId) {
        Paper.book(PAUSED_EXAMS).delete(testId);
        Paper.book(SCHEDULER).delete(testId);
    }

    public void setInstructionModal(InstructionModal instructionModal) {
        if (instructionModal != null) {
            Paper.book().write("instruction_modal", instructionModal);
        }
    }

    /** Records that a test was left paused: type ("1" = paused test) and {name, id, time ms, detail}. */
    public void Scheduler(String type, String[] data) {
        Paper.book(SCHEDULER).write(data[1], new String[]{type, data[0], data[1], data[2], data[3]});
    }
}
