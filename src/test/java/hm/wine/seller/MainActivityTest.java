/*
 * Robolectric tests that start MainActivity and drive it through its JsBridge. LowerMachine queues
 * each frame the app writes to the serial device and feeds reply frames back in. zcapi keeps board
 * calls in static fields, and a MockWebServer on UPDATE_URL's host and port answers update checks.
 */
package hm.wine.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zcapi;

import hm.wine.seller.lib.JsBridge;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import lowermachine.LowerMachine;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String VERSION = "{\"status\":%b,\"data\":{\"ver\":%d,\"url\":\"%s\"}}";
    private ActivityController<MainActivity> controller;
    private ShadowWebView webView;
    private JsBridge bridge;
    private LowerMachine machine;

    @Before
    public void start() {
        // zcapi's fields are static and survive between tests, and the update tests wait for this
        // one to become non-null.
        zcapi.installedApk = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = shadowOf((WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        bridge = (JsBridge) webView.getJavascriptInterface("JsBridge");
        // LowerMachine.at returns null until the app has opened that path, so this must follow
        // setup.
        machine = LowerMachine.at("/dev/ttyS1");
    }

    @After
    public void stop() {
        if (!controller.get().isDestroyed()) controller.destroy();
    }

    /**
     * Waits up to two seconds for the next written frame; a timeout gives null, and the assertion
     * fails.
     */
    private void assertSent(String hex) throws InterruptedException {
        assertArrayEquals(HexFormat.of().parseHex(hex), machine.next(2000));
    }

    /**
     * Calls the app's receive listener directly on the test thread, as if the board had sent these
     * bytes.
     */
    private void reply(String hex) {
        machine.reply(HexFormat.of().parseHex(hex));
    }

    /**
     * Page calls are queued on the main looper, so one task runs before the last evaluated script
     * is read.
     */
    private void assertPageCalled(String call) {
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:window." + call + ";", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void startsAsAKioskWithTheBridgeThePortAndTheWakeLock() {
        assertEquals("hm.wine.seller", controller.get().getPackageName());
        assertNull(controller.get().getActionBar());
        assertEquals(MainActivity.PAGE_URL, webView.getLastLoadedUrl());
        assertNotNull(bridge);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(machine.isOpen());
        assertEquals(9600, machine.baud);

        controller.destroy();
        assertFalse(machine.isOpen());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void doorsOpenAndReportWhichOne() throws Exception {
        // In every frame shown, the app writes AA55, a command byte and three argument bytes;
        // openGate puts 01 for true and 00 for false first.
        bridge.openGate(true);
        assertSent("AA5502010000");
        bridge.openGate(false);
        assertSent("AA5502000000");
        // Replies are five bytes. After command 12, 01 means the front gate and 00 the back one,
        // while 02 is reported as an error.
        reply("AA55120100");
        assertPageCalled("frontGateResult(true)");
        reply("AA55120000");
        assertPageCalled("backGateResult(true)");
        reply("AA55120200");
        assertPageCalled("__Error_Happened__('unknown open door result from lower machine')");
    }

    @Test
    public void lightsSwitch() throws Exception {
        bridge.lightOn(3);
        assertSent("AA5505030100");
        bridge.lightOff(3);
        assertSent("AA5505030000");
    }

    @Test
    public void gasSwitches() throws Exception {
        bridge.openGas();
        assertSent("AA5506010000");
        bridge.closeGas();
        assertSent("AA5506000000");
    }

    @Test
    public void pouringOpensAndClosesTheValveAndReportsItsProgress() throws Exception {
        // 1500 goes big-endian into the last two bytes as 05DC; in the reply below, 012C is 300.
        bridge.openValve(2, 1500);
        assertSent("AA55030205DC");
        bridge.closeValve(2);
        assertSent("AA5504020000");
        reply("AA5513012C");
        assertPageCalled("volumePulse(300)");
        reply("AA55140000");
        assertPageCalled("normalFinish()");
        // An FF reply gives two page calls, each its own looper task, in this order.
        reply("AA55FF0000");
        assertPageCalled("__Error_Happened__('error from lower machine: 0xFF')");
        assertPageCalled("errorWhileOuting('error from lower machine: 0xFF')");
    }

    /**
     * The start call sends the first request, and each reply before a steady weight brings
     * another, so one request comes before each of the five replies. Grams travel as four hex
     * digits. Neighbours differ by 10, 5, 5 and 5, all within 20, so the fifth reading gives the
     * average 1510 / 5 = 302, and then no request may come for 700 ms.
     */
    private void weighUntilSteady(Runnable start, String call) throws Exception {
        start.run();
        for (int gram : new int[]{300, 310, 305, 300, 295}) {
            assertSent("AA5501040000");
            reply(String.format("AA5511%04X", gram));
        }
        assertPageCalled(call + "(302)");
        assertNull(machine.next(700));
    }

    @Test
    public void weighingReportsTheSteadyWeightAndStopsAsking() throws Exception {
        weighUntilSteady(() -> bridge.readSteadyWeight(4), "steadyWeight");
        // A finished report does not block a later one: asking again sends a fresh request.
        bridge.readSteadyWeight(4);
        assertSent("AA5501040000");
        weighUntilSteady(() -> bridge.isCupProperlyPlaced(4), "cupProperlyPlaced");
    }

    @Test
    public void badLinesAreIgnoredAndUnknownCommandsReported() {
        // A four-byte line and one starting AB are dropped; idle runs all queued tasks, so any
        // page call they caused would show.
        reply("AA551400");
        reply("AB55140000");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView.getLastEvaluatedJavascript());
        reply("AA55070000");
        assertPageCalled("__Error_Happened__('unknown data from lower machine')");
    }

    @Test
    public void handshakeHidesTheBarsAndStartsThePageWithTheBoardSerial() {
        // The zcapi stub returns Build.getSerial(), which this sets; startApp gets it along with
        // the version name.
        ShadowBuild.setSerial("ZC-0042");
        zcapi.statusBar = zcapi.gestureStatusBar = true;
        bridge.onWebMounted();
        assertFalse(zcapi.statusBar);
        assertFalse(zcapi.gestureStatusBar);
        assertPageCalled("startApp('ZC-0042', 'v2023.12.22-05')");
    }

    @Test
    public void pingAnswersPong() {
        bridge.pin();
        assertPageCalled("pon()");
    }

    @Test
    public void volumeGoesUpToTheMaximumAndDown() {
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Starting from 5, a value above the maximum stops at the maximum, while 2 is set exactly.
        bridge.setVolume(99);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bridge.setVolume(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void systemBarsShowAndHide() {
        bridge.show();
        assertTrue(zcapi.statusBar && zcapi.gestureStatusBar);
        bridge.hide();
        assertFalse(zcapi.statusBar || zcapi.gestureStatusBar);
    }

    private MockWebServer updateServer() throws Exception {
        HttpUrl url = HttpUrl.get(MainActivity.UPDATE_URL);
        MockWebServer server = new MockWebServer();
        // Binding to UPDATE_URL's host and port lets the app's own check reach this server.
        server.start(InetAddress.getByName(url.host()), url.port());
        return server;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = {0x50, 0x4B, 0x03, 0x04, 1, 2, 3};
        try (MockWebServer server = updateServer()) {
            // Responses go out in enqueue order: first the version reply naming a newer version
            // and a URL on this server, then the APK.
            server.enqueue(new MockResponse().setBody(String.format(VERSION, true, BuildConfig.VERSION_CODE + 1, server.url("/app.apk"))));
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            bridge.checkUpdate();
            // The download completes asynchronously, so this polls for up to 100 × 50 ms = 5 s.
            for (int i = 0; i < 100 && zcapi.installedApk == null; i++) Thread.sleep(50);
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(zcapi.installedApk)));
            assertTrue(zcapi.installedWithLaunch);
        }
    }

    @Test
    public void aVersionThatIsNotNewerOrNotAvailableIsNotFetched() throws Exception {
        try (MockWebServer server = updateServer()) {
            // The first reply offers the same version, and the second a newer one with status
            // false; neither may lead to an APK request.
            server.enqueue(new MockResponse().setBody(String.format(VERSION, true, BuildConfig.VERSION_CODE, server.url("/app.apk"))));
            server.enqueue(new MockResponse().setBody(String.format(VERSION, false, BuildConfig.VERSION_CODE + 1, server.url("/app.apk"))));
            bridge.checkUpdate();
            assertEquals("/version", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            bridge.checkUpdate();
            assertEquals("/version", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
            assertNull(zcapi.installedApk);
        }
    }
}
