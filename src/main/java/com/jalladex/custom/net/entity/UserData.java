package com.jalladex.custom.net.entity;

/**
 * The logged-in user.
 */
public class UserData {
    /**
     * Not Serializable, so it cannot be passed as a Serializable Intent extra.
     */
    public String id;
    public String mobile;
    // URL-encoded by the server
    public String nickname;
    public String head_img;
    public String points;
    public String member_level_name;
    // number of bound member cards
    public String card_num;
    public String session_id;
}
