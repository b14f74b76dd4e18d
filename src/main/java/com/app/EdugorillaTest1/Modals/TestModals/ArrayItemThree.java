package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The language ids the test is given in. */
public class ArrayItemThree implements Serializable {

    private ArrayList<String> arrayItemThreeList = new ArrayList<>();

    public List<String> getArrayItemThreeList() {
        return arrayItemThreeList;
    }
}
