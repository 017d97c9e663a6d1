/*
 * Shows the local web front end in a WebView with JavaScript on, and gives its scripts the native
 * JsBridge, built with the version, update URL, board API, audio manager and maximum music volume.
 * onDestroy calls UartUtils.close and releases the wake lock taken in onCreate.
 */
package hm.wine.seller;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.zcapi;

import hm.wine.seller.lib.JsBridge;
import hm.wine.seller.lib.UartUtils;
import hm.wine.seller.lib.WakeLock;

public class MainActivity extends Activity {
    // 设置：前端页面和版本检查地址（本机）
    static final String PAGE_URL = "http://localhost:8000/";
    static final String UPDATE_URL = "http://localhost:8000/version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Registered before loadUrl because WebView exposes an added interface only to pages
        // loaded after it.
        webView.addJavascriptInterface(new JsBridge(webView, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, UPDATE_URL,
                new zcapi(), getApplication(), audioManager, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), "JsBridge");
        webView.loadUrl(PAGE_URL);
        WakeLock.acquireWakeLock(this);
    }

    @Override
    protected void onDestroy() {
        UartUtils.close();
        WakeLock.releaseWakeLock();
        super.onDestroy();
    }
}
