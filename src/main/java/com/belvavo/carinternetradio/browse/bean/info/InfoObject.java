/*
 * Contract for the details object a RadioInfo delegates to: refresh from the network with a
 * default or given cache lifetime, give neighbouring guide ids, and read or replace the
 * now-playing text.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.constant.ObjectType;

import java.io.Serializable;

public interface InfoObject extends Serializable
{
    //update with basic timeout
    public void update(Context context);

    //update with specified timeout
    public void update(Context context, long ttl);

    public String prev();

    public String next();

    public String getLogo();

    public ObjectType getInfoType();

    public String getUrl();

    public String getCompositionInfo();

    public boolean setCompositionInfo(String compositionInfo);
}
