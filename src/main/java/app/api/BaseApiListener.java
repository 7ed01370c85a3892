/*
 * Maintenance and network-failure callbacks that the other listener interfaces shown here extend.
 */
package app.api;

public interface BaseApiListener {

    void onMaintenance(int callId);

    void onNetworkError(int callId);
}
