/*
 * One grid tile: a frame around a VideoView that renders video with GL, drawing a 2 px border
 * whose color shows selection. mFrame stores the tile's slot rectangle, and setLayout and move
 * update it and lay the view out there. setFullScreen lays out elsewhere without touching mFrame,
 * so exitFullScreen and the end of animMoveLayout can snap back. onLayout keeps the GL view inset
 * inside the border.
 */
package com.obnorel.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class DisplayView extends FrameLayout {

    private static final float BORDER_WIDTH = 2;

    private static final int SELECTED_COLOR = 0xFF07FFF0;

    private static final int UNSELECTED_COLOR = 0xFF343E43;

    public Rect mFrame = new Rect();

    private boolean mIsSelected = false;

    private boolean mIsDrawBorder = true;

    private int mIndex = 0;

    private int mLeft, mTop, mCudeWidth = 320, mCudeHeight = 320;

    private static String TAG = "DisplayView";

    public VideoView mGLView;
    
    public DisplayView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * The index goes both to the VideoView constructor and to its mIndex field; the transparent
     * background lets the parent's black show around the video.
     */
    public DisplayView(Context context, int index) {
        super(context);
        mGLView = new VideoView(context, index);
        setBackgroundColor(0x00000000);
        addView(mGLView);
        mGLView.mIndex = index;
    }

    public void screenShots() {
        mGLView.screenShots();
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        this.invalidate();
    }

    public void setDrawBorder(boolean drawBorder) {
        mIsDrawBorder = drawBorder;
        this.invalidate();
    }

    /**
     * The four lines run 1 px inside each edge so the 2 px stroke stays within the view.
     */
    protected void onDraw(Canvas canvas) {
        if (mIsDrawBorder) {
            Paint paint = new Paint();
            if (mIsSelected) {
                paint.setColor(SELECTED_COLOR);
            } else {
                paint.setColor(UNSELECTED_COLOR);
            }
            paint.setStrokeWidth(BORDER_WIDTH);
            float startX, startY, endX, endY;
            startX = startY = 1; // left top
            endX = getWidth() - 1; // right bottom
            endY = getHeight() - 1;
            float[] line1 = new float[] {
                startX, startY, endX, startY
            };
            float[] line2 = new float[] {
                    endX, startY, endX, endY
            };
            float[] line3 = new float[] {
                    endX, endY, startX, endY
            };
            float[] line4 = new float[] {
                    startX, endY, startX, startY
            };
            canvas.drawLines(line1, paint);
            canvas.drawLines(line2, paint);
            canvas.drawLines(line3, paint);
            canvas.drawLines(line4, paint);
        }
    }

    public void setLayout(int l, int t, int r, int b) {
        mFrame.set(l, t, r, b);
        this.layout(l, t, r, b);
    }

    /**
     * mFrame is left unchanged here, so exitFullScreen can restore the grid rectangle.
     */
    public void setFullScreen(int l, int t, int r, int b) {
        this.layout(l, t, r, b);
    }

    public void exitFullScreen() {
        this.layout(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
    }

    public void refresh() {
        mGLView.requestRender();
    }

    /**
     * Animates by the offset from the current position to mLeft, mTop and, when the width differs
     * from mCudeWidth, also scales by mCudeWidth / width, e.g. 0.5 for a 640 px wide tile; when
     * the animation ends the view is laid out at mFrame again.
     */
    public void animMoveLayout() {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(400);
        animationSet.setFillAfter(true);

        Animation anima = null;
        float scale = 1.0f * mCudeWidth / getWidth();
        int moveX = mLeft - getLeft();
        int moveY = mTop - getTop();

        // With no scale change only the translation itself is started, not the set holding it.
        if (scale != 1.0f) {
            ScaleAnimation scaleanimation = new ScaleAnimation(1, scale, 1,
                    scale, -1,
                    0, Animation.ABSOLUTE, 0);
            scaleanimation.setDuration(200);
            animationSet.addAnimation(scaleanimation);

            TranslateAnimation translateanimation = new TranslateAnimation(
                    0, moveX, 0, moveY);
            translateanimation.setDuration(200);
            translateanimation.setFillAfter(true);
            animationSet.addAnimation(translateanimation);
            anima = animationSet;
        } else {

            TranslateAnimation translateanimation = new TranslateAnimation(
                    0, moveX, 0, moveY);
            translateanimation.setDuration(200);
            translateanimation.setFillAfter(true);
            animationSet.addAnimation(translateanimation);
            anima = translateanimation;
        }
        this.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the fill-after animation before layout keeps its transform from being
                // applied on top of the new position.
                DisplayView.this.clearAnimation();
                Log.v(TAG, "onAnimationEnd l:" + mLeft + " t:" + mTop + " w:"
                        + mCudeWidth + " h:" + mCudeHeight);

                DisplayView.this.layout(mFrame.left, mFrame.top,
                        mFrame.right, mFrame.bottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
    }

    /**
     * Offsetting mFrame itself accumulates the drag in the stored rectangle; switchView later
     * replaces it with a slot rectangle through setLayout.
     */
    public void move(int distanceX, int distanceY) {
        mFrame.offset(distanceX, distanceY);
        this.layout(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
    }
    
	/**
	 * The GL view is inset 2 px on left and right and 5 px on top and bottom, and a redraw is
	 * requested because its size may have changed.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int startX, startY, endX, endY;
		startX = 2;
		startY = 5;
		endX = getWidth() - startX;
		endY = getHeight() - startY;
		mGLView.layout(startX, startY, endX, endY);
		
		mGLView.requestRender();
	}
}
