/*
 * Draws a row of selectable slots (two here), showing the focus drawable in the selected slot and
 * the lose drawable in all the others. onLayout splits the width into equal slots separated by a
 * margin, and setFocus picks the slot and triggers a redraw. Both drawables come from the
 * ImageButton styleable attributes.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obnorel.player.R;

public class SwitchView extends View {
    private String TAG = "SwitchView";
    private final int MARGIN_LEFT = 5;
    /**
     * The length of this array sets the number of slots; mBount is sized from it.
     */
    private boolean[] mIcon = new boolean[2];
    private Rect[] mBount = new Rect[mIcon.length];;
    private int mWidth, mHeight;
    Drawable mFocusDrawable;
    Drawable mLoseDrawable;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray param = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
        // The focused and unfocused drawables are both required here; a view made with the context
        // alone has neither and draws nothing.
        mFocusDrawable = context.getResources().getDrawable(
                param.getResourceId(R.styleable.ImageButton_focusDrawable, 0));
        mLoseDrawable = context.getResources().getDrawable(
                param.getResourceId(R.styleable.ImageButton_loseDrawable, 0));
        param.recycle();
        // Starts with the first slot selected. The bounds stay null until onLayout runs.
        setFocus(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, with a width of 210, two slots and a margin of 5, each slot is
        // (210-10)/2=100 wide. The slots span 0..100 and 105..205, leaving 5 pixels on the right.
        mWidth = (right - left - mIcon.length * MARGIN_LEFT) / mIcon.length;
        mHeight = bottom - top;
        for (int i = 0; i < mIcon.length; i++) {
            mBount[i] = new Rect((mWidth + MARGIN_LEFT) * i, 0, (mWidth + MARGIN_LEFT) * i + mWidth, mHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusDrawable == null || mLoseDrawable == null) {
            return;
        }
        // Relies on onLayout having filled mBount before the first draw.
        for (int i = 0; i < mIcon.length; i++) {
            if (mIcon[i]) {
                mFocusDrawable.setBounds(mBount[i]);
                mFocusDrawable.draw(canvas);
            } else {
                mLoseDrawable.setBounds(mBount[i]);
                mLoseDrawable.draw(canvas);
            }
        }
    }

    /**
     * pos must be a valid slot index (0 or 1), otherwise the array access throws. Afterwards
     * exactly one entry is true.
     */
    public void setFocus(int pos) {
        mIcon[pos] = true;
        for (int i = 0; i < mIcon.length; i++) {
            if (pos == i) {
                continue;
            }
            mIcon[i] = false;
        }
        invalidate();
    }
}
