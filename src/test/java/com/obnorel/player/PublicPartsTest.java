/*
 * Robolectric tests of standalone helpers: the root command runner, the application's photo cache
 * and service check, the shared executor and the native log wrapper. Each test drives one helper
 * directly, without starting the activity or the service.
 */
package com.obnorel.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.*;
import android.graphics.Bitmap;

import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.rhy.RhyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

/** Jobs 25, 27 and the non-view parts of 28. */
@RunWith(RobolectricTestRunner.class)
public class PublicPartsTest {

    @Test
    public void job25_rootCommandIsTrueOnlyWhenTheCommandRanThroughSu() throws Exception {
        File out = new File(ObnorelApplication.getLogPath(), "root.txt");
        // The command writes into the log directory, so the file shows whether it really ran.
        boolean ran = CommandManager.RootCommand("echo ok > " + out.getAbsolutePath(), null);
        // The result must equal the file's existence, so the test holds both where su works and
        // where it does not.
        assertEquals(out.exists(), ran);
        // When the command ran, the file must hold exactly "ok" and a newline.
        assertTrue(!ran || new String(Files.readAllBytes(out.toPath())).equals("ok\n"));
        assertFalse(CommandManager.RootCommand("no-such-command-here", null)); // the shell exits with 127
    }

    @Test
    public void job27_photoOriginalIsDecodedOnceAndCached() throws Exception {
        ObnorelApplication app = (ObnorelApplication) RuntimeEnvironment.getApplication();
        String path = ObnorelApplication.getImagePath() + "/a.png";
        // Writes a 24 by 12 PNG that getPhotoOriginal decodes below.
        ImageIO.write(new BufferedImage(24, 12, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        Bitmap bitmap = app.getPhotoOriginal(path);
        assertEquals(24, bitmap.getWidth());
        assertEquals(12, bitmap.getHeight());
        // A second call for the same path must return the cached bitmap itself.
        assertSame(bitmap, app.getPhotoOriginal(path));
        bitmap.recycle();
        // A recycled cached bitmap must not be handed out again; a usable one comes back.
        assertFalse(app.getPhotoOriginal(path).isRecycled());
        // A path with no file gives null.
        assertNull(app.getPhotoOriginal(ObnorelApplication.getImagePath() + "/gone.png"));
    }

    @Test
    public void job27_isServiceRunningLooksForVideoServiceAmongRunningServices() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ObnorelApplication.isServiceRunning(context));
        RunningServiceInfo info = new RunningServiceInfo();
        info.service = new ComponentName(context, "com.obnorel.player.service.VideoService");
        // Places VideoService in the shadow ActivityManager's running list, which isServiceRunning
        // must then find.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        assertTrue(ObnorelApplication.isServiceRunning(context));
    }

    @Test
    public void job28_shareExecutorServiceRunsTasksOnPoolThreadsAlsoAfterStop() throws Exception {
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        // Counts four tasks: three submitted before stop and one after.
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 3; i++) {
            ShareExecutorService.execute(() -> {
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        ShareExecutorService.stop();
        ShareExecutorService.execute(done::countDown);
        // The task submitted after stop must still run for the latch to reach zero.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // At least one pool thread ran, and no task ran on the test thread.
        assertFalse(threads.isEmpty() || threads.contains(Thread.currentThread()));
    }

    @Test
    public void job28_rhyLogLogsThroughTheNativeLibrary() {
        NativeVideo.getLocalPlayerTime();
        int level = RhyLog.getLogLevel();
        // The level must read back as set and is restored at the end; the log calls, including a
        // null message, must not throw.
        RhyLog.setLogLevel(5);
        assertEquals(5, RhyLog.getLogLevel());
        RhyLog.v("RhyLogTest", "verbose");
        RhyLog.d("RhyLogTest", "debug");
        RhyLog.i("RhyLogTest", "info");
        RhyLog.w("RhyLogTest", "warn");
        RhyLog.e("RhyLogTest", null);
        RhyLog.setLogLevel(level);
    }
}
