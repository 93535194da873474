package com.obnorel.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obnorel.player.service.Device;
import com.obnorel.player.service.VideoService;
import com.obnorel.player.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Does for the tests and the start command what Android does for the app: creates VideoService and
 * hands its binder to every bindService, then starts screens as the user reaches them.
 */
public class AppHarness {

    public static VideoService startService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, "com.obnorel.player.service.VideoService");
        Intent intent = new Intent().setComponent(name);
        // The service is only created, never started. A new instance is made on each call.
        VideoService service = Robolectric.buildService(VideoService.class, intent).create().get();
        // Every bindService to this component name now gets this instance's binder, so its
        // connection sees this service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
        return service;
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        // setup runs the activity through create, start, postCreate, resume and visible. idle then
        // runs posted work such as the service connection.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * A device as the device form makes it: register type 1 (the domain is used as it is).
     */
    public static Device device(String name, String domain, int port, int count) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setRegType("1");
        device.setDomain(domain);
        device.setPort(port);
        device.setPwd("pw");
        device.setCount(count);
        return device;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background threads and AsyncTasks of the
     * app finish on their own); false after about ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 tries with 20 ms sleeps gives about ten seconds, plus the time the looper work
        // itself takes.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
