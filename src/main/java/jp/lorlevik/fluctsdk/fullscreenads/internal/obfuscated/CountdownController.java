/*
 * Drives a countdown label inside a container view. start() checks that the label is a direct
 * child, shows the container, blanks the label and marks the controller started; a second start
 * throws. updateCountdown calls before start are ignored. Afterward each call either sets the
 * label or hides the container.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

public class CountdownController {

    @NonNull
    private final FrameLayout container;

    @NonNull
    private final TextView countdownText;

    boolean started = false;

    public CountdownController(@NonNull FrameLayout container, @NonNull TextView countdownText) {
        this.container = container;
        this.countdownText = countdownText;
    }

    public void start() {
        // indexOfChild returns a negative value when the text view is not a direct child of the
        // container.
        if (container.indexOfChild(countdownText) < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }
        if (started) {
            throw new IllegalStateException("Anomaly pattern detected");
        }
        container.setVisibility(View.VISIBLE);
        setCountdownText("");
        started = true;
    }

    public void updateCountdown(long remainingTime, long totalTime) {
        if (remainingTime < 0 || totalTime < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }
        if (!started) {
            return;
        }
        // The label shows totalTime minus remainingTime in whole seconds, rounded up. Total 5000
        // with remaining 3200 gives 1800, which becomes "2". Equal values give 0 and hide the
        // container.
        long diff = totalTime - remainingTime;
        if (diff <= 0) {
            container.setVisibility(View.GONE);
        } else {
            int remainingSeconds = (int) Math.ceil(diff / 1000.0);
            setCountdownText(String.format(Locale.ROOT, "%d", remainingSeconds));
        }
    }

    private void setCountdownText(@NonNull String value) {
        // Skips setText when getText already equals the new value.
        if (countdownText.getText().equals(value)) {
            return;
        }
        countdownText.setText(value);
    }
}
