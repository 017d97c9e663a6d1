/*
 * Bridges a WebView page to the vending hardware. The page calls the annotated methods, which send
 * serial commands through UartUtils or switch the status bar and volume, and results go back to
 * the page as calls to window functions through jsCall. Replies from the lower machine reach the
 * serial listener registered in the constructor, and weight frames are passed on to Publisher.
 * Publisher's one subscriber is set by the two weight-reading methods and reports back once a
 * steady weight is seen. onWebMounted and checkUpdate start a background version check that may
 * download and install a newer APK.
 */
package hm.wine.seller.lib;

import android.app.Application;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.kongqw.serialportlibrary.enumerate.SerialPortEnum;
import com.kongqw.serialportlibrary.enumerate.SerialStatus;
import com.kongqw.serialportlibrary.listener.SerialPortDirectorListens;
import com.zcapi;

import hm.wine.seller.bean.HttpResp;
import hm.wine.seller.bean.HttpRespData;
import hm.wine.seller.weight.Publisher;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsBridge {
    private final WebView webView;
    private final int softVer;
    private final String version;
    private final String host;
    private final zcapi zcApi;
    private final AudioManager audioManager;
    private final int maxVolume;
    /**
     * Stop flag of the polling thread started by the latest weight request; each request swaps in
     * a new flag so it can clear the previous one without touching its own.
     */
    private AtomicBoolean reading = new AtomicBoolean();

    private void jsCall(final String func_with_args) {
        // Prefixes window so the name resolves as a global; e.g. "pon()" becomes
        // "javascript:window.pon();". Callers format any arguments into the string beforehand.
        final String script = String.format("javascript:window.%s;", func_with_args);
        // Posted to the WebView's thread because WebView methods must run there, while callers
        // here include JavascriptInterface methods and worker threads; the script result is
        // ignored.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    @JavascriptInterface
    public void pin() {
        // Calls the page's pon() straight back, a round trip through both directions of the
        // bridge.
        jsCall("pon()");
    }

    private void versionCheck() {
        // Runs on its own thread because execute() blocks until the response arrives; any
        // exception, including a malformed body, is printed and swallowed.
        new Thread(() -> {
            Request request = new Request.Builder()
                    .url(host)
                    .build();
            OkHttpClient client = new OkHttpClient();
            try (Response response = client.newCall(request).execute()) {
                if (response.code() == 200 && response.body() != null) {
                    HttpResp httpResp = JSON.parseObject(response.body().string(), HttpResp.class);
                    HttpRespData data = httpResp.getData();
                    // Only a successful response whose version is strictly greater than softVer
                    // starts a download; e.g. with softVer 5, ver 5 does nothing and ver 6
                    // proceeds.
                    if (httpResp.isStatus() && data.getVer() > softVer) {
                        request = new Request.Builder()
                                .url(data.getUrl())
                                .build();
                        // The download is queued asynchronously on the same client, and the lambda
                        // given to DownloadCallback installs the APK at the path it receives,
                        // through zcApi.InstallApk with true.
                        client.newCall(request).enqueue(new DownloadCallback(path -> zcApi.InstallApk(path, true)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @JavascriptInterface
    public void onWebMounted() {
        // Starts the update check in the background, turns the status bar off through both zcApi
        // switches, then passes the device serial and version to the page's startApp.
        versionCheck();
        zcApi.setStatusBar(false);
        zcApi.setGestureStatusBar(false);
        jsCall(String.format("startApp('%s', '%s')", zcApi.getBuildSerial(), version)); // 调用前端js方法
    }

    @JavascriptInterface
    public void checkUpdate() {
        versionCheck();
    }

    @JavascriptInterface
    public void openGate(boolean front) {
        /*
         * true 前门，false 后门
         */
        UartUtils.OpenDoor(front);
    }

    @JavascriptInterface
    public void gateStatus(boolean front) {
    }

    @JavascriptInterface
    public void lightOn(int pos) {
        UartUtils.SwitchLight(pos, true);
    }

    @JavascriptInterface
    public void lightOff(int pos) {
        UartUtils.SwitchLight(pos, false);
    }

    @JavascriptInterface
    public void isCupProperlyPlaced(int pos) {
        // Clears the previous request's flag so that its polling thread exits at its next wake-up,
        // then stores a fresh flag held only by this request's thread and subscriber.
        reading.set(false);
        AtomicBoolean read = reading = new AtomicBoolean(true);
        // Replacing the subscriber also empties Publisher's sample buffer, so older readings
        // cannot count toward this cup; the callback fires once, stops the loop and passes the
        // averaged grams to cupProperlyPlaced.
        Publisher.setSubscriber(weight -> {
            read.set(false);
            jsCall(String.format("cupProperlyPlaced(%d)", weight));
        });
        new Thread(() -> {
            try {
                // Sends a weight query every 300 ms, and the replies come back asynchronously as
                // 0x11 frames in onDataReceived; the flag is checked after each sleep and before
                // each send.
                while (true) {
                    Thread.sleep(300);
                    if (!read.get()) break;
                    UartUtils.ReadWeight(pos);
                }
            } catch (Exception e) {
                // Any exception, such as an interrupt during the sleep, ends the polling and is
                // reported to the page.
                jsCall("__Error_Happened__('application sleep error')");
            }
        }).start();
    }

    @JavascriptInterface
    public void openGas() {
        UartUtils.SwitchGas(true);
    }

    @JavascriptInterface
    public void closeGas() {
        UartUtils.SwitchGas(false);
    }

    @JavascriptInterface
    public void openValve(int pos, int duration) {
        UartUtils.OpenValve(pos, duration);
    }

    @JavascriptInterface
    public void closeValve(int pos) {
        UartUtils.CloseValve(pos);
    }

    @JavascriptInterface
    public void readSteadyWeight(int pos) {
        reading.set(false);
        // Same polling scheme as isCupProperlyPlaced, differing only in the page callback;
        // starting either one stops the other's polling and replaces its subscriber.
        AtomicBoolean read = reading = new AtomicBoolean(true);
        Publisher.setSubscriber(weight -> {
            read.set(false);
            jsCall(String.format("steadyWeight(%d)", weight));
        });
        new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(300);
                    if (!read.get()) break;
                    UartUtils.ReadWeight(pos);
                }
            } catch (Exception e) {
                jsCall("__Error_Happened__('application sleep error')");
            }
        }).start();
    }

    @JavascriptInterface
    public void setVolume(int volume) {
        // Caps the request at maxVolume, then moves the music stream one step at a time until it
        // matches, with flags 0 so no volume UI is shown; e.g. current 3 and target 7 take four
        // ADJUST_RAISE steps.
        volume = Math.min(volume, maxVolume);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > volume) {
            while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > volume) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            }
        } else {
            while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < volume) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            }
        }
    }

    @JavascriptInterface
    public void show() {
        // Shows the status bar again through both zcApi switches; hide() reverses this.
        zcApi.setStatusBar(true);
        zcApi.setGestureStatusBar(true);
    }

    @JavascriptInterface
    public void hide() {
        zcApi.setStatusBar(false);
        zcApi.setGestureStatusBar(false);
    }

    public JsBridge(WebView webView, int softVer, String version, String host, zcapi zcapi, Application application, AudioManager audioManager, int maxVolume) {
        this.webView = webView;
        this.softVer = softVer;
        this.version = version;
        this.host = host;
        this.audioManager = audioManager;
        this.maxVolume = maxVolume;
        zcApi = zcapi;
        /*
         * 初始化串口和串口监听
         */
        UartUtils.init(application, new SerialPortDirectorListens() {
            @Override
            public void onDataReceived(byte[] bytes, SerialPortEnum serialPortEnum) {
                // Drops anything that is not a 5-byte frame starting AA 55, so short reads never
                // reach the indexing below.
                if (!UartUtils.isDataCorrect(bytes)) return;
                switch (bytes[2]) {
                    case 0x11:
                        // Bytes 3 and 4 form a big-endian 16-bit value; masking with 0xff stops
                        // sign extension, e.g. 0x01 0xC8 gives 256 + 200 = 456 rather than 256 -
                        // 56.
                        Publisher.newWeight(((bytes[3] & 0xff) << 8) + (bytes[4] & 0xff));
                        break;
                    case 0x12:
                        // 开门结果
                        if (bytes[3] == 1) {
                            // A 1 in byte 3 means the front door and a 0 the back door, the same
                            // codes OpenDoor sends; any other value is reported to the page as an
                            // error.
                            jsCall("frontGateResult(true)");
                        } else if (bytes[3] == 0) {
                            jsCall("backGateResult(true)");
                        } else {
                            jsCall("__Error_Happened__('unknown open door result from lower machine')");
                        }
                        break;
                    case 0x13:
                        // Decoded the same big-endian way as a weight frame and passed to
                        // volumePulse as one number.
                        jsCall(String.format("volumePulse(%d)", ((bytes[3] & 0xff) << 8) + (bytes[4] & 0xff)));
                        break;
                    case 0x14:
                        jsCall("normalFinish()");
                        break;
                    // The cast makes the case constant fit a byte, where 0xFF is -1; the page
                    // receives both a generic error and errorWhileOuting.
                    case (byte) 0xff:
                        jsCall("__Error_Happened__('error from lower machine: 0xFF')");
                        jsCall("errorWhileOuting('error from lower machine: 0xFF')");
                        break;
                    default:
                        jsCall("__Error_Happened__('unknown data from lower machine')");
                }
            }

            @Override
            public void onDataSent(byte[] bytes, SerialPortEnum serialPortEnum) {

            }

            @Override
            public void openState(SerialPortEnum serialPortEnum, File file, SerialStatus serialStatus) {

            }
        });
    }
}
