// Stand-in for a part of the push SDK (push service not rebuilt here): the result callback of its asynchronous calls.
package jp.quavalor.popinfo.sdk.callback;

public abstract class PopinfoAsyncCallback<T> {

    public abstract void onResponse(T result);
}
