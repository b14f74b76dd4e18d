package com.app.EdugorillaTest1.Modals.TestModals;

/**
 * How many of the exam's tests (or quizzes) the user has attempted, out of how many there are.
 */
public class TestPercentageModel {

    private int attempted;
    private int total;

    public TestPercentageModel(int attempted, int total) {
        this.attempted = attempted;
        this.total = total;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getTotal() {
        return total;
    }

    public int getPercentage() {
        return total == 0 ? 0 : attempted * 100 / total;
    }

    @Override
    public String toString() {
        return attempted + "/" + total;
    }
}
