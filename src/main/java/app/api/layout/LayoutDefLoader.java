/*
 * Loads a layout definition file and delivers it through a LayoutLoadListener instead of the
 * generic listener callbacks. create stores the caller's URL, which getFallbackUrl returns, and
 * then calls execute. The onSuccess and onError overrides forward only the request id and type,
 * plus the parsed LayoutFile on success. No request body is sent.
 */
package app.api.layout;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;
import app.api.listener.LayoutLoadListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.LayoutFile;

import sinm.oc.mz.exception.MbaasException;

public class LayoutDefLoader extends AppCenterApiRequest<RequestModel, LayoutFile> {

    /**
     * The same listener object as the one given to the base class, kept under its narrower type so
     * the layout-specific callbacks can be called.
     */
    private LayoutLoadListener listener2;
    private String url;

    private LayoutDefLoader(@NonNull Context context, BaseApiListener listener) {
        super(context, listener);
        // The constructor is private and create accepts only a LayoutLoadListener, so this cast
        // cannot fail. A null listener stays null here.
        this.listener2 = (LayoutLoadListener) listener;
    }

    public static LayoutDefLoader create(Context context, int requestId, String url, LayoutLoadListener listener) {
        LayoutDefLoader task = new LayoutDefLoader(context, listener);
        // The URL is stored before execute is called, so it is already set when the request
        // starts.
        task.setUrl(url);
        task.execute(requestId);
        return task;
    }

    @Override
    protected void onError(int requestId, int type, CommonInfo commonInfo, MbaasException e) {
        // A null listener makes the error silently ignored.
        if (null == listener2) {
            return;
        }
        // The CommonInfo and exception are dropped; the listener learns only the request id and
        // error type.
        listener2.onLoadFailed(requestId, type);
    }

    @Override
    protected LayoutFile parseResponse(String responseBody) {
        try {
            return  new Gson().fromJson(responseBody, LayoutFile.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onSuccess(int requestId, int type, LayoutFile data) {
        if (null == listener2) {
            return;
        }
        // Hands the parsed layout straight to the listener; a null body can arrive here as null
        // data.
        listener2.onLayoutLoaded(requestId, type, data);
    }

    @Override
    protected RequestModel getRequestModel() {
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getFallbackUrl() {
        // Returns the URL passed to create, or null if setUrl was never called.
        return url;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_layout_def;
    }

}
