package com.jalladex.custom.net.entity;

/**
 * A movie poster.
 */
public class PosterData {
    /**
     * Not Serializable, so it cannot be put in an Intent as a Serializable extra.
     */
    public String original_poster_url;
}
