// Stand-in for the Twitter Kit sign-in client (com.twitter.sdk.android; not served). The app only hands it
// activity results; no sign-in is ever started, so there is nothing to deliver.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
