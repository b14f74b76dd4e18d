package com.app.EdugorillaTest1.Helpers;

import com.app.EdugorillaTest1.Modals.InstructionModal.InstructionModal;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;

/** Hands a test (too large for an Intent) and its instructions from the instruction screen to the test screen. */
public enum ResultIPC {
    INSTANCE;

    private AllTestData largeData;
    private int sync;
    private InstructionModal instructionModal;

    /** Keeps the test and answers the code the test screen asks for it with. */
    public synchronized int setLargeData(AllTestData largeData) {
        this.largeData = largeData;
        return ++sync;
    }

    public synchronized AllTestData getLargeData(int request) {
        return request == sync ? largeData : null;
    }

    public InstructionModal getInstructionModal() {
        return instructionModal;
    }

    public void setInstructionModal(InstructionModal instructionModal) {
        this.instructionModal = instructionModal;
    }
}
