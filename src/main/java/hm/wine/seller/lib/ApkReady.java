/*
 * Callback that receives the file path of a downloaded APK.
 */
package hm.wine.seller.lib;

public interface ApkReady {
    void onApkReady(String path);
}
