/*
 * Draws a half-ring gauge whose flat side lies on the bottom edge of the view: a full 180° track
 * and, on top of it, a progress arc for the point value with a round dot at its end. The progress
 * sweep is widened past 180° by twice the dot's angular half-width, so that 100 points end level
 * with the track's end. FillAnimation drives setPoint and invalidate to grow the arc from zero.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GokoichiIndicatorView extends View {
    /** 線の太さ(dp) */
    private static int lineWidthDp = 10;

    /** 現在の進捗値 */
    private int point = 0;

    /** 非達成部の色 */
    private final int trackColor = Color.argb(255, 235, 233, 242);

    /** 枠内の進捗状況を表す色 */
    private int color = Color.argb(255, 255, 102, 0);

    /**
     * コンストラクタ
     * @param context android.content.Context
     * @param attrs android.util.AttributeSet
     */
    public GokoichiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts the dp stroke width into pixels using the screen density (10 dp at density 3 is 30
     * px).
     */
    private float getLinwW() {
        return lineWidthDp * getResources().getDisplayMetrics().density;
    }

    /**
     * 現在の進捗値を返す.
     * @return 現在の進捗値(0～100)
     */
    public int getPoint() {
        return point;
    }

    @Override
    protected void onDraw(Canvas c) {
        float linwW = getLinwW();
        double pi = 3.141592653589793;

        c.clipRect(0, 0, getWidth(), getHeight()); // 他のViewに影響しないように設定

        // The radius is limited by whichever is smaller, half the width or the full height,
        // because only the upper half circle is drawn. A 600x400 view gives 300.
        int tmpR;
        if (getWidth() / 2 > getHeight()) {
            tmpR = getHeight();
        } else {
            tmpR = getWidth() / 2;
        }

        float orgRadius = tmpR - linwW / 2;

        Paint paint = new Paint();
        // The circle's centre is placed at the middle of the bottom edge; half the stroke is taken
        // off the radius so the stroke stays inside the view.
        RectF rect = new RectF(getWidth() / 2 - orgRadius,
                (float) getHeight() - orgRadius,
                getWidth() / 2 + orgRadius,
                (float) getHeight() + orgRadius
        );

        // 非達成部を色付き
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linwW);
        paint.setColor(trackColor);
        c.drawArc(rect, 180, 180, false, paint);
        // 達成部を色付け
        if (point > 0) {
            float radius = (rect.right - rect.left) / 2;
            // 重なる円の振り角を計算(半径が大きくなるほど小さくなる)
            float angle = (float)(Math.asin(linwW / 2 / radius) / pi * 180);
            float drawAngleMax = 180.0f + angle * 2;

            // 達成部の弧を描画
            paint.setColor(color);
            // The arc starts angle degrees before the left end so the dot centred there covers the
            // start. At 50 points it sweeps about 93°.
            c.drawArc(rect, 180 - angle, point * drawAngleMax * 0.01f, false, paint);

            c.save();

            // 原点を円弧の中心に移動
            c.translate(getWidth() / 2, getHeight());

            // 円弧を描いたときの始角と終角で「0.」の向きが異なるため
            // 回転させ逆方向に配置。
            c.rotate(180.0f);
            // 塗りつぶしに設定
            paint.setColor(color);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);

            // 円弧の終角に図形を描く。
            double xc = Math.cos(Math.toRadians(point * drawAngleMax * 0.01f - angle));
            double yc = Math.sin(Math.toRadians(point * drawAngleMax * 0.01f - angle));
            // After the translate and the 180° rotation, the arc's end angle measured from the new
            // x axis is sweep minus angle. A dot with radius half the stroke is drawn there, which
            // rounds the arc's end.
            c.drawCircle((float)(radius * xc), (float)(radius * yc), linwW / 2, paint);

            c.restore(); // 他のViewに影響しないように設定
        }
    }

    /**
     * 色を設定する
     * @param color int
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 現在の進捗値を設定する.
     * @param point 現在の進捗値(0～100)
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * 特選表示の要否（dispMttrRepNecessity）に応じた進捗色を返す。"1" は特選色、それ以外は通常色。
     */
    public static int colorOf(String dispMttrRepNecessity) {
        // String comparison on the literal, so null or any value but "1" gets the same colour as
        // the field's default.
        if ("1".equals(dispMttrRepNecessity)) {
            return Color.argb(255, 230, 0, 18);
        }
        return Color.argb(255, 255, 102, 0);
    }

    /**
     * 進捗を0から目標値まで伸ばすアニメーション.
     */
    public static class FillAnimation extends Animation {

        GokoichiIndicatorView indicator;
        int percent;

        public FillAnimation(GokoichiIndicatorView indicator, int percent) {
            this.indicator = indicator;
            this.percent = percent;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: percent 80 at interpolatedTime 0.5 sets 40. The int cast truncates, and the
            // final frame (time 1.0) lands exactly on percent.
            indicator.setPoint((int) (percent * interpolatedTime));
            indicator.invalidate();
        }
    }
}
