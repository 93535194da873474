/*
 * Robolectric tests of app start and of the parts the system calls. Most tests start VideoService
 * through AppHarness before MainActivity, so the activity's bindService gets its binder. They then
 * idle the main looper so bindings, broadcasts and fragment transactions take effect before the
 * asserts. shown finds the visible fragment as the first one not hidden, which works because
 * showTab hides all the others.
 */
package com.obnorel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.player.Util.Constants;
import com.obnorel.player.Util.LoginServerConnect;
import com.obnorel.player.service.UAStateReceive;
import com.obnorel.player.service.VideoService;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Start of the app and the parts that the system calls: launch, tabs, headset plug, invites and
 * the service connection helper.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchPreparesStorageAndShowsEachTab() {
        // Must precede startMain; otherwise the activity's binding finds no service and no tab
        // fragment is built.
        AppHarness.startService();
        MainActivity activity = AppHarness.startMain(null).get();
        Application app = RuntimeEnvironment.getApplication();
        // App start must have made these four directories under external storage.
        for (String dir : new String[] { "image", "capture", "crash", "log" }) {
            assertTrue(new File(Environment.getExternalStorageDirectory(), "ktplayer/" + dir).isDirectory());
        }
        // App start must also install the crash handler and obtain a push registration id.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertNotNull(activity.getService());

        int[] tabs = { R.id.tab_live, R.id.tab_local, R.id.tab_image, R.id.tab_remote, R.id.tab_device, R.id.tab_push };
        // screens[i] is a view that must be shown inside tab i's fragment.
        int[] screens = { R.id.live_middle_view, R.id.local_list_view, R.id.image_list_view,
                R.id.remote_cursor_view, R.id.device_listView, R.id.device_listView };
        String[] titles = { "Live view", "Local recordings", "Images", "Remote playback", "Devices", "Push settings" };
        // Walks from the last tab back to the first. The activity starts on live, so clicking live
        // first would be a no-op; going backwards makes every click a real change.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            // Lets the fragment transaction that showTab committed take effect.
            AppHarness.idle();
            assertEquals(i, MainActivity.mCurrentTab);
            assertTrue(activity.findViewById(tabs[i]).isSelected());
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            View screen = activity.getFragmentManager().findFragmentById(R.id.main_content) == null ? null
                    : shown(activity).getView().findViewById(screens[i]);
            assertNotNull(screen);
            assertTrue(screen.isShown());
        }
    }

    @Test
    public void turningTheScreenStartsMainAgainOnTheLiveTab() {
        AppHarness.startService();
        ActivityController<MainActivity> controller = AppHarness.startMain(null);
        controller.get().findViewById(R.id.tab_device).performClick();
        // The new activity passes null to super.onCreate and resets mCurrentTab, so no fragment is
        // restored and the device tab is not kept.
        controller.recreate();
        AppHarness.idle();
        assertTrue(shown(controller.get()).getView().findViewById(R.id.live_middle_view).isShown());
    }

    /**
     * Returns the first fragment not hidden, or null when none is added.
     */
    private static android.app.Fragment shown(MainActivity activity) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void headsetPlugTurnsTheSpeakerOffAndOn() {
        AppHarness.startService();
        ActivityController<MainActivity> controller = AppHarness.startMain(null);
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // State 1 is a plugged headset and must turn the speaker off; state 0 turns it back on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHarness.idle();
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppHarness.idle();
        assertTrue(audio.isSpeakerphoneOn());

        // After destroy the receiver is unregistered, so a later plug leaves the speaker on.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHarness.idle();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void inviteShowsAToastAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // No service or activity is started; the receiver alone must toast and open the main
        // activity.
        new UAStateReceive(app).receiveInvite("friend", 7);
        AppHarness.idle();
        assertEquals("receiveInvite", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag must be
        // set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void loginServerConnectReachesTheLiveManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoService service = AppHarness.startService();
        LoginServerConnect connect = new LoginServerConnect();
        Intent intent = new Intent().setClassName(app, "com.obnorel.player.service.VideoService");
        // SERVICE_INTENT must resolve to a declared service before the bind can succeed.
        assertNotNull(app.getPackageManager().resolveService(Constants.SERVICE_INTENT, 0));
        assertTrue(app.bindService(Constants.SERVICE_INTENT, connect, Context.BIND_AUTO_CREATE));
        AppHarness.idle();
        // The same object must arrive through LoginServerConnect as from the service's own binder.
        assertSame(IServiceConnectAdapter.Stub.asInterface(service.onBind(intent)).getLiveManager(),
                connect.getLiveManager());
    }
}
