/*
 * Reads a raw resource into a string off the main thread and delivers the outcome to a callback as
 * a StringResult or an ErrorResult. Each loadOnBackground call starts a new HandlerThread and
 * posts the read to it. The thread quits once the read is done. The result is posted to the
 * handler the caller supplied, so the callback runs on that handler's thread.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringResourceLoader {
    /**
     * Used by the shorter constructor, so resources are decoded as UTF-8 unless another charset is
     * passed.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");


    @NonNull
    private final Charset charset;
    @NonNull
    private final Context context;
    private final int resourceId;
    @NonNull
    private final ResourceCallback callback;

    public StringResourceLoader(@NonNull Context context, int resourceId, @NonNull ResourceCallback callback) {
        this(context, resourceId, callback, DEFAULT_CHARSET);
    }

    public StringResourceLoader(@NonNull Context context, int resourceId, @NonNull ResourceCallback callback,
                                @NonNull Charset charset) {
        this.context = context;
        this.resourceId = resourceId;
        this.callback = callback;
        this.charset = charset;
    }

    // Reads the resource on a background thread and delivers the result on the main thread.
    public void loadAsync() {
        final Handler handler = new Handler(context.getMainLooper());
        loadOnBackground(handler);
    }

    /**
     * Each call creates and starts its own thread. The handler argument decides where the callback
     * runs, not where the read happens.
     */
    public void loadOnBackground(@NonNull final Handler handler) {
        final HandlerThread thread = new HandlerThread("jp.lorlevik.fluctsdk.internal.io.StringResourceLoader.ioThread");
        thread.start();
        final Handler ioHandler = new Handler(thread.getLooper());
        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    readResource();
                } finally {
                    // quit is in finally so the thread ends even if reading throws an unchecked
                    // exception. Results have already been posted to the other handler, so
                    // quitting does not drop them.
                    thread.quit();
                }
            }

            private void readResource() {
                final Resources resources = context.getResources();
                final String string;

                try {
                    final InputStream inputStream = resources.openRawResource(resourceId);
                    try {
                        // The buffer is sized from available() and filled by one read. The string
                        // is built from just the bytes that read returned.
                        final byte[] bufferPerAvailable = new byte[inputStream.available()];
                        final int readBytes = inputStream.read(bufferPerAvailable);
                        string = new String(bufferPerAvailable, 0, readBytes, charset);
                    } finally {
                        // The stream is closed whether the read succeeds or throws.
                        inputStream.close();
                    }
                } catch (IOException | Resources.NotFoundException e) {
                    notifyError(handler, e);
                    return;
                }


                notifySuccess(handler, string);
            }
        });
    }

    /**
     * The error is delivered by posting to the handler rather than calling the callback directly,
     * so it arrives on the handler's thread.
     */
    private void notifyError(@NonNull Handler handler, @NonNull final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResourceResult result = new ResourceResult.ErrorResult(error);
                callback.onResult(result);
            }
        });
    }

    /**
     * Posts the finished string the same way as an error, so the callback always runs on the
     * handler's thread.
     */
    private void notifySuccess(@NonNull Handler handler, @NonNull final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResourceResult result = new ResourceResult.StringResult(content);
                callback.onResult(result);
            }
        });
    }

    public interface ResourceCallback {
        void onResult(@NonNull ResourceResult result);
    }

    /**
     * The private constructor means the two nested classes are the only subclasses. A callback can
     * tell them apart with instanceof.
     */
    public static abstract class ResourceResult {

        private ResourceResult() {
        }

        public static class StringResult extends ResourceResult {
            @NonNull
            public final String content;

            public StringResult(@NonNull String content) {
                this.content = content;
            }
        }

        public static class ErrorResult extends ResourceResult {
            @NonNull
            public final Throwable error;

            public ErrorResult(@NonNull Throwable error) {
                this.error = error;
            }
        }
    }

}
