/*
 * Bundles one parsed test so it can travel between screens: the header with its sections, the
 * language id list, the optional calculator flag object, the blank answer sheet and a language map
 * that is filled later. It is both Serializable and Parcelable. The Parcelable side writes the
 * whole object as one Serializable value, so every field type must itself be serializable for
 * parceling to succeed.
 */
package com.app.EdugorillaTest1.Modals.TestModals;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.EdugorillaTest1.Modals.Answers.Answers;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * One test as served by testget: item one (test and its sections), item three (language ids), item four
 * (options), the fresh answer sheet, and the language names the instruction screen adds.
 * Parcelable through its own serialized form.
 */
public class AllTestData implements Serializable, Parcelable {

    private ArrayItemOne arrayItemOne;
    private ArrayItemThree arrayItemThree;
    /**
     * Null when the server array has no fourth item, because AllTestDataParser sets it only when
     * that item is present.
     */
    private ArrayItemFour arrayItemFour;
    private Answers answers;
    /**
     * Keyed by integer language id, so a TreeMap iterates in ascending id order. AllTestDataParser
     * never sets it, so it stays null until a caller does.
     */
    private TreeMap<Integer, LanguageModalFull> languageModalFullTreeMap;

    public AllTestData() {
    }

    public ArrayItemOne getArrayItemOne() {
        return arrayItemOne;
    }

    public void setArrayItemOne(ArrayItemOne arrayItemOne) {
        this.arrayItemOne = arrayItemOne;
    }

    public ArrayItemThree getArrayItemThree() {
        return arrayItemThree;
    }

    public void setArrayItemThree(ArrayItemThree arrayItemThree) {
        this.arrayItemThree = arrayItemThree;
    }

    public ArrayItemFour getArrayItemFour() {
        return arrayItemFour;
    }

    public void setArrayItemFour(ArrayItemFour arrayItemFour) {
        this.arrayItemFour = arrayItemFour;
    }

    public Answers getAnswers() {
        return answers;
    }

    public void setAnswers(Answers answers) {
        this.answers = answers;
    }

    public TreeMap<Integer, LanguageModalFull> getLanguageModalFullTreeMap() {
        return languageModalFullTreeMap;
    }

    public void setLanguageModalFullTreeMap(TreeMap<Integer, LanguageModalFull> languageModalFullTreeMap) {
        this.languageModalFullTreeMap = languageModalFullTreeMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entire object graph through Java serialization. describeContents returns 0
        // because no file descriptors are carried.
        dest.writeSerializable(this);
    }

    public static final Creator<AllTestData> CREATOR = new Creator<AllTestData>() {
        @Override
        public AllTestData createFromParcel(Parcel in) {
            // Reads back the single Serializable that writeToParcel wrote. Deserialization builds
            // a new object, so the receiver gets a copy rather than the sender's instance.
            return (AllTestData) in.readSerializable();
        }

        @Override
        public AllTestData[] newArray(int size) {
            return new AllTestData[size];
        }
    };
}
