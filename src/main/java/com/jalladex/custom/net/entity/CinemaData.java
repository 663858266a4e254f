package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A cinema; also the saved current cinema.
 */
public class CinemaData implements Serializable {
    /**
     * CinemaListActivity returns the whole cinema, not just this id, as the "CINEMA_ID" extra.
     */
    public String id;
    public String name;
    public String address;
    // one or more numbers separated by commas
    public String tel;
    public String notice;
    // online sale closes this many minutes before a show
    public String can_sell_minutes;
    public String is_app_aes_encrypt;
    /**
     * DiscountsNotice must stay Serializable, or serializing the cinema throws.
     */
    public DiscountsNotice discounts_notice;

    /** Discount notice: a title and the page it links to. */
    public static class DiscountsNotice implements Serializable {
        public String discounts_notice_url;
        public String discounts_notice_title;
    }
}
