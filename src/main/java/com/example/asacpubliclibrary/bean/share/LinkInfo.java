/*
 * Serializable bean for a link: an open flag, the link text, an end time and an integer
 * permission, reached through plain getters and setters with no validation or conversion. Values
 * stay false, null and zero until set.
 */
package com.example.asacpubliclibrary.bean.share;

import java.io.Serializable;

public class LinkInfo implements Serializable {

    private boolean isOpen;
    private String link;
    private long endtime;
    private int perm;

    public boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getEndtime() {
        return this.endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public int getPerm() {
        return this.perm;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }
}
