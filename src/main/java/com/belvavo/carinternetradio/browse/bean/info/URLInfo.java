/*
 * Wraps a fixed stream URL as an info object that needs no remote lookup, so both update methods
 * do nothing and there are no neighbours or logo. Its composition info starts as the URL and can
 * be replaced with other text.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.constant.ObjectType;

public class URLInfo implements InfoObject {

    private static final long serialVersionUID = 4646621653353114723L;
    /**
     * Starts as the URL itself and changes only through setCompositionInfo.
     */
    private String mCompositionInfo;
    private final String mUrl;

    public URLInfo(String url) {
        mUrl = url;
        mCompositionInfo = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void update(Context context) {
        // Nothing to do here
    }

    @Override
    public void update(Context context, long ttl) {
        // Nothing to do here
    }

    @Override
    public String next() {
        return null;
    }

    @Override
    public String prev() {
        return null;
    }

    @Override
    public String getCompositionInfo() {
        return mCompositionInfo;
    }

    @Override
    public boolean setCompositionInfo(String strCompositionInfo) {
        // Only non-empty text that differs from the current value when case is ignored replaces
        // it; for example, current "Song" and new "SONG" returns false and keeps "Song".
        if (strCompositionInfo != null && strCompositionInfo.length() > 0
            && !strCompositionInfo.equalsIgnoreCase(mCompositionInfo)) {
            mCompositionInfo = strCompositionInfo;
            return true;
        }
        return false;
    }

    @Override
    public String getLogo() {
        return null;
    }

    @Override
    public ObjectType getInfoType() {
        return ObjectType.URLSOURCE;
    }
}
