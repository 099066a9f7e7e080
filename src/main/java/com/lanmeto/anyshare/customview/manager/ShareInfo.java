package com.lanmeto.anyshare.customview.manager;

/**
 * What a share target sends for one link: its address, the shared document's name and size, the
 * card title and image, and the link's end time (microseconds, as the server gives it).
 */
public class ShareInfo {
    private String imageUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareName;
    private long endtime;
    private long size;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    /** -1 for a folder, as ANObjectItem.size. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
