/*
 * Builds outlined rounded-rectangle drawables from dimension and color resources, and tints image
 * buttons by enabled state. Both public getters read a radius, a color and a stroke width, then go
 * through createUniformRoundRect to createRoundRect, which draws only the outline on a
 * PaintDrawable.
 */
package jp.co.sellalix.app.common;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageButton;

import androidx.core.graphics.drawable.DrawableCompat;

import jp.co.sellalix.app.R;

public class RoundedDrawables {

    /**
     * 角丸Drawableを取得します。
     *
     * @param res リソース
     * @return nanacoボタンのバックグラウンド ドローアブル
     */
    public static Drawable getMemberButtonBackground(final Resources res) {
        final float nanacoButtonRadius = res.getDimension(R.dimen.member_nanaco_button_radius);
        final int textColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.textColorOrange, null);
        final int width = res.getDimensionPixelSize(R.dimen.default_round_rect_width);
        // The same radius is passed for top and bottom, so all four corners match.
        return createUniformRoundRect(nanacoButtonRadius, nanacoButtonRadius, textColor, width);
    }

    /**
     * デフォルトの角丸長方形
     *
     * @param res リソース
     * @return 角丸長方形のドローアブル
     */
    public static Drawable getDefaultRoundRect(final Resources res) {
        final float radius = res.getDimension(R.dimen.default_round_rect_radius);
        final int textColor = androidx.core.content.res.ResourcesCompat.getColor(res, R.color.textColorRed, null);
        final int width = res.getDimensionPixelSize(R.dimen.default_round_rect_width);
        return createUniformRoundRect(radius, radius, textColor, width);
    }

    /**
     * 色を指定してRoundRectを生成します。
     *
     * @param radiusTopLeft     左上
     * @param radiusTopRight    右上
     * @param radiusBottomRight 右下
     * @param radiusBottomLeft  左下
     * @return 角丸付きのドローアブル
     */
    private static Drawable createRoundRect(float radiusTopLeft, float radiusTopRight,
                                            float radiusBottomRight, float radiusBottomLeft, int solidColor, int width) {

        final PaintDrawable border = new PaintDrawable();
        // RoundRectShape takes eight values, an x and a y radius for each corner, clockwise from
        // top left. Each corner gets equal x and y, so the corners are circular arcs.
        final float[] radii = {
            radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight, radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft
        };
        border.setShape(new RoundRectShape(radii, null, null));
        final Paint paint = border.getPaint();
        // STROKE style paints the outline only and leaves the interior transparent.
        paint.setStyle(Paint.Style.STROKE);
        // The width is in pixels from getDimensionPixelSize, and the stroke is centered on the
        // shape's edge.
        paint.setStrokeWidth(width);
        paint.setColor(solidColor);

        return border;
    }

    /**
     * 色を指定してRoundRectを生成します。
     *
     * @param radiusTop    Top
     * @param radiusBottom Bottom
     * @param solidColor   輪郭の色
     * @param width        輪郭の幅
     * @return 角丸付きのドローアブル
     */
    private static Drawable createUniformRoundRect(float radiusTop, float radiusBottom,
                                                   int solidColor, int width) {
        // radiusTop fills the top-left and top-right corners; radiusBottom fills bottom-right and
        // bottom-left.
        return createRoundRect(radiusTop, radiusTop, radiusBottom, radiusBottom, solidColor, width);
    }

    /**
     * ImageButtonの有効、無効状態によってタイントを変更します。
     *
     * @param button          タイントを適用するボタン
     * @param drawable        タイントを変更するDrawable
     * @param enableColorId   有効状態の色
     * @param disabledColorId 無効状態の色
     */
    public static void tintButton(ImageButton button, Drawable drawable, int enableColorId, int disabledColorId) {
        if (button == null || drawable == null) {
            return;
        }

        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // setTint takes a color int, so both arguments must already be resolved colors, not
        // resource ids. mutate keeps the tint from reaching other drawables that share the same
        // state. The tint reflects isEnabled only at this moment and has to be applied again when
        // the state changes.
        DrawableCompat.setTint(wrappedDrawable.mutate(), button.isEnabled() ? enableColorId : disabledColorId);
        button.setImageDrawable(wrappedDrawable);
    }
}
