// Stand-in for a part of the ad SDK (ads are not rebuilt here): plays the ad video in the fullscreen screen
// with ExoPlayer and reports start, quartiles, progress, end and errors.
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class PlayerController {

    public enum VolumeState {
        ON_FULL(1f), ON_DUCK(0.2f), OFF(0f);

        final float volume;

        VolumeState(float volume) {
            this.volume = volume;
        }
    }

    public interface PlayerEventListener {
        void onReady();

        void onPlaybackStart();

        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();

        void onComplete();

        void onPlaybackEnd();

        void onProgress(long position, long duration);

        void onTrackingEvent(List<String> urls);

        void onVastError(ErrorContainer errorContainer, List<String> urls);

        void onPlayerError(Exception e);
    }

    private static final long PROGRESS_INTERVAL_MILLIS = 200;

    private final PlayerView playerView;
    private final SimpleExoPlayer player;
    private final Handler handler;
    private final PlayerEventListener listener;
    private final VastAd vastAd;
    private boolean ready;
    private boolean started;
    private int quartile;
    private boolean completed;
    private boolean failed;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !ready) {
                ready = true;
                listener.onReady();
            } else if (state == Player.STATE_ENDED && !completed) {
                completed = true;
                handler.removeCallbacks(progress);
                listener.onComplete();
                listener.onPlaybackEnd();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying && !started) {
                started = true;
                listener.onPlaybackStart();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            failed = true;
            handler.removeCallbacks(progress);
            listener.onVastError(new ErrorContainer(ErrorContainer.Code.VAST_ERROR_PROBLEM_DISPLAYING_MEDIA_FILE, error.getMessage()),
                    vastAd.errorUrls);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (duration > 0) {
                listener.onProgress(position, duration);
                while (quartile < 3 && position * 4 >= duration * (quartile + 1)) {
                    quartile++;
                    if (quartile == 1) {
                        listener.onFirstQuartile();
                    } else if (quartile == 2) {
                        listener.onMidpoint();
                    } else {
                        listener.onThirdQuartile();
                    }
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public PlayerController(PlayerView playerView, SimpleExoPlayer player, Handler handler, PlayerEventListener listener, VastAd vastAd) {
        this.playerView = playerView;
        this.player = player;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;
    }

    /** Shows the player; a player already buffered reports ready at once. */
    public void prepare() {
        playerView.setUseController(false);
        playerView.setPlayer(player);
        player.addListener(playerListener);
        playerListener.onPlaybackStateChanged(player.getPlaybackState());
    }

    public void play() {
        player.setPlayWhenReady(true);
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        player.setPlayWhenReady(false);
        handler.removeCallbacks(progress);
    }

    public void release() {
        handler.removeCallbacks(progress);
        player.removeListener(playerListener);
        playerView.setPlayer(null);
        player.release();
    }

    public void setVolumeState(VolumeState state) {
        player.setVolume(state.volume);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFailed() {
        return failed;
    }
}
