package jp.co.sellalix.app.common;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * アプリ起動時に一度だけ行うライブラリの初期化.
 */
public class AppInitializer {

    /**
     * Initializes the default FirebaseApp, which SEJApplication.onCreate uses right after this
     * call to fetch the messaging token, and the shared HTTP clients of the API requests.
     */
    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        HttpClients.initialize(context);
    }
}
