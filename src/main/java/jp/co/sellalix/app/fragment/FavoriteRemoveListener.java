/*
 * Receives the result of the removal confirmation dialog. When the user confirms, it sends the
 * favorite-removal request for the store detail screen's shop, using the session ID held by the
 * FavoriteButtonListener that opened the dialog.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.favorite.RegistFavoriteShopTask;
import app.dialog.ActivityResultCallback;

class FavoriteRemoveListener implements ActivityResultCallback {

    final FavoriteButtonListener listener;

    FavoriteRemoveListener(FavoriteButtonListener favoriteButtonListener) {
        listener = favoriteButtonListener;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // A result code of 0 sends nothing; any other value counts as confirmation.
        if (resultCode == 0) {
            return;
        }

        // ok
        FragmentActivity activity = listener.fragment.getActivity();
        RegistFavoriteShopTask.create(
                activity
                , StoreDetailFragment.REQUEST_CODE_FAVORITE_REMOVE
                , listener.sessionId
                , listener.fragment.shopId
                , listener.fragment.shopName
                , "1"
                , listener.fragment);
    }
}
