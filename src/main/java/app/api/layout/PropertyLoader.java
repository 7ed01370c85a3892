package app.api.layout;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;
import app.api.PropertyListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.AppProperty;

import sinm.oc.mz.exception.MbaasException;

/**
 * Fetches the app property settings and delivers them through a PropertyListener. The private
 * constructor casts the generic listener to PropertyListener, which create guarantees by its
 * parameter type. The onSuccess and onError overrides forward results to that listener, and skip
 * it when it is null. No request body is sent.
 */
public class PropertyLoader extends AppCenterApiRequest<RequestModel, AppProperty> {

    /**
     * The same listener given to the base class, kept typed so property-specific callbacks can be
     * called.
     */
    private PropertyListener listener3;

    private PropertyLoader(@NonNull Context context, BaseApiListener listener) {
        super(context, listener);
        this.listener3 = (PropertyListener) listener;
    }

    public static PropertyLoader create(Context context, int requestId, PropertyListener listener) {
        PropertyLoader task = new PropertyLoader(context, listener);
        task.execute(requestId);
        return task;
    }

    @Override
    protected void onError(int requestId, int type, CommonInfo commonInfo, MbaasException e) {
        if (null == listener3) {
            return;
        }
        // Only the request id and type reach the listener; the CommonInfo and exception are not
        // passed on.
        listener3.onPropertyError(requestId, type);
    }

    @Override
    protected AppProperty parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and rethrown. An empty body yields null.
            return  new Gson().fromJson(responseBody, AppProperty.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onSuccess(int requestId, int type, AppProperty data) {
        if (null == listener3) {
            return;
        }
        // Parsed properties go directly to the listener; data may be null for an empty body.
        listener3.onPropertyResponse(requestId, type, data);
    }

    @Override
    protected RequestModel getRequestModel() {
        return null;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_property;
    }

}
