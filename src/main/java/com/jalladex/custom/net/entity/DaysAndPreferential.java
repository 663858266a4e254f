package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * One show date of a movie.
 */
public class DaysAndPreferential implements Serializable {
    // "yyyy-MM-dd"
    public String show_date;
    // discount mark of the day
    public String preferetial;
}
