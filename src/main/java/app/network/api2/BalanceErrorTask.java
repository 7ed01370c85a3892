/*
 * Runnable that reports a balance failure by calling onError on the callback inside its
 * UserBalanceCallback.
 */
package app.network.api2;

public final class BalanceErrorTask implements Runnable {
    public final UserBalanceCallback listener;

    public BalanceErrorTask(UserBalanceCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.callback.onError();
    }
}
