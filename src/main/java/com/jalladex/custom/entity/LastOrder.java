package com.jalladex.custom.entity;

/**
 * The user's last ticket order, offered on the home screen.
 */
public class LastOrder {
    public String order_num;
    public String movie_name;
    public String cinema_name;
    public String hall_name;
    // show time as text, e.g. "19:30"
    public String show_time;
    public String seat_info;
    public String ticket_code;
    /**
     * A yes/no flag held as text rather than a boolean, so compare it as a string.
     */
    public String is_show_qrcode;
}
