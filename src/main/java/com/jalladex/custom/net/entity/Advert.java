package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A home screen advert.
 */
public class Advert {
    public String advert_img_url;
    // "1" opens the card centre; otherwise advert_url opens as a promotion
    public String jump_type;
    public String advert_url;
    /**
     * When the advert opens as a promotion, this is passed on as PromotionData.share.
     */
    public Share share;

    /** Share text of an advert page. */
    public static class Share implements Serializable {
        public String title;
        public String url;
    }
}
