/*
 * Callbacks through which LayoutDefLoader reports a parsed layout file or a load failure.
 */
package app.api.listener;

import app.api.BaseApiListener;

import jp.co.sellalix.app.model.api.response.LayoutFile;

public interface LayoutLoadListener extends BaseApiListener {
    void onLayoutLoaded(int requestId, int type, LayoutFile data);
    void onLoadFailed(int requestId, int type);
}
