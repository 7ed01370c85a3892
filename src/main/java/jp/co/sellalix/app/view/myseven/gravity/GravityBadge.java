/*
 * One badge image, plus an optional balloon view, moved by simple per-frame physics. Callers set
 * the velocity through applyTilt, which adds sensor tilt and then damps by FRICTION, or through
 * pullTo, which aims at a touch point. They then call updatePhysics, which adds the velocity to
 * the stored top-left position and copies it to the view's X and Y. distanceTo treats each badge
 * as a circle whose diameter is its larger image side.
 */
package jp.co.sellalix.app.view.myseven.gravity;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.sellalix.app.model.app.badge.MySevenBadgeInfo;

/**
 * GravityAnimationView 上を重力とドラッグで動くMy7マーク１個分のView。
 * 位置は左上座標(px)、速度は1フレームあたりの移動量(px)。
 */
public class GravityBadge extends FrameLayout {
    /** 1フレームごとに残す速度の割合 */
    private static final float FRICTION = 0.9f;
    /** 傾き(m/s^2)を速度へ換算する係数 */
    private static final float TILT_FACTOR = 0.1f;
    /** ドラッグ時にタッチ位置へ寄せる割合 */
    private static final float PULL_FACTOR = 0.05f;

    private final MySevenBadgeInfo badgeInfo;
    private final ImageView imageView;
    private float posX;
    private float posY;
    private float velocityX;
    private float velocityY;

    public GravityBadge(Context context, MySevenBadgeInfo badgeInfo) {
        super(context);
        this.badgeInfo = badgeInfo;
        imageView = new ImageView(context);
        imageView.setImageDrawable(badgeInfo.getBadgeImageForAnimation(context));
        addView(imageView, new LayoutParams(badgeInfo.getWith(), badgeInfo.getHeight()));
        if (badgeInfo.showBalloon()) {
            addView(badgeInfo.getBalloonView(context));
        }
    }

    public MySevenBadgeInfo getMySevenBadgeInfo() {
        return badgeInfo;
    }

    /**
     * @return マーク画像の大きい方の辺(px)
     */
    public int getImageSize() {
        return Math.max(badgeInfo.getWith(), badgeInfo.getHeight());
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    /**
     * 加速度センサーの値で速度を変える。x は右端が下がると負、y は下端が下がると正になるため、x は符号を反転する。
     * マークごとのスピードが大きいほど速く動く。
     */
    public void applyTilt(float tiltX, float tiltY) {
        // Example: velocityX 0, tiltX -2 and speed 5 give (0 + 2 * 0.1 * 5) * 0.9 = 0.9 px per
        // frame to the right. With no tilt the velocity shrinks by 10% on each call.
        velocityX = (velocityX - tiltX * TILT_FACTOR * badgeInfo.getSpeed()) * FRICTION;
        velocityY = (velocityY + tiltY * TILT_FACTOR * badgeInfo.getSpeed()) * FRICTION;
    }

    /**
     * ドラッグ中、マークの中心をタッチ位置へ寄せる速度にする。
     */
    public void pullTo(float x, float y) {
        // Replaces the velocity instead of adding to it, so tilt history is dropped while
        // dragging. A centre 100 px left of the touch moves 5 px this frame.
        velocityX = (x - centerX()) * PULL_FACTOR;
        velocityY = (y - centerY()) * PULL_FACTOR;
    }

    /**
     * 速度の分だけ位置を進め、Viewの表示位置に反映する。
     */
    public void updatePhysics() {
        posX += velocityX;
        posY += velocityY;
        setX(posX);
        setY(posY);
    }

    /**
     * 他のマークとの重なりの量(px)を返す。重なっていなければ0以下。
     */
    public double distanceTo(GravityBadge other) {
        double dx = centerX() - other.centerX();
        double dy = centerY() - other.centerY();
        // Example: two 60 px badges whose centres are 50 px apart give (60 + 60) / 2 - 50 = 10 px
        // of overlap.
        return (getImageSize() + other.getImageSize()) / 2.0 - Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 画像を外し、子Viewを破棄する。
     */
    public void release() {
        imageView.setImageDrawable(null);
        removeAllViews();
    }

    private float centerX() {
        // Centres assume a square of the larger side, so a 40x60 image is centred 30 px from its
        // top-left on both axes.
        return posX + getImageSize() / 2f;
    }

    private float centerY() {
        return posY + getImageSize() / 2f;
    }
}
