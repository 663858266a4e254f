package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.CinemaData;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * A city of the city list with its cinemas.
 */
public class City implements Serializable {
    public String id;
    public String name;
    // pinyin of the name, e.g. "beijing"
    public String pinyin;
    public List<CinemaData> cinemas;

    /** The upper-case first letter of the pinyin: the city's section in the city list. */
    public String getSortLetters() {
        // pinyin must be non-null and non-empty. Locale.US keeps upper-casing independent of the
        // device language, so "beijing" gives "B".
        return pinyin.substring(0, 1).toUpperCase(Locale.US);
    }
}
