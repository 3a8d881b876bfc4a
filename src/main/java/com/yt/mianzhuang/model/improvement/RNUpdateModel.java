/*
 * Groups two boolean flags, a download URL string and an int named ok, each read and written
 * through a plain accessor pair. The flags start false, ok starts at 0 and the URL starts null.
 */
package com.yt.mianzhuang.model.improvement;

import java.io.Serializable;

public class RNUpdateModel implements Serializable {

    private boolean update;
    private boolean expired;
    private String downloadUrl;
    /**
     * This is an int rather than a boolean, so an unset value reads as 0.
     */
    private int ok;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

}
