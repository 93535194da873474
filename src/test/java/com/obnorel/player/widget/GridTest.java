/*
 * Tests the live grid three ways. parseModeType must lay out each supported mode so its cells tile
 * the screen exactly. BasicGLSurfaceView must map touches to cells, swap cells on a drag and keep
 * the selection through full screen. A lone Cell must hit-test against its own layout, or against
 * the whole screen when full screen. The touch helper builds each MotionEvent stamped with the
 * current uptime.
 */
package com.obnorel.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Layouts of the live grid, and selecting, dragging and enlarging its cells.
 */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Test
    public void everyModeTilesTheScreen() {
        // modes and counts are parallel: parseModeType must return counts[m] for modes[m], so mode
        // 17 fills 6 cells and mode 20 fills 13.
        int[] modes = { 1, 4, 9, 16, 17, 18, 19, 20 };
        int[] counts = { 1, 4, 9, 16, 6, 8, 7, 13 };
        for (int m = 0; m < modes.length; m++) {
            // Fresh cells for each mode, so a layout left by the previous mode cannot pass the
            // checks.
            Cell[] cells = new Cell[16];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new Cell(i, 0, 0, 0, 0, 720, 720);
            }
            assertEquals(counts[m], ModeType.parseModeType(modes[m], cells, 720, 720));
            int area = 0;
            for (int i = 0; i < counts[m]; i++) {
                Rect a = new Rect(cells[i].l, cells[i].t, cells[i].l + cells[i].width, cells[i].t + cells[i].height);
                // Each cell must lie inside the screen and overlap no earlier cell, and the areas
                // must sum to 720 * 720. Rect.intersects ignores rects that only share an edge, so
                // these checks together prove an exact tiling.
                assertTrue(new Rect(0, 0, 720, 720).contains(a));
                area += a.width() * a.height();
                for (int j = 0; j < i; j++) {
                    assertFalse("mode " + modes[m], Rect.intersects(a, new Rect(cells[j].l, cells[j].t,
                            cells[j].l + cells[j].width, cells[j].t + cells[j].height)));
                }
            }
            assertEquals(720 * 720, area);
        }
        // The array holds only nulls, so mode 5 must return 0 without dereferencing any cell.
        assertEquals(0, ModeType.parseModeType(5, new Cell[16], 720, 720));
    }

    private static void touch(BasicGLSurfaceView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchSelectsDragSwapsAndFullScreenKeepsTheSelection() {
        BasicGLSurfaceView view = new BasicGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setMode(16);
        view.initView(800, 800);
        // Reading mode 16 at 800 by 800 as a 4 by 4 grid of 200 px squares with index row * 4 +
        // column, (250, 50) lands on cell 1.
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        touch(view, MotionEvent.ACTION_UP, 250, 50);
        assertEquals(1, view.getCurSelected());

        // drag cell 1 onto the slot of cell 2: the two swap places
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 350, 50);
        touch(view, MotionEvent.ACTION_MOVE, 450, 50);
        touch(view, MotionEvent.ACTION_UP, 450, 50);
        touch(view, MotionEvent.ACTION_DOWN, 450, 50);
        touch(view, MotionEvent.ACTION_UP, 450, 50);
        assertEquals(1, view.getCurSelected());
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        touch(view, MotionEvent.ACTION_UP, 250, 50);
        assertEquals(2, view.getCurSelected());

        // While full screen, a touch at (650, 650) keeps cell 2 selected. Back in the grid, the
        // same point selects cell 15, in row 3, column 3.
        assertTrue(view.setFullScreen());
        touch(view, MotionEvent.ACTION_DOWN, 650, 650);
        touch(view, MotionEvent.ACTION_UP, 650, 650);
        assertEquals(2, view.getCurSelected());
        view.setNotFullScreen();
        touch(view, MotionEvent.ACTION_DOWN, 650, 650);
        touch(view, MotionEvent.ACTION_UP, 650, 650);
        assertEquals(15, view.getCurSelected());
    }

    @Test
    public void viewMadeWithOnlyAContextLaysOutItsCellsWhenSized() {
        BasicGLSurfaceView view = new BasicGLSurfaceView(RuntimeEnvironment.getApplication());
        // No initView here: the size passed to surfaceChanged alone must lay out the cells, and
        // the selection is checked after only a DOWN.
        view.surfaceChanged(view.getHolder(), 0, 800, 800);
        touch(view, MotionEvent.ACTION_DOWN, 250, 50);
        assertEquals(1, view.getCurSelected());
    }

    @Test
    public void cellHitTestFollowsItsLayoutAndFullScreen() {
        Cell cell = new Cell();
        cell.setLayout(0, 0, 100, 100);
        assertTrue(cell.isContain(50, 50));
        cell.setScreenSize(400, 400);
        // With a 400 by 400 screen and full screen on, (300, 300) hits even though the cell's own
        // layout is 100 by 100.
        cell.fullScreen(true);
        assertTrue(cell.isContain(300, 300));
        cell.fullScreen(false);
        assertFalse(cell.isContain(300, 300));
    }
}
