/*
 * Holds one inflated favorites row that floats over the list during a drag. startDrag labels and
 * shows it, setDragPos moves it by changing yPos, and onLayout measures the row and places it at
 * yPos; stopDrag hides the row and the layer again. Both start invisible, so nothing shows until
 * startDrag runs.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvavo.freecir.R;

/**
 * This viewgroup draws a draggable control over the favorites button views
 *
 */
public class FavoritesDragLayer extends ViewGroup {
    private View mChild;
    /**
     * Top offset of the dragged row inside this layer, written by setDragPos and read by onLayout.
     */
    int yPos;

    public FavoritesDragLayer(Context context) {
        super(context);
        init(context);
    }

    public FavoritesDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavoritesDragLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mChild = inflater.inflate(R.layout.favorites_item, null);

        // The number button is shown but blanked, so the floating row displays only its label.
        Button num = (Button)mChild.findViewById(R.id.favorite_item_number);

        num.setVisibility(View.VISIBLE);
        num.setText("");

        mChild.setVisibility(View.INVISIBLE);

        // ARGB colour with alpha 0x7f, so rows beneath stay partly visible.
        mChild.setBackgroundColor(0x7f7f7f7f);
        addView(mChild);
        setVisibility(View.INVISIBLE);
    }

    public void startDrag(String label, int start_y) {
        TextView tv = (TextView)mChild.findViewById(R.id.favorite_item_text);

        tv.setText(label);
        // Relayout is requested because the new label can change the row's measured size.
        mChild.requestLayout();
        setDragPos(start_y);
        mChild.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void stopDrag() {
        mChild.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Clamps so the row stays inside the layer. Layout is requested only when the position changes.
     */
    public void setDragPos(int y) {
        // Example: with h 400 and a 60-pixel row, y 380 clamps to 340 and y -5 to 0. Before the
        // row's first layout its height reads 0, so only the layer's bottom edge bounds y.
        final int childHeight = mChild.getHeight();
        final int h = getHeight();
        final int old_y = yPos;

        if (y < 0) {
            yPos = 0;
        } else if (y + childHeight > h) {
            yPos = h - childHeight;
        } else {
            yPos = y;
        }

        if (old_y != yPos) {
            this.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mChild != null) {
            LayoutParams layoutParams = mChild.getLayoutParams();
            // AT_MOST lets the row measure narrower than the layer, but it is then laid out at the
            // full width r - l.
            int width_spec  = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.AT_MOST);
            // A wrap_content row (height -2) is measured unbounded; as EXACTLY it would be huge.
            int height_spec = layoutParams.height < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);

            mChild.measure(width_spec, height_spec);

            final int h = mChild.getMeasuredHeight();

            // the child's position is relative to this layer
            mChild.layout(0, yPos, r - l, yPos + h);
        }
    }

    /**
     * Reads 0 until the row has been laid out once.
     */
    public int getChildHeight() {
        return mChild.getHeight();
    }
}
