/*
 * Holds one My7 badge built from a BadgeGetInfo response and turns its gauge progress into an
 * on-screen size, a speed and a pressable drawable. The constructor parses the gauge and threshold
 * strings. setBadgeImage must run next, because it stores the bitmap and fills mSizeKind, mWidth,
 * mHeight and mSpeed, which getBadgeImageForAnimation, getBalloonSize and getBalloonView then
 * read. The size class follows how close the gauge is to the threshold: a badge near the threshold
 * is Big and slow, and one far from it is Small and fast. The balloon view is a shadowed image
 * with a centred message, and its size and text size also follow the size class.
 */
package jp.co.sellalix.app.model.app.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.Random;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * My7マーク１個分のデータクラス 
 */
public class MySevenBadgeInfo extends AppModelBase {

    /**
     * My7マークサイズの種別
     */
    public enum SizeKind {
        /** 小さい場合 */
        Small("S"),
        /** 通常の場合 */
        Normal("M"),
        /** 大きい場合 */
        Big("L");

        /**
         * GoogleAnalytics用二八文字列
         */
        private String gaSizeKind;

        /**
         * @param text my7マークサイズ種別文字列 ("S","M","L")
         */
        SizeKind(String text) {
            gaSizeKind = text;
        }

        /**
         * @return GoogleAnalytics用二八文字列
         */
        public String getGaSizeKind() {
            return gaSizeKind;
        }
    }

    /** My7マークサイズ種別 */
    private SizeKind mSizeKind;
    /** My7マーク幅 */
    private int mWidth;
    /** My7マーク高さ */
    private int mHeight;
    /** My7マークスピード */
    private float mSpeed;
    /** My7マークビットマップ */
    private Bitmap mBadgeImage;
    /** My7マークビットマップの基準サイズ */
    private static final int BASE_BADGE_IMAGE_SIZE = 90;

    /** My7マークID。 */
    private String mId;
    /** Fdsplyバッジゲージ累積数値 */
    private long mGaugeRsekNum;
    /** Fdsplyバッジランク到達閾値 */
    private long mRnkAchieveTrsld;
    /** BadgeGetInfo */
    private BadgeGetInfo mBadgeGetInfo;
    /** 吹き出しを表示するかどうか */
    private boolean mShowBalloon;

    /**
     * コンストラクタ
     *
     * @param badgeInfo My7マークリストの情報
     */
    public MySevenBadgeInfo(BadgeGetInfo badgeInfo) {
        this.mBadgeGetInfo = badgeInfo;
        this.mId = badgeInfo.getBadgeId();
        // Long.parseLong throws NumberFormatException for a null or non-numeric string, so both
        // response values must be plain decimal integers or construction fails.
        this.mGaugeRsekNum = Long.parseLong(mBadgeGetInfo.getFdsplyBadgeGaugeRsekNum());
        this.mRnkAchieveTrsld = Long.parseLong(mBadgeGetInfo.getFdsplyBadgeRnkAchieveTrsld());
        // The balloon stays hidden until setShowBalloon(true) is called; showBalloon reads the
        // flag back.
        this.mShowBalloon = false;
    }

    /**
     * @return BadgeGetInfo
     */

    public BadgeGetInfo getBadgeGetInfo() {
        return mBadgeGetInfo;
    }

    /**
     * @return My7マーク状態ドローアブル
     */
    public StateListDrawable getBadgeImageForAnimation(Context context) {
        // The pressed state shows a darkened copy and every other state shows the plain bitmap;
        // mBadgeImage must already have been set by setBadgeImage.
        StateListDrawable stateBadgeImage = new StateListDrawable();
        // mutate() gives this drawable its own state, so the color filter below does not darken
        // other drawables sharing that state.
        Drawable drawableBadgeImage = new BitmapDrawable(context.getResources(), mBadgeImage).mutate();

        // SRC_ATOP paints the translucent black only over the bitmap's opaque pixels, so
        // transparent corners stay transparent.
        drawableBadgeImage.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);

        // ハイライトステート設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateBadgeImage.addState(new int[]{android.R.attr.state_pressed}, drawableBadgeImage);
        } else {
            // Before Lollipop the filtered drawable is baked into a bitmap; if even a quarter-size
            // bitmap cannot be allocated, the filtered drawable itself is used.
            Bitmap highlightBitmap = getBitmapForKitKat(drawableBadgeImage, 1);
            if (highlightBitmap == null) {
                stateBadgeImage.addState(new int[]{android.R.attr.state_pressed}, drawableBadgeImage);
            } else {
                Drawable highlightDrawable = new BitmapDrawable(context.getResources(), highlightBitmap);
                stateBadgeImage.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
            }
        }

        // デフォルトステート設定
        Drawable drawableBadgeImage2 = new BitmapDrawable(context.getResources(), mBadgeImage);
        // A negative state matches any unpressed state; it is added after the pressed entry
        // because StateListDrawable picks the first entry that matches.
        stateBadgeImage.addState(new int[]{-android.R.attr.state_pressed}, drawableBadgeImage2);

        return stateBadgeImage;
    }

    /**
     * KitKatとそれ以下の端末のときにビットマップ化するメソッド
     *
     * @param badgeImage  アルファ変更するドローアブル
     * @param sampleRatio サンプリングレート
     *
     */
    private Bitmap getBitmapForKitKat(Drawable badgeImage, int sampleRatio) {

        // Recursion tries ratios 1, 2 and 4 only; the next doubling reaches 8 and returns null, so
        // the caller falls back.
        if (sampleRatio > 4) return null;

        int sampledWidth;
        int sampledHeight;

        try {
            // Dividing the intrinsic size shrinks the copy: at ratio 2, a 180x180 drawable renders
            // into 90x90.
            sampledWidth = badgeImage.getIntrinsicWidth() / sampleRatio;
            sampledHeight = badgeImage.getIntrinsicHeight() / sampleRatio;
            Bitmap highlightBitmap = Bitmap.createBitmap(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(highlightBitmap);
            // setBounds scales the drawing to fit the reduced bitmap, and it also changes the
            // bounds of the drawable passed in.
            badgeImage.setBounds(0, 0, sampledWidth, sampledHeight);
            badgeImage.draw(canvas);
            return highlightBitmap;
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            // On out-of-memory the error is logged and the render is retried at half the edge
            // length, which is a quarter of the pixels.
            return getBitmapForKitKat(badgeImage, sampleRatio * 2);
        }

    }

    /**
     * 吹き出しのサイズを取得するメソッド
     *
     * @param context コンテキスと
     *
     */
    public int getBalloonSize(Context context) {
        // Returns the full dimension for Big and for an unset size kind (setBadgeImage not yet
        // run, or it returned early). Small halves it, and Normal divides before multiplying, so
        // 100 px gives 33*2 = 66.
        int balloonSize = context.getResources().getDimensionPixelSize(R.dimen.mayseven_balloon_size);
        if (mSizeKind == SizeKind.Small) {
            balloonSize = balloonSize / 2;
        } else if (mSizeKind == SizeKind.Normal) {
            balloonSize = balloonSize / 3 * 2;
        }
        return balloonSize;
    }

    /**
     * 吹き出しのViewを生成・取得するメソッド
     *
     * @param context コンテキスト
     *
     */
    public View getBalloonView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(context.getResources().getString(R.string.myseven_balloon_message));
        // The text is 8, 10 or 12 dp depending on the size kind, and 12 when the kind is unset.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getBalloonTextSize());
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayout.gravity = Gravity.CENTER;
        text.setLayoutParams(textLayout);

        ImageView balloon = new ImageView(context);

        // 影をつける
        Drawable drawableShadow = ContextCompat.getDrawable(context, R.drawable.bg_milebaloon).mutate();
        // Both layers come from the same drawable resource; mutate() keeps the black tint and
        // alpha on this shadow copy from reaching the top copy or other users of the resource.
        drawableShadow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        // Drawable alpha runs from 0 to 255, so 50 gives a faint shadow.
        drawableShadow.setAlpha(50); // アルファをきめ打ち
        Drawable balloonShadow = ContextCompat.getDrawable(context, R.drawable.bg_milebaloon).mutate();
        Drawable balloonDrawable[] = {drawableShadow, balloonShadow};
        LayerDrawable balloonLayer = new LayerDrawable(balloonDrawable);
        int balloonShadowOffset = context.getResources().getDimensionPixelSize(R.dimen.mayseven_balloon_padding);
        int balloonShadowRatio = 2;
        // Only the top layer is inset: left and top by half the padding, right and bottom by the
        // full padding, so the shadow shows along the lower-right edges. A padding of 10 px gives
        // insets 5, 5, 10, 10.
        balloonLayer.setLayerInset(1, balloonShadowOffset / balloonShadowRatio, balloonShadowOffset / balloonShadowRatio, balloonShadowOffset, balloonShadowOffset);
        balloon.setAlpha(0.95f); // アルファをきめ打ち
        balloon.setImageDrawable(balloonLayer);

        balloon.setAdjustViewBounds(true); // 縦横比と画像の内部シャドーをキープ
        balloon.setScaleType(ImageView.ScaleType.CENTER_INSIDE); // 縦横比を崩さずに内部に表示
        int balloonSize = getBalloonSize(context);
        FrameLayout.LayoutParams ballonLayout = new FrameLayout.LayoutParams(balloonSize, balloonSize);
        balloon.setLayoutParams(ballonLayout);

        // setX is relative to the parent, which puts the balloon's centre on the badge's right
        // edge: mWidth 180 and a balloon of 66 place the frame at x 147.
        frame.setX(mWidth - balloonSize / 2);
        frame.setY(0);
        frame.setLayoutParams(new FrameLayout.LayoutParams(balloonSize, balloonSize));

        // The image is added first and the text second because FrameLayout draws later children on
        // top, so the message overlays the balloon.
        frame.addView(balloon);
        frame.addView(text);
        return frame;
    }

    /**
     * 吹き出しのテキストのサイズを取得するメソッド
     *
     */
    private int getBalloonTextSize() {
        int balloonTextSize = 12;
        if (mSizeKind == SizeKind.Small) {
            balloonTextSize = 8;
        } else if (mSizeKind == SizeKind.Normal) {
            balloonTextSize = 10;
        }
        return balloonTextSize;
    }

    /**
     * Getter
     */
    public long getGaugeRsekNum() {
        return mGaugeRsekNum;
    }

    /**
     * Getter
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Getter
     */
    public String getId() {
        return mId;
    }

    /**
     * Getter
     */
    public long getRnkAchieveTrsld() {
        return mRnkAchieveTrsld;
    }

    /**
     * Getter
     */
    public SizeKind getSizeKind() {
        return mSizeKind;
    }

    /**
     * Getter
     */
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Getter
     */
    public int getWith() {
        return mWidth;
    }

    /**
     * ダウンロードしたイメージを設定します。
     *
     * @param context    コンテキスト
     * @param badgeImage 設定するビットマップ
     */
    public void setBadgeImage(Context context, Bitmap badgeImage) {
        // The bitmap is stored before any early return, so it is kept even when size and speed are
        // not computed.
        mBadgeImage = badgeImage;

        BigDecimal bigGaugeRsekNum = new BigDecimal(mGaugeRsekNum);
        BigDecimal bigRnkAchieveTrsld = new BigDecimal(mRnkAchieveTrsld);

        // This is the remaining distance to the threshold, and it is negative once the gauge has
        // passed it.
        double targetGap =
                bigRnkAchieveTrsld.subtract(bigGaugeRsekNum).doubleValue();

        // ランクアップまでの距離計算
        double stanByRatio = 0;

        // The ratio stays 0 when either value is zero, which sends the badge to Small unless
        // targetGap is 2 or less. Example: gauge 50 and threshold 100 give 0.500.
        if (!BigDecimal.ZERO.equals(bigRnkAchieveTrsld) && !BigDecimal.ZERO.equals(bigGaugeRsekNum)) {

            stanByRatio =
                    bigGaugeRsekNum.divide(bigRnkAchieveTrsld, 3, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        Random random = new Random();

        // Contextがnullの場合
        if (context == null) return;
        // Contextからリソース取得
        Resources resource = context.getResources();
        // A null context, resources or metrics returns early and leaves size kind, width, height
        // and speed unchanged, which is null or zero on a first call.
        if (resource == null) return;
        // リソースからディスプレイ情報を取得
        DisplayMetrics metrics = resource.getDisplayMetrics();
        if (metrics == null) return;

        // ランクアップ間近の場合は大きく、遠いほど小さく速く表示する
        if (targetGap <= 2 || stanByRatio >= 0.67) {
            // Big applies when two or fewer points remain or the ratio reaches 0.67: the width is
            // 1.5 x 90 dp (270 px at density 2) and the speed is in [1.0, 1.5).
            mSizeKind = SizeKind.Big;
            mWidth = (int) (1.5 * metrics.density * BASE_BADGE_IMAGE_SIZE);
            mSpeed = random.nextFloat() / 2.0f + 1;

        } else if (stanByRatio >= 0.34 && stanByRatio < 0.67) {
            // Normal covers ratios from 0.34 up to but not including 0.67: the width is 90 dp (180
            // px at density 2) and the speed is in [1.5, 2.5). Gauge 50 of threshold 100 lands
            // here.
            mSizeKind = SizeKind.Normal;
            mWidth = (int) ((double) BASE_BADGE_IMAGE_SIZE * metrics.density);
            mSpeed = random.nextFloat() + 1.5f;

        } else {
            // Everything else is Small: 3/4 rounds to 0.750, so the width is 67.5 dp (135 px at
            // density 2), and two random floats give a speed in [2.5, 4.5).
            mSizeKind = SizeKind.Small;
            BigDecimal sizeRatio = new BigDecimal(3);
            sizeRatio = sizeRatio.divide(new BigDecimal(4), 3, BigDecimal.ROUND_HALF_UP);
            mWidth = (int) (sizeRatio.doubleValue() * metrics.density * BASE_BADGE_IMAGE_SIZE);
            mSpeed = random.nextFloat() + 2.5f + random.nextFloat();
        }
        // The badge starts square; the block below shrinks the shorter side to match the bitmap's
        // aspect ratio.
        mHeight = mWidth;

        // 縦横比検証
        float badgeImageWidth = mBadgeImage.getWidth();
        float badgeImageHeight = mBadgeImage.getHeight();

        // For a landscape bitmap, height = width / bitmapWidth (to 3 decimals) x bitmapHeight, so
        // a 200x100 bitmap with width 180 gives 0.900 x 100 = 90.
        if (badgeImageWidth > badgeImageHeight) {
            BigDecimal bigWidth = new BigDecimal(mWidth);
            BigDecimal bigHeight = new BigDecimal(mHeight);

            bigHeight = bigWidth.divide(new BigDecimal(badgeImageWidth), 3, BigDecimal.ROUND_HALF_UP);
            bigHeight = bigHeight.multiply(new BigDecimal(badgeImageHeight));

            mHeight = bigHeight.intValue();
        } else if (badgeImageWidth < badgeImageHeight) {
            // A portrait bitmap uses the same formula with the sides swapped, so 100x200 at height
            // 180 gives width 90; a square bitmap keeps both sides equal.
            BigDecimal bigWidth = new BigDecimal(mHeight);
            BigDecimal bigHeight = new BigDecimal(mWidth);

            bigHeight = bigWidth.divide(new BigDecimal(badgeImageHeight), 3, BigDecimal.ROUND_HALF_UP);
            bigHeight = bigHeight.multiply(new BigDecimal(badgeImageWidth));
            mWidth = bigHeight.intValue();
        }
    }

    /**
     * Setter
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Setter
     */
    public void setShowBalloon(boolean balloon) {
        mShowBalloon = balloon;

    }

    /**
     * Setter
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /**
     * Setter
     */
    public void setWidth(int width) {
        // This overrides the width computed by setBadgeImage, and a later setBadgeImage call
        // replaces it again.
        mWidth = width;
    }

    /**
     * ふきだし表示の有無取得する メソッド
     * @return mShowBalooon
     *
     */
    public boolean showBalloon() {
        return mShowBalloon;
    }
}
