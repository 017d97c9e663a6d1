/*
 * The reply's data: ver, which is checked against the app's version code, and the APK's download
 * url.
 */
package hm.wine.seller.bean;

public class HttpRespData {
    private int ver;
    private String url;

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
