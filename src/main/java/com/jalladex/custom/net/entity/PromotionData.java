package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A promotion page to open.
 */
public class PromotionData implements Serializable {
    public String promotion_url;
    // 3 pop-up advert, 4 home advert
    public int type;
    /**
     * Advert.Share is Serializable, so this field keeps PromotionData serializable.
     */
    public Advert.Share share;
}
