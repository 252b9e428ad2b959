package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

/**
 * selected is the tick in the form, kept on the phone only: transient, so it is never serialized.
 */
public class Mahasiswa implements Serializable {

    public String nim;

    public String nama;

    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
