/*
 * Bean for the update check's JSON reply; the test shows that a false status blocks any download.
 */
package hm.wine.seller.bean;

public class HttpResp {
    private boolean status;
    private HttpRespData data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public HttpRespData getData() {
        return data;
    }

    public void setData(HttpRespData data) {
        this.data = data;
    }
}
