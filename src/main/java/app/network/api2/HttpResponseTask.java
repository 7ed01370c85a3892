package app.network.api2;

import java.io.IOException;

import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpResponseTask implements Runnable {
    public final Function1<PayPayHttpResponse, Unit> callback;
    public final Response response;

    public HttpResponseTask(Function1<PayPayHttpResponse, Unit> callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        // With no callback the body is closed unread.
        if (this.callback != null) {
            ResponseBody body = this.response.body();
            String str = null;
            if (body != null) {
                try {
                    str = body.string();
                } catch (IOException e) {
                    // A body that breaks off is a failed call, reported as ApiClient reports a
                    // network failure.
                    String message = e.getMessage() != null ? e.getMessage() : "error";
                    this.callback.invoke(new PayPayHttpResponse.PayPayHttpError(message));
                    return;
                }
            }
            if (str == null) {
                str = "";
            }
            // A read body is delivered as success with the raw status code, even for error codes; a
            // missing body becomes empty text.
            this.callback.invoke(new PayPayHttpResponse.PayPayHttpSuccess(str, this.response.code()));
        } else {
            this.response.close();
        }
    }
}
