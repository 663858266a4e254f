package com.jalladex.custom.application;

import java.util.List;

/**
 * Payload of a movie push: the movies to show and the show start time.
 */
public class PushInfo {
    /**
     * A list, since one push can name several movies.
     */
    public List<String> movie_id;
    public String start_time;
}
