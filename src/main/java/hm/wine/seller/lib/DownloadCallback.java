/*
 * Saves a successful OkHttp response body as update.apk in the public Downloads folder, replacing
 * any earlier file, then hands its absolute path to the ApkReady listener; on request failure, a
 * non-success code, a null body or a write error it only logs or returns, so the listener is not
 * called.
 */
package hm.wine.seller.lib;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {
    private final ApkReady apkReady;

    public DownloadCallback(ApkReady apkReady) {
        this.apkReady = apkReady;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apk = new File(dir, "update.apk");
        // Closing the response here frees its connection on every exit, including the early
        // return.
        try (response) {
            if (!response.isSuccessful() || response.body() == null) return;
            dir.mkdirs();
            Files.copy(response.body().byteStream(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Runs only after the whole body was copied, with the response already closed.
        apkReady.onApkReady(apk.getAbsolutePath());
    }
}
