/*
 * Callable whose call returns null every time, shared through one static instance.
 */
package app.sdk.async;

import java.util.concurrent.Callable;

public final class NullResultCallable<V> implements Callable {
    public static final NullResultCallable instance = new NullResultCallable<>();

    @Override
    public Object call() {
        return null;
    }
}
