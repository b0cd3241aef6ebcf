/*
 * A title bar that inflates one layout holding left, center and right text views and sizes it to a
 * fraction of the screen height. The side views double as image buttons: setImageResource sets
 * their backgrounds and trades visibility between them so one side can hold space for the other.
 * Every setter looks views up in the inflated layout, which both constructors create by calling
 * init.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvavo.carinternetradio.Res;
import com.belvavo.freecir.R;

public class CustomTitle extends LinearLayout {
    /**
     * Position codes accepted by setText, setImageVisibleState and setImageResource; ITEM_CENTER
     * has an effect only in setText.
     */
    public static final int ITEM_LEFT    = 0;
    public static final int ITEM_RIGHT   = 1;
    public static final int ITEM_CENTER  = 2;

    public CustomTitle(Context context) {
        super(context);
        init(context);
    }

    /**
     * init must run first, because the setters below look up views in the inflated layout.
     */
    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // The TypedArray is read from Res.styleable and must be recycled once all values are
        // taken.
        TypedArray a = context.obtainStyledAttributes(attrs, Res.styleable.CustomTitle);

        // An absent text attribute yields null, which TextView shows as empty text.
        setText(ITEM_LEFT, a.getString(Res.styleable.CustomTitle_LeftText));
        setText(ITEM_RIGHT, a.getString(Res.styleable.CustomTitle_RightText));
        setText(ITEM_CENTER, a.getString(Res.styleable.CustomTitle_TitleText));

        // A missing image attribute yields -1, which setImageResource treats as no image, hiding
        // or collapsing that side.
        setImageResource(ITEM_LEFT, a.getResourceId(Res.styleable.CustomTitle_LeftImage, -1));
        setImageResource(ITEM_RIGHT, a.getResourceId(Res.styleable.CustomTitle_RightImage, -1));

        a.recycle();
    }

    private int getDisplayHeight() {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getHeight();
    }

    /**
     * The height is a share of the screen height.
     */
    private void init(Context context) {
        // Example: a 480-pixel-high screen gives 80 in landscape and 60 in portrait.
        int myHeight = 0;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            myHeight = getDisplayHeight() / 6;
        } else {
            myHeight = getDisplayHeight() / 8;
        }

        // Inflated without a parent and then added with explicit params, so the full width and
        // computed height come from layoutParams rather than the layout's own root.
        View v = li.inflate(R.layout.custom_title, null);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, myHeight);
        addView(v, layoutParams);
    }

    /**
     * The listener goes on the left text view, which carries the left image as its background; it
     * is made clickable and focusable first.
     */
    public void setOnLeftImageClickListener(OnClickListener listener) {
        View v = findViewById(R.id.left_text);

        v.setClickable(true);
        v.setFocusable(true);
        v.setOnClickListener(listener);
    }

    /**
     * Same as the left variant, applied to the right text view.
     */
    public void setOnRightImageClickListener(OnClickListener listener) {
        View v = findViewById(R.id.right_text);

        v.setClickable(true);
        v.setFocusable(true);
        v.setOnClickListener(listener);
    }

    /**
     * A location other than the three codes changes nothing.
     */
    public void setText(int textLocation, String textToSet) {
        if (textLocation == ITEM_LEFT) {
            TextView tv = (TextView)findViewById(R.id.left_text);
            tv.setText(textToSet);
        } else if (textLocation == ITEM_RIGHT) {
            TextView tv = (TextView)findViewById(R.id.right_text);
            tv.setText(textToSet);
        } else if (textLocation == ITEM_CENTER) {
            TextView tv = (TextView)findViewById(R.id.title_text);
            tv.setText(textToSet);
        }
    }

    public void setTitle(String textToSet) {
        TextView tv = (TextView)findViewById(R.id.title_text);
        tv.setText(textToSet);
    }

    public String getTitleText() {
        TextView tv = (TextView)findViewById(R.id.title_text);

        return tv.getText().toString();
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its space in the row; ITEM_CENTER is ignored.
     */
    public void setImageVisibleState(int location, boolean isVisible) {
        if (location == ITEM_LEFT) {
            if (isVisible) {
                findViewById(R.id.left_text).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.left_text).setVisibility(INVISIBLE);
            }
        } else if (location == ITEM_RIGHT) {
            if (isVisible) {
                findViewById(R.id.right_text).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.right_text).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A resource id above zero counts as an image; zero or negative clears that side, and the
     * other side's visibility decides whether clearing leaves a placeholder or removes both.
     */
    public void setImageResource(int imageLocation, int imageResourceToSet) {
        TextView left_text_view  = (TextView)findViewById(R.id.left_text);
        TextView right_text_view = (TextView)findViewById(R.id.right_text);

        if (imageLocation == ITEM_LEFT) {
            if (imageResourceToSet > 0) {
                left_text_view.setBackgroundResource(imageResourceToSet);
                left_text_view.setVisibility(VISIBLE);

                // If the right side shows nothing, it becomes an invisible copy with the same
                // background, reserving matching space opposite the left image.
                if (right_text_view.getVisibility() != VISIBLE) {
                    right_text_view.setVisibility(INVISIBLE);
                    right_text_view.setBackgroundResource(imageResourceToSet);
                }
            } else {
                // Example: clearing the left side while a right image shows makes the left
                // INVISIBLE so it still holds its space; with no right image both sides turn GONE.
                if (right_text_view.getVisibility() == VISIBLE) {
                    left_text_view.setVisibility(INVISIBLE);
                } else {
                    left_text_view.setVisibility(GONE);
                    right_text_view.setVisibility(GONE);
                }
            }
        }

        if (imageLocation == ITEM_RIGHT) {
            if (imageResourceToSet > 0) {
                right_text_view.setBackgroundResource(imageResourceToSet);
                right_text_view.setVisibility(VISIBLE);

                // keep the left slot as an invisible placeholder if it is not visible.
                if (left_text_view.getVisibility() != VISIBLE) {
                    left_text_view.setVisibility(INVISIBLE);
                    left_text_view.setBackgroundResource(imageResourceToSet);
                }
            } else {
                // Mirror of the left case: a visible left image keeps the right as an invisible
                // spacer, otherwise both sides collapse to GONE.
                if (left_text_view.getVisibility() == VISIBLE) {
                    right_text_view.setVisibility(INVISIBLE);
                } else {
                    left_text_view.setVisibility(GONE);
                    right_text_view.setVisibility(GONE);
                }
            }
        }

        invalidate();
    }
}
