/*
 * Plain value holding a fret value and a string number, built directly or from a string view;
 * MusicJson reads and writes its two fields by name.
 */
package com.lordavia.guitar.utils;

import com.lordavia.guitar.WaveView;

/**
 * One recorded note: the fret value passed to the player (an index into the fret ids 0..119,
 * 121..124 for a flap, -2 for the string's own id) and the string number 0..5.
 */
public class NoteEvent {
    private int fret;
    private int string;

    /**
     * The string number comes from the view's id name: "stn1" is string 0, "stn6" string 5.
     */
    public NoteEvent(int fret, WaveView view) {
        // "stn3" gives 2; an id name that is not "stn" followed by digits makes parseInt throw.
        this(fret, Integer.parseInt(view.getResources().getResourceEntryName(view.getId()).substring(3)) - 1);
    }

    public NoteEvent(int fret, int string) {
        this.fret = fret;
        this.string = string;
    }

    public int getFret() {
        return fret;
    }

    public int getString() {
        return string;
    }
}
