/*
 * Base class for Robolectric app tests. Each test gets a fresh copy of the server files in a
 * temporary folder and the phone-state permission granted, along with helpers to launch
 * MainActivity, start the local game server and wait on worker threads. Tests read the micro
 * client through its "state N" log lines, the page through the last JavaScript evaluated in the
 * WebView, and views through their ids. After each test every launched activity is taken down and
 * the server is stopped.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinetro.fire233.sdk.GameBaseActivity.GameWebView;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Launches MainActivity as the system does, against the game server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Holds serverRoot and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The served folder: a copy of stubs/server that a test may change. */
    protected File serverRoot;
    private HttpServer server;
    /**
     * Every controller launched in the current test, so that teardown and restart can take all of
     * them down.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void setUpServerFilesAndPermission() throws IOException {
        // Copied for each test, so one test's changes to version or game.zip never reach the next
        // test.
        serverRoot = folder.newFolder("server");
        for (String name : new String[] {"version", "game.zip"}) {
            Files.copy(Paths.get("stubs/server", name), serverRoot.toPath().resolve(name));
        }
        // Granted by default so launches skip the permission prompt; tests that need the prompt
        // deny it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void destroyActivitiesAndServer() {
        destroyActivities();
        stopServer();
    }

    private void destroyActivities() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Driven through the lifecycle in the order the system uses: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }

    /** Ends the app and starts it again with a fresh log, as a second start. */
    protected MainActivity restart() {
        destroyActivities();
        // Clearing the log makes states() report only the second start.
        ShadowLog.clear();
        return launch();
    }

    protected void startServer() throws IOException {
        // The server binds the port of the URL the app reads its requests from, so the app's
        // requests reach it.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.game_server_url)).getPort();
        server = GameServer.start(serverRoot, port);
    }

    protected void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    protected MainActivity launch() {
        return launch(activity -> { });
    }

    /** beforeStart runs after onCreate, before the main looper first runs. */
    protected MainActivity launch(Consumer<MainActivity> beforeStart) {
        // A launcher intent, the same kind the home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        controllers.add(controller);
        beforeStart.accept(controller.get());
        // start, postCreate, resume and visible follow the order the system uses.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Ends the app, starts it with the server up and plays the page load once the page is loaded. */
    protected MainActivity openGame() throws IOException {
        return openGame(activity -> { });
    }

    protected MainActivity openGame(Consumer<MainActivity> beforeStart) throws IOException {
        destroyActivities();
        startServer();
        MainActivity activity = launch(beforeStart);
        // State 8 means the page load has been started in appView; onPageFinished is then invoked
        // by hand so that state 5 is produced.
        waitFor(() -> states().contains(8));
        GameWebView appView = appView(activity);
        shadowOf(appView).getWebViewClient().onPageFinished(appView, shadowOf(appView).getLastLoadedUrl());
        // Runs the posted work that the page-finished callback triggered.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in turn with the app's worker threads until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds; the loop alternates running the main looper with 10 ms sleeps
        // so worker threads get time to post their results.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The micro client's states, in the order the screen received them. */
    protected static List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroClientManager")) {
            // Matches the lines MicroClientManager.dispatchState writes, e.g. "state 8" adds 8.
            if (item.msg.startsWith("state ")) {
                states.add(Integer.valueOf(item.msg.substring(6)));
            }
        }
        return states;
    }

    protected static GameWebView appView(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is inserted at index 0 of the content view, so it is found there; before the
        // game loads, child 0 is the splash and the result is null.
        return content.getChildAt(0) instanceof GameWebView ? (GameWebView) content.getChildAt(0) : null;
    }

    /** Hands each text that the view shows from now on to onText. */
    protected static void watch(TextView view, Consumer<String> onText) {
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                // Fires after every change, so each intermediate text is reported, not only the
                // final one.
                onText.accept(s.toString());
            }
        });
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last {id, data} message posted to the page. */
    protected static JSONObject lastMessage(MainActivity activity) throws Exception {
        String script = shadowOf(appView(activity)).getLastEvaluatedJavascript();
        // Strips the "window.postMessage(" prefix and the ", '*')" suffix that
        // GameWebView.postMessage writes, leaving the {id, data} JSON.
        return new JSONObject(script.substring("window.postMessage(".length(), script.lastIndexOf(", '*')")));
    }
}
