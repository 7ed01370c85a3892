/*
 * Runnable that turns a balance response into either a success or an error on the callback held
 * inside a UserBalanceCallback.
 */
package app.network.api2;

import jp.dalronex.android.ext.sdk.network.entity.UserBalancePayload;
import jp.dalronex.android.ext.sdk.network.entity.UserBalanceResponse;
import jp.dalronex.android.ext.sdk.network.entity.WalletSummary;

import kotlin.Pair;

public final class BalanceSuccessTask implements Runnable {
    public final UserBalanceCallback listener;
    public final UserBalanceResponse response;

    public BalanceSuccessTask(UserBalanceCallback listener, UserBalanceResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        UserBalanceResponse response = this.response;
        // The response, its payload and the wallet summary are each checked for null, so a null
        // anywhere in the chain ends in onError instead of throwing.
        if (response != null) {
            UserBalancePayload payload = response.getPayload();
            if (payload != null) {
                WalletSummary summary = payload.getWalletSummary();
                if (summary != null) {
                    // The success pair carries the total balance info first and the payload's
                    // update time second.
                    this.listener.callback.onSuccess(new Pair<>(summary.getTotalBalanceInfo(), this.response.getPayload().getUpdatedAt()));
                    return;
                }
            }
        }
        // Reached only when some link in the chain was null.
        this.listener.callback.onError();
    }
}
