package com.jalladex.custom.entity;

/**
 * One coupon of the coupon list.
 */
public class MyActivityCoupon {
    /**
     * Every field but isSelected is a String, so compare status codes as text, e.g.
     * "1".equals(status).
     */
    public String id;
    public String name;
    // face value in yuan
    public String value;
    public String desc;
    // "yyyy-MM-dd"
    public String start_date;
    public String end_date;
    // "1" usable, "2" used, "3" expired
    public String status;
    // toggled by a tap in the list
    public boolean isSelected;
}
