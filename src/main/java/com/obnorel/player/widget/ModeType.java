/*
 * Lays out video cells on a screen of w by h pixels, either as an equal square grid (1, 4, 9 or 16
 * cells) or as an uneven split described by one of the TYPE_0x tables. parseModeType maps a mode
 * constant to a layout routine and returns how many cells it enabled, shown and placed, or 0 for
 * an unknown mode. setCellPos uses the same mode mapping to re-place a single cell by its index.
 * setCell turns grid units into pixel rectangles for the table layouts.
 */
package com.obnorel.player.widget;

import android.util.Log;

public class ModeType {
    public static final int MODE_TYPE_1 = 1;
    public static final int MODE_TYPE_4 = 4;
    public static final int MODE_TYPE_9 = 9;
    public static final int MODE_TYPE_16 = 16;

    public static final int MODE_TYPE_0x1 = MODE_TYPE_16 + 1;
    public static final int MODE_TYPE_0x2 = MODE_TYPE_16 + 2;
    public static final int MODE_TYPE_0x3 = MODE_TYPE_16 + 3;
    public static final int MODE_TYPE_0x4 = MODE_TYPE_16 + 4;

    public static final int[] TYPE_1 = { 1 };
    public static final int[] TYPE_4 = { 4 };
    public static final int[] TYPE_9 = { 9 };
    public static final int[] TYPE_16 = { 16 };

    // First entry is the grid size, then groups of x, y, offX, offY per cell
    public static final int[] TYPE_0x1 = { 3, 0, 0, 2, 2, 2, 0, 3, 1, 2, 1, 3, 2, 0, 2, 1, 3, 1, 2, 2, 3, 2, 2, 3, 3 };

    public static final int[] TYPE_0x2 = { 4, 0, 0, 3, 3, 3, 0, 4, 1, 3, 1, 4, 2, 3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2,
            3, 3, 4, 3, 3, 4, 4 };

    public static final int[] TYPE_0x3 = { 4, 0, 0, 2, 2, 2, 0, 4, 2, 0, 2, 2, 4, 2, 2, 3, 3, 3, 2, 4, 3, 2, 3, 3, 4, 3,
            3, 4, 4 };
    public static final int[] TYPE_0x4 = { 4, 0, 0, 1, 1, 1, 0, 2, 1, 2, 0, 3, 1, 3, 0, 4, 1, 0, 1, 1, 2, 1, 1, 3, 3, 3,
            1, 4, 2, 0, 2, 1, 3, 3, 2, 4, 3, 0, 3, 1, 4, 1, 3, 2, 4, 2, 3, 3, 4, 3, 3, 4, 4 };

    private static final String TAG = "ModeType";

    public static int parseModeType(int modetype, Cell[] cell, int w, int h) {
        int modeCount = 0;
        switch (modetype) {
        case MODE_TYPE_1:
            modeCount = parseRect(1, cell, w, h);
            break;
        case MODE_TYPE_4:
            modeCount = parseRect(2, cell, w, h);
            break;
        case MODE_TYPE_9:
            modeCount = parseRect(3, cell, w, h);
            break;
        case MODE_TYPE_16:
            modeCount = parseRect(4, cell, w, h);
            break;
        case MODE_TYPE_0x1:
            modeCount = parseNoRect(TYPE_0x1, cell, w, h);
            break;
        case MODE_TYPE_0x2:
            modeCount = parseNoRect(TYPE_0x2, cell, w, h);
            break;
        case MODE_TYPE_0x3:
            modeCount = parseNoRect(TYPE_0x3, cell, w, h);
            break;
        case MODE_TYPE_0x4:
            modeCount = parseNoRect(TYPE_0x4, cell, w, h);
            break;
        }
        return modeCount;
    }

    /**
     * Walks the table four values at a time, giving cell n the nth group, so cell must have at
     * least as many entries as the table has groups. Cell sizes use integer division: w=1000 on a
     * grid of 3 gives 333-pixel units, leaving the last pixel column unused. Returns the number of
     * groups placed.
     */
    public static int parseNoRect(int[] type, Cell[] cell, int w, int h) {
        int n = 0;
        int i = 1;
        int cudeW = w / type[0];
        int cudeH = h / type[0];
        while (i < type.length) {
            cell[n].setEnable(true);
            cell[n].show();
            int x = type[i++];
            int y = type[i++];
            int offX = type[i++];
            int offY = type[i++];
            setCell(cell[n], n, x, y, offX, offY, cudeW, cudeH);
            n++;
        }
        return n;
    }

    /**
     * Converts grid units to pixels. For example, the group 2,0,3,1 with 300x200 units gives
     * rectX=600, rectY=0, rectW=(3-2)*300=300 and rectH=(1-0)*200=200.
     */
    public static void setCell(Cell cell, int n, int x, int y, int offX, int offY, int w, int h) {
        int rectW = (offX - x) * w;
        int rectH = (offY - y) * h;
        int rectX = x * w;
        int rectY = y * h;
        Log.v(TAG, "index:" + n + " x:" + x + " y:" + y + " offX:" + offX + " offY:" + offY + " cudeW:" + w
                + " cudeH:" + h + "rectX:" + rectX + " rectY:" + rectY + " rectW:" + rectW + " rectH:" + rectH);
        cell.setLayout(n, rectX, rectY, rectW, rectH);
    }

    /**
     * Unlike parseNoRect, the unit size comes from the cell's own mScreenWidth and mScreenHeight
     * fields. If index is beyond the last group, the loop ends and the cell keeps its old layout.
     */
    public static void moveToIndexNoRect(int[] type, int index, Cell cell) {
        int n = 0;
        int i = 1;
        int w = cell.mScreenWidth / type[0];
        int h = cell.mScreenHeight / type[0];
        while (i < type.length) {
            int x = type[i++];
            int y = type[i++];
            int offX = type[i++];
            int offY = type[i++];
            if (n == index) {
                setCell(cell, n, x, y, offX, offY, w, h);
                break;
            }
            n++;
        }
    }

    /**
     * An unknown mode leaves the cell unchanged.
     */
    public static void setCellPos(int modetype, int index, Cell cell) {
        switch (modetype) {
        case MODE_TYPE_1:
            moveToIndexRect(1, index, cell);
            break;
        case MODE_TYPE_4:
            moveToIndexRect(2, index, cell);
            break;
        case MODE_TYPE_9:
            moveToIndexRect(3, index, cell);
            break;
        case MODE_TYPE_16:
            moveToIndexRect(4, index, cell);
            break;
        case MODE_TYPE_0x1:
            moveToIndexNoRect(TYPE_0x1, index, cell);
            break;
        case MODE_TYPE_0x2:
            moveToIndexNoRect(TYPE_0x2, index, cell);
            break;
        case MODE_TYPE_0x3:
            moveToIndexNoRect(TYPE_0x3, index, cell);
            break;
        case MODE_TYPE_0x4:
            moveToIndexNoRect(TYPE_0x4, index, cell);
            break;
        }
    }

    /**
     * Fills the grid row by row, so cell n sits at row n / line and column n % line. With line=2
     * and an 800x600 screen, the units are 400x300 and cell 3 lands at (400,300). The current
     * index is read only for logging.
     */
    public static int parseRect(int line, Cell[] cell, int w, int h) {
        int n = 0;
        int cudeW = w / line;
        int cudeH = h / line;
        for (int i = 0; i < line; i++) {
            for (int j = 0; j < line; j++) {
                int curIndex = cell[n].getCurIndex();
                Log.v(TAG, "n:" + n + "  curIndex:" + curIndex);
                cell[n].setEnable(true);
                cell[n].show();
                cell[n].setLayout(n, cudeW * j, cudeH * i, cudeW, cudeH);
                n++;
            }
        }
        return n;
    }

    /**
     * The unit size is taken from the cell's current width and height, so this only gives a
     * correct position once the cell has already been sized by parseRect. An index of line*line or
     * more changes nothing.
     */
    public static void moveToIndexRect(int line, int index, Cell cell) {
        int n = 0;
        int cudeW = cell.width;
        int cudeH = cell.height;
        for (int i = 0; i < line; i++) {
            for (int j = 0; j < line; j++) {
                if (n == index) {
                    cell.setLayout(n, cudeW * j, cudeH * i, cudeW, cudeH);
                    return;
                }
                n++;
            }
        }
    }
}
