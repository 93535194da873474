/*
 * Tests that a crash report is written, what it holds and when it is uploaded. serve starts a
 * local HttpServer that records each posted body and answers with a fixed status, then points
 * CrashHandler's upload property at it. tearDown stops that server and restores the old property
 * after every test. Reports are read back from the application's crash directory.
 */
package com.obnorel.player;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

/**
 * Job 2: uncaught exceptions are saved as reports under crash/ and posted to the upload address,
 * which the test points at a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

    /**
     * Read once per test instance so tearDown can put the property back.
     */
    private final String mOldUrl = System.getProperty(CrashHandler.UPLOAD_URL_PROPERTY);
    /**
     * Written by the server's handler threads while the test thread reads it.
     */
    private final List<String> mBodies = new CopyOnWriteArrayList<>();
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
        // System.setProperty rejects a null value, so a property that was unset is restored as an
        // empty string.
        System.setProperty(CrashHandler.UPLOAD_URL_PROPERTY, Objects.toString(mOldUrl, ""));
    }

    /** Starts a server on 127.0.0.1 that records each post and answers with the status. */
    private void serve(int status) throws Exception {
        // Stops any earlier server, so a test can call serve twice with different statuses.
        tearDown();
        // Port 0 lets the system pick a free port, which is read back below to build the upload
        // address.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/upload/", exchange -> {
            mBodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mServer.start();
        System.setProperty(CrashHandler.UPLOAD_URL_PROPERTY,
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/upload/");
    }

    private static File[] reports() {
        return new File(ObnorelApplication.getCrashPath()).listFiles();
    }

    @Test
    public void job2_uncaughtExceptionIsSavedThenPostedAndRemoved() throws Exception {
        // The exception escapes the thread, so the default handler saves a report; join waits
        // until that has happened.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("camera gone");
        }, "decoder");
        thread.start();
        thread.join();

        File[] saved = reports();
        assertEquals(1, saved.length);
        String report = new String(Files.readAllBytes(saved[0].toPath()), UTF8);
        assertTrue(report.contains("IllegalStateException: camera gone"));

        serve(200);
        CrashHandler.getInstance().sendPreviousReportsToServer();
        // The posted body must equal the saved file byte for byte, and an accepted post deletes
        // the file.
        assertTrue(mBodies.contains(report));
        assertEquals(0, reports().length);
    }

    @Test
    public void report_holdsTimeThreadAndFullStackTrace() throws Exception {
        File file = CrashHandler.getInstance().saveReport(new Thread("writer"),
                new RuntimeException("save failed", new java.io.IOException("disk full")));
        String report = new String(Files.readAllBytes(file.toPath()), UTF8);
        assertTrue(file.getName().endsWith(CrashHandler.REPORT_SUFFIX) && report.startsWith("time="));
        // After the five characters of "time=", the next 19 characters (5 to 24) hold the
        // yyyy-MM-dd HH:mm:ss stamp.
        Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(report.substring(5, 24));
        assertTrue(Math.abs(System.currentTimeMillis() - time.getTime()) < 60000);
        assertTrue(report.contains("\nthread=writer\n"));
        assertTrue(report.contains("java.lang.RuntimeException: save failed"));
        assertTrue(report.contains("\tat com.obnorel.player.CrashHandlerTest.report_holdsTimeThreadAndFullStackTrace"));
        assertTrue(report.contains("Caused by: java.io.IOException: disk full"));
    }

    @Test
    public void upload_keepsReportUntilAPostIsAccepted() throws Exception {
        File report = CrashHandler.getInstance().saveReport(Thread.currentThread(), new Error("x"));

        // A 500 answer still receives the post but must leave the file; the later 200 answer
        // removes it.
        serve(500);
        CrashHandler.getInstance().sendPreviousReportsToServer();
        assertFalse(mBodies.isEmpty());
        assertTrue(report.exists());

        serve(200);
        CrashHandler.getInstance().sendPreviousReportsToServer();
        assertFalse(report.exists());
    }
}
