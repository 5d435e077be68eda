/*
 * Holds an entry's id, its title and a flag for multiple-choice type; the constructor sets all
 * three, and nothing changes them afterwards.
 */
package com.valdenia.kalajadutonainbengali;

public class NotesMcq {

    private int id;
    private String title;
    private boolean isMCQType;

    public NotesMcq(int id, String title, boolean isMCQType) {
        this.id = id;
        this.title = title;
        this.isMCQType = isMCQType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMCQType() {
        return isMCQType;
    }
}
