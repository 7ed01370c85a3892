/*
 * Handles taps on the store detail screen's my-shop button by reading the fragment's
 * favoriteState, which the favorite list response sets. State 1 sends an add request, 2 opens My
 * Page in MainActivity, and 3 asks for confirmation before removal. Each branch first sends an
 * analytics hit, and the requests use the stored session ID with the fragment's shopId and
 * shopName.
 */
package jp.co.sellalix.app.fragment;

import android.content.Intent;
import android.view.View;

import app.favorite.RegistFavoriteShopTask;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.UrlUtils;

/**
 * A new instance is set on the button each time a favorite list response arrives, so sessionId is
 * the session at that moment.
 */
class FavoriteButtonListener implements View.OnClickListener {

    final StoreDetailFragment fragment;
    final String sessionId;

    FavoriteButtonListener(StoreDetailFragment storeDetailFragment, String sessionId) {
        fragment = storeDetailFragment;
        this.sessionId = sessionId;
    }

    @Override
    public void onClick(View v) {
        // State 0 is set before the favorite list loads or after it fails; it falls to default, so
        // a tap does nothing.
        switch (fragment.favoriteState) {
        case 1:
            //  お気に入り登録
            fragment.getSEJApplication().sendGaHitOrScreen(
                    fragment.getString(R.string.event_action_store_detail)
                    , fragment.getString(R.string.event_action_mypage_store)
                    , fragment.getString(R.string.event_label_addition));

            // Passes "0" as the operation flag, while removal passes "1"; the fragment handles the
            // response under REQUEST_CODE_FAVORITE_REGIST and then fetches the list again.
            RegistFavoriteShopTask.create(
                    fragment.getActivity()
                    , StoreDetailFragment.REQUEST_CODE_FAVORITE_REGIST
                    , this.sessionId
                    , fragment.shopId
                    , fragment.shopName
                    , "0"
                    , fragment);
            break;
        case 2:
            // アカウントへ遷移
            fragment.getSEJApplication().sendGaHitOrScreen(
                    fragment.getString(R.string.event_action_store_detail)
                    , fragment.getString(R.string.event_action_mypage_store)
                    , fragment.getString(R.string.event_label_limit));

            // State 2 means the list already holds 10 or more shops and this one is not among
            // them. Instead of adding, the user is sent to My Page: the pending deep link is
            // stored on the application, then MainActivity is started.
            UrlUtils.DeepLinkAction action = UrlUtils.DeepLinkAction.MyPage;
            fragment.getSEJApplication().setPendingDeepLinkAction(action);

            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity instead
            // of stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(fragment.getContext(), MainActivity.class);
            fragment.startActivity(intent);
            break;
        case 3:
            // 削除ポップアップ
            fragment.getSEJApplication().sendGaHitOrScreen(
                    fragment.getString(R.string.event_action_store_detail)
                    , fragment.getString(R.string.event_action_mypage_store)
                    , fragment.getString(R.string.event_label_delete));

            // The dialog's result goes to FavoriteRemoveListener, which holds this listener so it
            // can reach the same fragment and session ID.
            ErrorDialogFragment.showTwoButtonDialog(
                    0
                    , fragment.getFragmentManager()
                    , 0
                    , R.string.favorite_remove_explain
                    , R.string.ok
                    , R.string.cancel
                    , new FavoriteRemoveListener(this));

            break;
        default:
            break;
        }

    }
}
