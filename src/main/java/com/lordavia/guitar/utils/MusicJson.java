/*
 * Serializes a performance map with Gson and reads it back. The anonymous TypeToken subclass
 * carries the generic TreeMap<Long, List<NoteEvent>> type, which a plain Class cannot, so keys
 * parse as Long and list items as NoteEvent.
 */
package com.lordavia.guitar.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A performance as JSON: {"<key>":[{"fret":F,"string":S},...],...}, where the key is the time of
 * the notes in 25 ms units from the start.
 */
public class MusicJson {

    public static String toJson(Map<Long, List<NoteEvent>> events) {
        return new Gson().toJson(events);
    }

    /**
     * Returns a TreeMap, so the keys come out in time order.
     */
    public static Map<Long, List<NoteEvent>> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<TreeMap<Long, List<NoteEvent>>>() {}.getType());
    }
}
