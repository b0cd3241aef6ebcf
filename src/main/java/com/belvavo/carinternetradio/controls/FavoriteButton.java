/*
 * A button whose text colour shows one of three states: red for playing, white for set and grey
 * for unset; every constructor starts it unset.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class FavoriteButton extends Button {
    public static int STATE_PLAYING  = 1;
    public static int STATE_SETTED   = 2;
    public static int STATE_UNSETTED = 0;

    public FavoriteButton(Context context) {
        super(context);
        setState(STATE_UNSETTED);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE_UNSETTED);
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setState(STATE_UNSETTED);
    }

    /**
     * Any value other than the three state constants leaves the colour unchanged but still
     * schedules a redraw; postInvalidate lets callers off the UI thread use it.
     */
    public void setState(int state) {
        if (state == STATE_PLAYING) {
            this.setTextColor(Color.parseColor("#FC000B"));
        }

        if (state == STATE_SETTED) {
            this.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (state == STATE_UNSETTED) {
            this.setTextColor(Color.parseColor("#808080"));
        }

        this.postInvalidate();
    }
}
