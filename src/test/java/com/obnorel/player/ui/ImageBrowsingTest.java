/*
 * Robolectric tests of the image tab and the two screens it leads to. Images are added through the
 * device manager, and the tab shows one row per device with an image count. Clicking a row starts
 * ImageExploreActivity with a grid of thumbnails, and clicking a thumbnail starts
 * ImageBrowserActivity, where horizontal swipes page through that device's images. Robolectric
 * only records the activities an activity starts, so each screen is built by hand from the intent
 * the previous screen recorded. Each image is a real PNG whose pixel width identifies it.
 * Deletions are checked against both the files on disk and the rows in the image table.
 */
package com.obnorel.player.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.obnorel.player.*;
import com.obnorel.player.enhancedimageloader.ImageLoader;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.aidl.*;
import com.obnorel.player.service.providers.UserDataMeta.DeviceImageTable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job 21: images grouped by device, ImageExploreActivity, ImageBrowserActivity, deleting images. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowsingTest {

    private IDeviceManager mManager;
    private MainActivity mMain;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // A fresh service for each test. Only its device manager is kept.
        mManager = IServiceConnectAdapter.Stub.asInterface(AppHarness.startService().onBind(new Intent()))
                .getDeviceManager();
    }

    private Device device(String name) throws Exception {
        Device device = new Device();
        device.setDeviceName(name);
        mManager.addDevice(device);
        return device;
    }

    /** Adds a snapshot of the device, a PNG whose width tells the images apart. */
    private String image(Device device, int width) throws Exception {
        // The file is named after its width, so widths must differ within a test or a later image
        // overwrites an earlier one.
        File file = new File(ObnorelApplication.getImagePath(), width + ".png");
        // ImageIO from the desktop JDK writes the PNG, because Robolectric tests run on the plain
        // JVM.
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        mManager.addImageFile(device, file.getPath());
        return file.getPath();
    }

    private void openTab() {
        mMain = AppHarness.startMain(null).get();
        // Idling after the tab click lets the list adapter fill before the test reads it.
        mMain.findViewById(R.id.tab_image).performClick();
        AppHarness.idle();
        mList = mMain.findViewById(R.id.image_list_view);
    }

    private static View row(ListView list, int pos) {
        // A null convertView makes the adapter build a fresh row on each call, so a row read after
        // a deletion shows the adapter's current state.
        return list.getAdapter().getView(pos, null, list);
    }

    private String text(int pos, int id) {
        return ((TextView) row(mList, pos).findViewById(id)).getText().toString();
    }

    private static int shownWidth(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Returns -1 while no bitmap is shown, so a waitFor on the width keeps polling until the
        // image has loaded.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private ImageExploreActivity explore(int pos) {
        shadowOf(mList).performItemClick(pos);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // setup runs the activity through create, start and resume with the recorded intent.
        ImageExploreActivity explore = Robolectric.buildActivity(ImageExploreActivity.class, intent).setup().get();
        AppHarness.idle();
        return explore;
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which is the delete confirmation in
        // these tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends six events: DOWN at step 0, UP at step 5 and four MOVEs between, 10 ms apart. x
        // moves evenly and y stays at 100. For example, 50 to 300 gives x = 50, 100, 150, 200,
        // 250, 300.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, fromX + (toX - fromX) * i / 5, 100, 0));
        }
    }

    private static int imageRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DeviceImageTable.CONTENT_URI, null, null, null, null)) {
            // Counts image rows for all devices together.
            return c.getCount();
        }
    }

    @Test
    public void job21_groupsThenExploresThenBrowsesWithSwipes() throws Exception {
        Device gate = device("Gate");
        image(gate, 20);
        image(gate, 30);
        image(device("Yard"), 40);
        openTab();
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("Gate", text(0, R.id.imageText));
        assertEquals("2 images", text(0, R.id.imageCountText));
        assertEquals("1 images", text(1, R.id.imageCountText));

        ImageExploreActivity explore = explore(0);
        assertEquals("Gate", ((TextView) explore.findViewById(R.id.title)).getText().toString());
        ListView grid = explore.findViewById(R.id.image_explore_list);
        // Two images fit in a single grid row, and the third cell stays INVISIBLE.
        assertEquals(1, grid.getAdapter().getCount());
        View cells = row(grid, 0);
        assertEquals(View.INVISIBLE, cells.findViewById(R.id.image_3).getVisibility());
        cells.findViewById(R.id.image_2).performClick();

        Intent intent = shadowOf(explore).getNextStartedActivity();
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        View shown = browser.findViewById(R.id.image_browser_view);
        TextView title = browser.findViewById(R.id.title);
        // The title is "position / total". Tapping the second cell opens the second image added,
        // which is 30 wide.
        assertEquals("2 / 2", title.getText().toString());
        assertEquals(30, shownWidth(shown));
        swipe(shown, 50, 300);
        assertEquals("1 / 2", title.getText().toString());
        assertEquals(20, shownWidth(shown));
        swipe(shown, 300, 50);
        assertEquals("2 / 2", title.getText().toString());
    }

    @Test
    public void job21_longPressDeletesAnImageOrAllImagesOfADevice() throws Exception {
        Device gate = device("Gate");
        String gate1 = image(gate, 20);
        image(gate, 30);
        Device yard = device("Yard");
        String yard1 = image(yard, 40);
        String yard2 = image(yard, 50);
        openTab();

        ListView grid = explore(0).findViewById(R.id.image_explore_list);
        // Long-pressing the first thumbnail asks to delete gate1. After confirmation the file is
        // gone and the table drops from four rows to three.
        row(grid, 0).findViewById(R.id.image_1).performLongClick();
        confirm();
        assertFalse(new File(gate1).exists());
        assertEquals(3, imageRows());
        // Only one Gate image is left, so the second cell of the freshly built row is INVISIBLE
        // and the tab row reads "1 images".
        assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.image_2).getVisibility());
        assertEquals("1 images", text(0, R.id.imageCountText));

        // The listener is called directly to long-press Yard's row. Confirming deletes both of
        // Yard's files and rows, and its row leaves the tab.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, 1, 0);
        confirm();
        assertFalse(new File(yard1).exists() || new File(yard2).exists());
        assertEquals(1, imageRows());
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("Gate", text(0, R.id.imageText));
    }

    @Test
    public void imageTab_groupsByDeviceIdInListOrderWithFirstFileAndCount() throws Exception {
        // Both devices share a name, so the two rows that follow show grouping by device, not by
        // name.
        Device gate = device("Cam");
        Device yard = device("Cam");
        image(yard, 21);
        image(gate, 22);
        image(yard, 23);
        image(gate, 24);
        image(gate, 25);
        ImageLoader.getInstance().stopExecutors(); // the next display starts a new pool
        openTab();
        assertEquals(2, mList.getAdapter().getCount());
        // Row 0 is Yard, whose image was added first, with 2 images. Row 1 is Gate with 3. Each
        // icon shows its device's first image: width 21 for Yard and 22 for Gate.
        assertEquals("2 images", text(0, R.id.imageCountText));
        assertEquals("3 images", text(1, R.id.imageCountText));
        View icon1 = row(mList, 0).findViewById(R.id.imagePreview);
        View icon2 = row(mList, 1).findViewById(R.id.imagePreview);
        // Icons load off the main thread, so the test polls for the widths.
        assertTrue(AppHarness.waitFor(() -> shownWidth(icon1) == 21 && shownWidth(icon2) == 22));

        shadowOf(mList).performItemClick(1);
        // Clicking Gate's row starts an activity with Gate's id in the "id" extra.
        assertEquals(gate.getId(), shadowOf(mMain).getNextStartedActivity().getIntExtra("id", -1));
    }
}
