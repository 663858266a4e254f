package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A movie of a cinema with its show dates and shows.
 */
public class PlayInfo implements Serializable {
    /**
     * Serializing this also serializes DaysAndPreferential and ShowInfo, so both must stay
     * Serializable.
     */
    public String movie_id;
    public String movie_name;
    public String movie_img_url;
    public String movie_desc;
    // minutes
    public String duration;
    public String genre;
    /**
     * The List and Map put here must be serializable at runtime too.
     */
    public List<DaysAndPreferential> days;
    // shows keyed by show date ("yyyy-MM-dd"); a date without shows has no entry
    public Map<String, List<ShowInfo>> shows;
}
