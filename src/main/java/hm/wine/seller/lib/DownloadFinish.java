/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package hm.wine.seller.lib;

public interface DownloadFinish {
    void finish();
}
