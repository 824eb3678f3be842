package com.lordavia.guitar;

/**
 * One chord: capo[i] is the fret of string i (0 = high E ... 5 = low E), 0 open, -1 muted;
 * fingers[i] is the finger on that string (0 for open or muted).
 */
public class Chords {
    private int[] capo;
    private int[] fingers;
    private String name;

    public Chords() {
    }

    public Chords(int[] capo, int[] fingers, String name) {
        this.capo = capo;
        this.fingers = fingers;
        this.name = name;
    }

    public int[] getCapo() {
        return capo;
    }

    public void setCapo(int[] capo) {
        this.capo = capo;
    }

    public int[] getFingers() {
        return fingers;
    }

    public void setFingers(int[] fingers) {
        this.fingers = fingers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
