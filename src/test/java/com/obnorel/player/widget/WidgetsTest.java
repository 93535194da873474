/*
 * Exercises widgets under Robolectric: DisplayFrameLayout's grid modes, drag swap, snap-back and
 * double-tap full screen; the GLES version VideoView asks for; context-only constructors of
 * SwitchView and the GL views; SwitchView's drawable placement; and BounceListView's overscroll
 * limit and bounce-back. JUnit builds a new instance for each test, so each test gets its own
 * Activity. grid() fills mCells so assertions can follow a cell after the layout reorders its
 * children.
 */
package com.obnorel.player.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.view.*;
import android.widget.AbsListView;

import com.obnorel.player.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 28: the widgets the screens do not use. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /** The 16 DisplayViews in creation order (a touched cell is brought to the front). */
    private final View[] mCells = new View[16];

    private DisplayFrameLayout grid() {
        DisplayFrameLayout grid = new DisplayFrameLayout(mActivity, null);
        // Raw ints used as MeasureSpecs carry mode bits of 0, which is UNSPECIFIED, with sizes 400
        // and 402.
        grid.measure(400, 402);
        grid.layout(0, 0, 400, 402);
        for (int i = 0; i < 16; i++) {
            // Children are captured right after layout, before any touch reorders them.
            mCells[i] = grid.getChildAt(i);
        }
        return grid;
    }

    private static Rect frame(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private long visibleCells() {
        // Only VISIBLE counts; INVISIBLE and GONE cells are both left out.
        return Arrays.stream(mCells).filter(cell -> cell.getVisibility() == View.VISIBLE).count();
    }

    private static void touch(View v, int action, long t, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 100, 0));
    }

    private static void doubleTap(View v, long t) {
        for (long down : new long[] {t, t + 200}) {
            touch(v, MotionEvent.ACTION_DOWN, down, 100);
            touch(v, MotionEvent.ACTION_UP, down + 50, 100);
        }
    }

    @Test
    public void displayFrameLayout_gridModesDragSwapAndDoubleTapFullScreen() {
        DisplayFrameLayout grid = grid();
        assertEquals(16L, visibleCells());
        grid.setMode(1);
        assertEquals(1L, visibleCells());
        assertEquals(new Rect(0, 2, 398, 400), frame(mCells[0]));
        grid.setMode(9);
        assertEquals(9L, visibleCells());
        assertEquals(new Rect(133, 135, 264, 266), frame(mCells[4]));
        // 5 is not a mode here, and the nine cells of mode 9 stay visible.
        grid.setMode(5);
        assertEquals(9L, visibleCells());
        grid.setMode(4);
        assertEquals(4L, visibleCells());
        assertEquals(new Rect(200, 202, 398, 400), frame(mCells[3]));

        // The third argument is the event time and the fourth is x; y is always 100. So this drags
        // from (100, 100) in cell 0's slot to (300, 100) in cell 1's slot over 100 ms, and the two
        // cells swap frames.
        touch(grid, MotionEvent.ACTION_DOWN, 0, 100);
        for (int i = 1; i <= 4; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, 20 * i, 100 + 50 * i);
        }
        touch(grid, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(new Rect(200, 2, 398, 200), frame(mCells[0]));
        assertEquals(new Rect(0, 2, 198, 200), frame(mCells[1]));

        // (100, 100) now lies in cell 1's slot, so the double tap selects cell 1 and enlarges it
        // alone. A second double tap restores the four-cell layout.
        doubleTap(grid, 1000);
        assertEquals(1, grid.getCurSelected());
        assertEquals(new Rect(0, 2, 400, 402), frame(mCells[1]));
        assertEquals(1L, visibleCells());
        doubleTap(grid, 2000);
        assertEquals(new Rect(0, 2, 198, 200), frame(mCells[1]));
        assertEquals(4L, visibleCells());
    }

    @Test
    public void displayFrameLayout_dropLeftOfOrPastTheColumnsSnapsBack() {
        DisplayFrameLayout grid = grid();
        grid.setMode(4);
        // After both calls, every cell is expected back in its mode-4 frame, so neither drop swaps
        // anything.
        grid.switchView(48, 400, 2);
        grid.switchView(700, 200, 0);
        assertEquals(new Rect(0, 2, 198, 200), frame(mCells[0]));
        assertEquals(new Rect(200, 2, 398, 200), frame(mCells[1]));
        assertEquals(new Rect(0, 202, 198, 400), frame(mCells[2]));
        assertEquals(new Rect(200, 202, 398, 400), frame(mCells[3]));
    }

    @Test
    public void videoViewFromXmlAsksForGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // Casting null picks the constructor overload that takes an AttributeSet.
        VideoView view = new VideoView(mActivity, (android.util.AttributeSet) null);
        // The field has no getter, so ReflectionHelpers reads it through the class hierarchy.
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
    }

    @Test
    public void viewsMadeWithOnlyAContextDrawTouchAndRefuseEmptySnapshots() {
        SwitchView view = new SwitchView(mActivity);
        view.layout(0, 0, 215, 40);
        view.draw(new Canvas(Bitmap.createBitmap(215, 40, Bitmap.Config.ARGB_8888)));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        LocalGLSurfaceView local = new LocalGLSurfaceView(mActivity);
        assertTrue(local.onTouchEvent(down));
        assertNull(local.screenShots(null, null));
        RemoteGLSurfaceView remote = new RemoteGLSurfaceView(mActivity);
        assertTrue(remote.onTouchEvent(down));
        assertNull(remote.screenShots(null, null, 0));
        // Only the latest toast is compared, so the assertion can't tell which screenShots call
        // showed it.
        assertEquals(mActivity.getString(R.string.chn_empty_no_snapshot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchView_drawsFocusDrawableInTheFocusedHalf() {
        SwitchView view = new SwitchView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.focusDrawable, "@drawable/rec_logo")
                .addAttribute(R.attr.loseDrawable, "@drawable/live_normal").build());
        view.layout(0, 0, 215, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(215, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Bounds are checked after draw. With focus 0, the focus drawable covers 0 to 102 of the
        // 215 px width; setFocus(1) moves it to 107 to 209, and the lose drawable takes the left
        // slot.
        assertEquals(new Rect(0, 0, 102, 40), view.mFocusDrawable.getBounds());
        view.setFocus(1);
        view.draw(canvas);
        assertEquals(new Rect(107, 0, 209, 40), view.mFocusDrawable.getBounds());
        assertEquals(new Rect(0, 0, 102, 40), view.mLoseDrawable.getBounds());
    }

    @Test
    public void bounceListView_overscrollsAtMost80dpAndBouncesBackWhenIdle() {
        BounceListView list = new BounceListView(mActivity);
        // A one-element array lets the anonymous listener write the state. -1 matches no
        // SCROLL_STATE constant, so the last assertion proves the callback ran.
        int[] state = {-1};
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) {
                state[0] = s;
            }

            public void onScroll(AbsListView v, int first, int count, int total) {
            }
        });
        int max = (int) (80 * mActivity.getResources().getDisplayMetrics().density);
        // The maxOverScrollY argument is 0, yet scrollY must reach -max. BounceListView applies
        // its own 80 dp limit and clamps the -500 pull to it.
        list.overScrollBy(0, -500, 0, 0, 0, 0, 0, 0, true);
        assertEquals(-max, list.getScrollY());
        list.overScrollBy(0, 0, 0, list.getScrollY(), 0, 0, 0, 0, true);
        // Calling the registered listener with IDLE must both start the return to 0 and reach the
        // test's own listener, as state[0] then shows.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> list.getScrollY() == 0));
        assertEquals(AbsListView.OnScrollListener.SCROLL_STATE_IDLE, state[0]);
    }
}
