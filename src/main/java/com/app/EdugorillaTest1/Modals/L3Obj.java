package com.app.EdugorillaTest1.Modals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An exam's packages (key "l3") and quizzes (key "quizes"); also one package's progress card (name, url). */
public class L3Obj {

    private String name;
    private String url;
    private List<L3> l3;
    @SerializedName("quizes")
    private List<QuizList> quizLists;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<L3> getL3() {
        return l3;
    }

    public List<QuizList> getQuizLists() {
        return quizLists;
    }
}
