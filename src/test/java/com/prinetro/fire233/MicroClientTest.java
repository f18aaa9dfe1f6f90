/*
 * Drives MainActivity through its start-up against a local server and checks what it shows. Each
 * game test launches or opens the game with helpers inherited from AppTestBase, waits until
 * states() holds a given code, then compares the whole list of codes, the splash title and
 * message, the page the web view loaded and the start button's visibility. Network type and server
 * state are set before the activity starts. The last test runs DownloadService alone against a
 * server that stalls mid-body and records what it posts on EventBus.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class MicroClientTest extends AppTestBase {

    @Test
    public void firstStartDownloadsInstallsAndOpensGame() throws Exception {
        // A copy-on-write list lets the watcher add messages while the assertion below reads them,
        // without ConcurrentModificationException.
        List<String> messages = new CopyOnWriteArrayList<>();
        MainActivity activity = openGame(created -> watch(created.findViewById(R.id.info_text_message), messages::add));

        // A first start yields these seven codes in this order; later tests compare against it,
        // e.g. a repeat start with no newer version drops 3, 4 and 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 8, 5), states());
        // The whole list is the failure message, so a miss shows every message seen; the match is
        // exact, including the two spaces.
        assertTrue(messages.toString(), messages.contains("100 %  (0M)"));
        assertEquals("打开游戏", text(activity, R.id.info_text_title));
        File startPage = new File(activity.getFilesDir(), "xwalk/index.html");
        assertTrue(startPage.isFile());
        assertEquals("file://" + startPage, shadowOf(appView(activity)).getLastLoadedUrl());
    }

    @Test
    public void secondStartDownloadsOnlyANewerVersion() throws Exception {
        openGame();
        restart();
        // Waiting for code 8 first keeps the comparison from running on a partial list.
        waitFor(() -> states().contains(8));
        assertEquals(Arrays.asList(1, 2, 7, 8), states());

        // Raising the served version to 1.0.1 makes the next start see a newer version, which
        // brings 3 and 4 back into the list.
        Files.write(serverRoot.toPath().resolve("version"), "1.0.1\n".getBytes());
        restart();
        waitFor(() -> states().contains(8));
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 8), states());
    }

    @Test
    public void serverDownOpensOnlyAnInstalledGame() throws Exception {
        // No server is started before this launch, so the version request fails.
        MainActivity activity = launch();
        // Waits on the log rather than on states(), since this run never reaches code 8.
        waitFor(() -> !ShadowLog.getLogsForTag("MicroClientManager").stream()
                .filter(item -> item.msg.startsWith("version request failed")).findAny().isEmpty());
        // Runs the main-looper work queued after the failure before the state and title are read.
        idle();
        assertEquals(Arrays.asList(1, 2), states());
        assertEquals("请求版本更新", text(activity, R.id.info_text_title));
        assertNull(appView(activity));

        // After openGame has run once, a restart with the server stopped still reaches codes 7 and
        // 8.
        openGame();
        stopServer();
        restart();
        waitFor(() -> states().contains(8));
        assertEquals(Arrays.asList(1, 2, 7, 8), states());
    }

    @Test
    public void startButtonOnWifiOpensGameBeforePageLoads() throws Exception {
        onWifi();
        startServer();
        MainActivity activity = launch();
        waitFor(() -> states().contains(8));
        View button = activity.findViewById(R.id.start_game);
        assertEquals(View.GONE, button.getVisibility());

        // Advancing the main looper five seconds after a plain launch, with no page load played,
        // makes the start button appear on Wi-Fi.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, button.getVisibility());
        // Clicking it opens the game and hides the button again.
        button.performClick();
        idle();
        assertEquals("打开游戏", text(activity, R.id.info_text_title));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void pageLoadedBeforeTheDelayKeepsStartButtonHidden() throws Exception {
        onWifi();
        // openGame also plays the page load, so the button stays hidden when the same five seconds
        // pass.
        MainActivity activity = openGame();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.start_game).getVisibility());
    }

    /**
     * Sets the active network to a connected Wi-Fi network through the Robolectric shadow; the
     * tests call it before the activity starts.
     */
    private static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Without onWifi the default network is used, and the button stays hidden even after the
     * delay.
     */
    @Test
    public void noStartButtonOffWifi() throws Exception {
        startServer();
        MainActivity activity = launch();
        waitFor(() -> states().contains(8));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.start_game).getVisibility());
    }

    @Test
    public void pausedDownloadStopsWithoutDownloadBaseInfo() throws Exception {
        // The latch holds the server between the two body bytes until the test has paused the
        // download.
        CountDownLatch resume = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer slowServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slowServer.createContext("/", exchange -> {
            // A declared length of 2 with only 1 byte sent before the wait keeps the response
            // unfinished.
            exchange.sendResponseHeaders(200, 2);
            OutputStream body = exchange.getResponseBody();
            body.write(1);
            body.flush();
            try {
                resume.await();
            } catch (InterruptedException e) {
                return;
            }
            body.write(2);
            body.close();
        });
        slowServer.start();
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            DownloadService download = new DownloadService("http://localhost:" + slowServer.getAddress().getPort() + "/game.zip",
                    folder.newFile("game.zip"));
            download.start();
            // The first progress event means the first byte arrived, so pause comes mid-download.
            waitFor(() -> !recorder.events.isEmpty());
            download.pause();
            resume.countDown();
            // The test waits for a DownloadService log line before checking that no
            // DownloadBaseInfo was posted.
            waitFor(() -> !ShadowLog.getLogsForTag("DownloadService").isEmpty());
            assertFalse(recorder.events.stream().anyMatch(event -> event instanceof DownloadBaseInfo));
        } finally {
            // Unregistering keeps the recorder off the shared default bus for later tests; stop(0)
            // shuts the server without waiting.
            EventBus.getDefault().unregister(recorder);
            slowServer.stop(0);
        }
    }

    /**
     * Public onEvent methods are how EventBus 2 finds subscribers; both event types go into one
     * list in arrival order.
     */
    public static class Recorder {
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(DownloadService.DownloadProgressInfo event) {
            events.add(event);
        }

        public void onEvent(DownloadBaseInfo event) {
            events.add(event);
        }
    }
}
