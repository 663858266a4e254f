package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * One show of a movie.
 */
public class ShowInfo implements Serializable {
    /**
     * Every field is a String, so the whole show serializes, e.g. into an Intent extra.
     */
    public String id;
    // "HH:mm"
    public String start_time;
    public String end_time;
    public String language;
    public String media;
    public String hall_name;
    public String nonmember_price;
    // set by the home screen when a show is picked
    public String show_date;
    public String taday;
    public String start_date;
    public String movie_name;
    public String movie_id;
    public String movie_img_url;
}
