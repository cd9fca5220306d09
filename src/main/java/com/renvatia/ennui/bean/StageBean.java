/*
 * A serializable holder for four strings: a background image, a link, an mp link and a title. Each
 * is read and written only through plain getters and setters, with no checks.
 */
package com.renvatia.ennui.bean;

import java.io.Serializable;

/**
 * Serializable lets instances pass through Java serialization; every field is a String, which is
 * serializable itself.
 */
public class StageBean implements Serializable {
    private String bgImg;
    private String link;
    private String mpLink;
    private String title;

    public String getBgImg() {
        return bgImg;
    }

    public String getLink() {
        return link;
    }

    public String getMpLink() {
        return mpLink;
    }

    public String getTitle() {
        return title;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMpLink(String mpLink) {
        this.mpLink = mpLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
