package com.app.EdugorillaTest1.Modals;

/** One cell of the question palette: the question's status, whether it is shown now, its number. */
public class QuestionGridModal {

    /**
     * type starts at 0 and currentQuestion at false until set. text holds the question number as a
     * string.
     */
    private int type;
    private boolean currentQuestion;
    private String text;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(boolean currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
