/*
 * Boots the service and the main activity through AppHarness, then prints the first screen as an
 * indented tree. print walks the views depth first, going two spaces deeper per level. A visible
 * text view with text prints its class and text, tagged when selected. Any other view prints only
 * when it has an id above 0x7f000000.
 */
package com.obnorel.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnorel.player.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its launcher does and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Started first so the activity's bindService is answered with the service's binder.
        AppHarness.startService();
        MainActivity activity = AppHarness.startMain(null).get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text
                        + (view.isSelected() ? " [selected]" : ""));
            }
        } else if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
