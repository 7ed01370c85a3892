/*
 * Draws an animated achievement badge: a thank-you line and the wrapped badge name, a badge bitmap
 * that rises into place and bounces, a ribbon that widens from its centre, a trophy, four
 * twinkling stars, and text scaled to fit on the ribbon. startAnimation runs mainAnimator, whose
 * end starts fadeAnimator, whose end starts the four star animators together. Every animator
 * invalidates the view on each update, so onDraw re-reads their current values every frame.
 * Nothing is drawn until setBadgeBitmap has supplied a bitmap.
 */
package jp.co.sellalix.app.view.badge;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;

import jp.co.sellalix.app.R;

public class AchieveAnimBadgeView extends View {

    /*===========================================================
     *  Fields
     *==========================================================*/
    ValueAnimator mainAnimator;
    /**
     * Its 0..1 value drives the ribbon width, the trophy and name text alpha, and whether the
     * ribbon text shows at all.
     */
    ValueAnimator fadeAnimator;
    /**
     * Each star animator runs 0..1 in REVERSE mode with four repeats, which is five passes, so it
     * ends back at 1 and the star is left fully opaque.
     */
    ValueAnimator starAnimatorA;
    ValueAnimator starAnimatorB;
    ValueAnimator starAnimatorC;
    ValueAnimator starAnimatorD;

    /**
     * The badge image comes only from setBadgeBitmap; the other four bitmaps are decoded in
     * loadResources.
     */
    private Bitmap badgeBitmap;
    private Bitmap ribbonBitmap;
    private Bitmap trophyBitmap;
    private Bitmap starSmallBitmap;
    private Bitmap starLargeBitmap;

    private String badgeName;
    private String achieveText;
    private String thanksText;

    private int redColor;
    private int blackColor;
    private int whiteColor;
    private int primaryColor;

    /**
     * Both durations are read in loadResources, which the constructor runs before initAnimators so
     * the animators get the loaded values rather than the default 0.
     */
    private int longAnimTime;
    private int marioAnimTime;

    /**
     * badgeWidth is fixed at construction; badgeHeight is recomputed in every drawBadge from the
     * bitmap's aspect ratio.
     */
    private int badgeWidth;
    private int badgeHeight;

    private Paint badgePaint;
    private Paint starPaintA;
    private Paint starPaintB;
    private Paint starPaintC;
    private Paint starPaintD;
    private Paint trophyPaint;
    private Paint achieveTextPaint;
    private Paint nameTextPaint;
    private Paint backgroundPaint;

    /**
     * badgeRect is the badge's resting position and the anchor for ribbon, trophy and stars;
     * badgeDestRect is where the badge is drawn in the current frame.
     */
    private Rect badgeRect;
    private Rect badgeSrcRect;
    private Rect badgeDestRect;
    /**
     * ribbonRect is the full ribbon box; ribbonSrcRect and ribbonDestRect are the part of it shown
     * at the current fade value.
     */
    private Rect ribbonRect;
    private Rect ribbonSrcRect;
    private Rect ribbonDestRect;
    private Rect achieveTextRect;

    /*===========================================================
     *  Constructors
     *==========================================================*/

    public AchieveAnimBadgeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchieveAnimBadgeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // fill parent
        final ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Must run before initAnimators, which reads the durations loaded here.
        loadResources();
        // init animators
        initAnimators();
        // init paint
        badgePaint = new Paint();
        starPaintA = new Paint();
        starPaintB = new Paint();
        starPaintC = new Paint();
        starPaintD = new Paint();
        trophyPaint = new Paint();
        achieveTextPaint = new Paint();
        nameTextPaint = new Paint();
        backgroundPaint = new Paint();
        // init rect
        badgeRect = new Rect();
        badgeSrcRect = new Rect();
        badgeDestRect = new Rect();
        ribbonRect = new Rect();
        ribbonSrcRect = new Rect();
        ribbonDestRect = new Rect();
        achieveTextRect = new Rect();
        // set badge width
        badgeWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.4f);
    }

    /*===========================================================
     *  Methods
     *==========================================================*/

    // Starts the given animators once the listened animation ends
    private Animator.AnimatorListener createChainListener(final Animator... animators) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (Animator anim : animators) {
                    anim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
    }

    private void drawAchieveText(Canvas canvas) {
        Paint textPaint = achieveTextPaint;
        // Set draw area
        achieveTextRect.left = ribbonRect.left + (int) (ribbonBitmap.getWidth() * 0.25f);
        achieveTextRect.right = ribbonRect.left + (int) (ribbonBitmap.getWidth() * 0.75f);
        achieveTextRect.top = ribbonRect.top + (int) (ribbonBitmap.getHeight() * 0.13f);
        achieveTextRect.bottom = ribbonRect.top + (int) (ribbonBitmap.getHeight() * 0.5f);
        // Set paint
        textPaint.setTextSize(1);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(whiteColor);
        textPaint.setAntiAlias(true);
        // Set alpha
        boolean invisible = (float) fadeAnimator.getAnimatedValue() == 0;
        textPaint.setAlpha(invisible ? 0 : 255);
        // Scale text to fit
        while ((textPaint.measureText(achieveText) < (achieveTextRect.right - achieveTextRect.left))
                && (textPaint.getFontMetrics(null) < (achieveTextRect.bottom - achieveTextRect.top))) {
            textPaint.setTextSize(textPaint.getTextSize() + 1);
        }
        // -1 Unit of scale (for exceeding the range)
        textPaint.setTextSize(textPaint.getTextSize() - 1);
        // Center the achieve text
        float centerTextLeft = textPaint.measureText(achieveText);
        float x = achieveTextRect.left + ((achieveTextRect.right - achieveTextRect.left - centerTextLeft) * 0.5f);
        // Ascent is negative, so subtracting 80% of it puts the baseline that far below the box
        // top.
        float y = achieveTextRect.top - textPaint.getFontMetrics().ascent * 0.8f;   // Set baseline
        // Draw achieve text
        canvas.drawText(achieveText, x, y, textPaint);
    }

    private void drawBadge(Canvas canvas) {
        // Example: a 300x400 bitmap with badgeWidth 432 gives a scale of 1.333 and a badgeHeight
        // of 576.
        float scale = (float) badgeBitmap.getHeight() / badgeBitmap.getWidth();
        badgeHeight = (int) (badgeWidth * scale);
        // badgeRect
        int left = (int) ((canvas.getWidth() - badgeWidth) * 0.5f); // "Center of View" + "Center of Badge"
        // badgeRect is centred in the canvas both ways. It is the resting position, not where the
        // badge is drawn in this frame.
        int top = (int) ((canvas.getHeight() - badgeHeight) * 0.5f);
        badgeRect.left = left;
        badgeRect.top = top;
        badgeRect.right = left + badgeWidth;
        badgeRect.bottom = top + badgeHeight;
        // badgeSrcRect
        badgeSrcRect.right = badgeBitmap.getWidth();
        badgeSrcRect.bottom = badgeBitmap.getHeight();
        // badgeDestRect
        badgeDestRect.left = left;
        // computeBadgeTop reads badgeRect and badgeHeight, so both must be set above first. Only
        // the vertical position follows the animation.
        badgeDestRect.top = computeBadgeTop();
        badgeDestRect.right = left + badgeWidth;
        badgeDestRect.bottom = computeBadgeTop() + badgeHeight;
        // Draw badge image
        canvas.drawBitmap(badgeBitmap, badgeSrcRect, badgeDestRect, badgePaint);
        // Draw background color when animating
        float value = (float) mainAnimator.getAnimatedValue();
        // While mainAnimator runs, the strip from the badge's resting bottom down to the canvas
        // bottom is painted over the badge. This hides any part of the badge below that line, so
        // it seems to rise out of that edge. At value 0 the badge's top is at badgeRect.bottom, so
        // the badge is fully hidden.
        if (value < 1.0f) {
            backgroundPaint.setColor(primaryColor);
            canvas.drawRect(0, badgeRect.bottom, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        }
    }

    private void drawNameText(Canvas canvas) {
        // The thanks line's baseline sits at 10% of the canvas height.
        int y = (int) (canvas.getHeight() * 0.1f);

        // The field nameTextPaint draws the thanks line here; the local TextPaint declared below
        // with the same name shadows it for the badge name.
        Paint conditionsTextPaint = nameTextPaint;
        conditionsTextPaint.setColor(redColor);
        conditionsTextPaint.setTextSize(1);
        conditionsTextPaint.setAntiAlias(true);

        // side margin(16dp)
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: xdpi 320 gives a margin of 32. On a 1080-wide canvas, width is 1064, so the
        // size grows until the text is at least 1032 wide, then drops one unit.
        int margin = (int) (metrics.xdpi * 16 / 160);
        int width = canvas.getWidth() - margin / 2;
        String str = thanksText;
        while (conditionsTextPaint.measureText(str) < (width - margin)) {
            conditionsTextPaint.setTextSize(conditionsTextPaint.getTextSize() + 1);
        }
        // Adjust text size
        conditionsTextPaint.setTextSize(conditionsTextPaint.getTextSize() - 1);
        // set transparency(0-1)*255
        int alpha = (int) ((float) fadeAnimator.getAnimatedValue() * 255);
        conditionsTextPaint.setAlpha(alpha);
        canvas.drawText(str, margin, y, conditionsTextPaint);

        // draw long text
        TextPaint nameTextPaint = new TextPaint();
        // Reusing the thanks line's final size keeps both texts the same size.
        nameTextPaint.setTextSize(conditionsTextPaint.getTextSize());   // sync text size
        nameTextPaint.setTypeface(Typeface.DEFAULT);
        nameTextPaint.setColor(blackColor);
        nameTextPaint.setAntiAlias(true);
        nameTextPaint.setAlpha(alpha);

        // Wraps badgeName, centred, within 80% of the canvas width; translating by a tenth of the
        // width below centres that block horizontally.
        StaticLayout staticLayout = new StaticLayout(badgeName, nameTextPaint,
                (int) (canvas.getWidth() * 0.8f), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        // save and restore stop the translation from shifting the elements drawn after this
        // method.
        canvas.save();

        float heightMargin;
        // A name of up to three lines starts at a fifth of the canvas height. A longer name starts
        // just below the thanks line, at its baseline plus one text size, which places it higher.
        if (staticLayout.getLineCount() <= 3) {
            heightMargin = canvas.getHeight() / 5;
            canvas.translate(canvas.getWidth() / 10, heightMargin);
        } else {
            heightMargin = y + conditionsTextPaint.getTextSize();
            canvas.translate(canvas.getWidth() / 10, heightMargin);
        }

        staticLayout.draw(canvas);
        canvas.restore();

    }

    private void drawRibbon(Canvas canvas) {
        int left = (int) ((canvas.getWidth() - ribbonBitmap.getWidth()) * 0.5f); // "Center of View" + "Center of Ribbon"
        // The top is set from 85% of badgeWidth, not height, below the resting top, so the ribbon
        // stays still while the badge bounces.
        int top = badgeRect.top + (int) (badgeWidth * 0.85f);
        // ribbonRect
        ribbonRect.left = left;
        ribbonRect.top = top;
        ribbonRect.right = left + ribbonBitmap.getWidth();
        ribbonRect.bottom = top + ribbonBitmap.getHeight();
        // ribbonDestRect
        ribbonDestRect.top = ribbonRect.top;
        ribbonDestRect.bottom = ribbonRect.bottom;
        // ribbonDestRect depends on animating value
        float scale = (float) fadeAnimator.getAnimatedValue();
        ribbonDestRect.left = (int) ((canvas.getWidth() - ribbonBitmap.getWidth() * scale) * 0.5f);
        ribbonDestRect.right = (int) ((canvas.getWidth() + ribbonBitmap.getWidth() * scale) * 0.5f);
        // ribbonSrcRect: centered part of the ribbon bitmap, width depends on animating value
        ribbonSrcRect.top = 0;
        ribbonSrcRect.bottom = ribbonBitmap.getHeight();
        ribbonSrcRect.left = (int) ((ribbonBitmap.getWidth() - ribbonBitmap.getWidth() * scale) * 0.5f);
        ribbonSrcRect.right = (int) ((ribbonBitmap.getWidth() + ribbonBitmap.getWidth() * scale) * 0.5f);
        // Draw ribbon
        canvas.drawBitmap(ribbonBitmap, ribbonSrcRect, ribbonDestRect, badgePaint);
    }

    private void drawStars(Canvas canvas) {
        // a: small star, b: large star, c: small star (left), d: small star
        int alphaA = (int) ((float) starAnimatorA.getAnimatedValue() * 255);
        starPaintA.setAlpha(alphaA);
        int a1 = ribbonRect.left;
        int a2 = badgeRect.top;
        canvas.drawBitmap(starSmallBitmap, a1, a2, starPaintA);

        int alphaB = (int) ((float) starAnimatorB.getAnimatedValue() * 255);
        starPaintB.setAlpha(alphaB);
        // Star B is centred over the trophy's column, which starts at the badge's right edge and
        // is as wide as the trophy.
        int b1 = badgeRect.left + badgeWidth + (int) ((trophyBitmap.getWidth() - starLargeBitmap.getWidth()) * 0.5f);
        int b2 = badgeRect.top + (int) (badgeWidth * 0.15f);
        canvas.drawBitmap(starLargeBitmap, b1, b2, starPaintB);

        int alphaC = (int) ((float) starAnimatorC.getAnimatedValue() * 255);
        starPaintC.setAlpha(alphaC);
        // Star C sits just left of the ribbon; star D sits half a star width inside the ribbon's
        // left edge.
        int c1 = ribbonRect.left - starSmallBitmap.getWidth();
        int c2 = badgeRect.top + (int) (badgeWidth * 0.6f);
        canvas.drawBitmap(starSmallBitmap, c1, c2, starPaintC);

        int alphaD = (int) ((float) starAnimatorD.getAnimatedValue() * 255);
        starPaintD.setAlpha(alphaD);
        int d1 = ribbonRect.left + (int) (starSmallBitmap.getWidth() * 0.5f);
        int d2 = badgeRect.top + (int) (badgeWidth * 0.65f);
        canvas.drawBitmap(starSmallBitmap, d1, d2, starPaintD);
    }

    private void drawTrophy(Canvas canvas) {
        // same as Fade In
        int alpha = (int) ((float) fadeAnimator.getAnimatedValue() * 255);
        trophyPaint.setAlpha(alpha);
        // The trophy sits just right of the badge's resting box, 75% of badgeWidth below its top,
        // so it does not follow the bounce.
        int left = badgeRect.left + badgeWidth;
        int top = badgeRect.top + (int) (badgeWidth * 0.75f);
        // draw trophy
        canvas.drawBitmap(trophyBitmap, left, top, trophyPaint);
    }

    @NonNull
    private ValueAnimator.AnimatorUpdateListener getupdateListener() {
        // Each animator gets its own listener that only invalidates; each frame, onDraw then
        // recomputes every element from the animators' current values.
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        };
    }

    private void initAnimators() {
        mainAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mainAnimator.setDuration(marioAnimTime);

        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(longAnimTime);

        starAnimatorA = ValueAnimator.ofFloat(0.0f, 1.0f);
        starAnimatorA.setDuration(longAnimTime * 2);
        starAnimatorA.setRepeatMode(ValueAnimator.REVERSE);
        starAnimatorA.setRepeatCount(4);

        starAnimatorB = ValueAnimator.ofFloat(0.0f, 1.0f);
        starAnimatorB.setDuration(longAnimTime);
        starAnimatorB.setRepeatMode(ValueAnimator.REVERSE);
        starAnimatorB.setRepeatCount(4);

        starAnimatorC = ValueAnimator.ofFloat(0.0f, 1.0f);
        starAnimatorC.setDuration((int) (longAnimTime * 2.5));
        starAnimatorC.setRepeatMode(ValueAnimator.REVERSE);
        starAnimatorC.setRepeatCount(4);

        starAnimatorD = ValueAnimator.ofFloat(0.0f, 1.0f);
        starAnimatorD.setDuration((int) (longAnimTime * 1.5));
        starAnimatorD.setRepeatMode(ValueAnimator.REVERSE);
        starAnimatorD.setRepeatCount(4);

        mainAnimator.addUpdateListener(getupdateListener());
        // mainAnimator's end starts fadeAnimator, and fadeAnimator's end starts all four star
        // animators at once.
        mainAnimator.addListener(createChainListener(fadeAnimator));

        fadeAnimator.addUpdateListener(getupdateListener());
        fadeAnimator.addListener(createChainListener(starAnimatorA, starAnimatorB, starAnimatorC, starAnimatorD));

        starAnimatorA.addUpdateListener(getupdateListener());
        starAnimatorB.addUpdateListener(getupdateListener());
        starAnimatorC.addUpdateListener(getupdateListener());
        starAnimatorD.addUpdateListener(getupdateListener());
    }

    /**
     * Loads bitmaps, colors and animation durations.
     */
    private void loadResources() {
        ribbonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ribon);
        trophyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_trophy_gold);
        starSmallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_s);
        starLargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_l);

        redColor = ResourcesCompat.getColor(getResources(), R.color.textColorRed, null);
        blackColor = ResourcesCompat.getColor(getResources(), android.R.color.black, null);
        whiteColor = ResourcesCompat.getColor(getResources(), android.R.color.white, null);
        primaryColor = ResourcesCompat.getColor(getResources(), R.color.contentColorPrimary, null);

        marioAnimTime = getResources().getInteger(R.integer.mario_anim_time);
        longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    /**
     * Maps mainAnimator's value to the badge's drawn top through six linear segments. In 0–0.1 the
     * top moves from one badge height below rest to one above it. In 0.1–0.4 it falls back to
     * rest. In 0.4–0.85 it rises 40% of the height and returns, and in 0.85–1.0 it rises 20% and
     * returns. Each segment scales its local progress to 0..1 with BigDecimal division to ten
     * digits, rounded up.
     */
    private int computeBadgeTop() {
        float value = (float) mainAnimator.getAnimatedValue();
        int startTop = badgeRect.bottom;
        int endTop = badgeRect.top;
        // Smaller y is higher on screen, so bottomTop is one badge height above the resting top.
        int bottomTop = endTop - badgeHeight;
        int reboundTopA = endTop - (int) (badgeHeight * 0.4f);
        int reboundTopB = endTop - (int) (badgeHeight * 0.2f);
        double progress = value;

        // Example: top 400 and height 200 give startTop 600, bottomTop 200, reboundTopA 320 and
        // reboundTopB 360. Value 0.05 gives scale 0.5 and top 400; value 0.25 gives 0.15/0.3 = 0.5
        // and top 300.
        if (progress < 0.1) {
            float scale = BigDecimal.valueOf(progress).divide(BigDecimal.valueOf(0.1f), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = bottomTop - startTop;
            return (int) (startTop + delta * scale);            // From StartTop to BottomTop

        } else if (progress < 0.4) {
            float scale = BigDecimal.valueOf(progress - 0.1).divide(BigDecimal.valueOf(0.3), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = badgeRect.top - bottomTop;
            return (int) (bottomTop + delta * scale);           // From BottomTop to EndTop

        } else if (progress < 0.6) {
            float scale = BigDecimal.valueOf(progress - 0.4).divide(BigDecimal.valueOf(0.2), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = reboundTopA - badgeRect.top;
            return (int) (badgeRect.top + delta * scale);       // From EndTop to StepTopA

        } else if (progress < 0.85) {
            float scale = BigDecimal.valueOf(progress - 0.6).divide(BigDecimal.valueOf(0.25), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = badgeRect.top - reboundTopA;
            return (int) (reboundTopA + delta * scale);         // From StepTopA to EndTop

        } else if (progress < 0.95) {
            float scale = BigDecimal.valueOf(progress - 0.85).divide(BigDecimal.valueOf(0.1), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = reboundTopB - badgeRect.top;
            return (int) (badgeRect.top + delta * scale);       // From EndTop to StepTopB

        } else {
            // At value 1, scale is 1, so the badge ends exactly at its resting top.
            float scale = BigDecimal.valueOf(progress - 0.95).divide(BigDecimal.valueOf(0.05), 10, BigDecimal.ROUND_CEILING).floatValue();
            int delta = badgeRect.top - reboundTopB;
            return (int) (reboundTopB + delta * scale);         // From StepTopB to EndTop
        }
    }

    public void setAchieveText(String achieveText) {
        this.achieveText = achieveText;
    }

    public void setBadgeBitmap(Bitmap bitmap) {
        this.badgeBitmap = bitmap;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
        // thanksText is loaded only here, so this setter must also run before the first draw.
        thanksText = getResources().getString(R.string.thanks_achieve);
    }

    /**
     * Starts only the first stage; the later stages follow through the chain listeners.
     */
    public void startAnimation() {
        mainAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // badgeName, thanksText and achieveText are not checked here, so their setters must have
        // run before a draw gets past this point.
        if (badgeBitmap == null) {
            return;
        }

        // Order matters: drawBadge fills badgeRect and badgeHeight, drawRibbon fills ribbonRect,
        // and the later steps read them. The name text is drawn first, so it lies under everything
        // else.
        drawNameText(canvas);
        drawBadge(canvas);
        drawRibbon(canvas);
        drawTrophy(canvas);
        drawStars(canvas);
        drawAchieveText(canvas);
    }
}
