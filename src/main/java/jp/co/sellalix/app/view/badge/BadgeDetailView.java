/*
 * Shows a badge's progress: numerator and denominator labels, a gauge animated to their ratio, the
 * next-rank conditions while the badge is not achieved, and a balloon with the remaining points
 * while any remain. setupView inflates the layout and caches its child views, which the setters
 * then fill.
 */
package jp.co.sellalix.app.view.badge;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeGaugeView;
import jp.co.sellalix.app.model.app.badge.BadgeDetailInfo;
import jp.co.sellalix.app.view.BaseFrameView;

public class BadgeDetailView extends BaseFrameView {

    private TextView numeratorText;
    private BadgeGaugeView gaugeView;
    private TextView denominatorText;
    private TextView conditionsText;
    private TextView remainText;

    public BadgeDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_badge_detail, this);

        numeratorText = (TextView) findViewById(R.id.numeratorText);
        gaugeView = (BadgeGaugeView) findViewById(R.id.gauge);
        denominatorText = (TextView) findViewById(R.id.denominatorText);
        conditionsText = (TextView) findViewById(R.id.conditionsText);
        remainText = (TextView) findViewById(R.id.remainText);
    }


    /**
     * A null info leaves the views unchanged. Counts arrive as strings and are parsed with
     * Long.valueOf, which throws NumberFormatException on non-numeric text. They are separate from
     * the labels set by setNumerator and setDenominator.
     */
    public void setConditions(BadgeDetailInfo badgeDetailInfo) {

        if (badgeDetailInfo == null) {
            return;
        }

        long denominator = Long.valueOf(badgeDetailInfo.getDenominator());
        long numerator = Long.valueOf(badgeDetailInfo.getNumerator());
        long remain = denominator - numerator;

        conditionsText.setVisibility(badgeDetailInfo.isAchievement() ? View.GONE : View.VISIBLE);

        if (!badgeDetailInfo.isAchievement()) {
            String conditionsTextFormat = getResources().getString(R.string.next_conditions_text, badgeDetailInfo.getNextRankName());
            SpannableStringBuilder ssb = new SpannableStringBuilder(conditionsTextFormat);
            conditionsText.setText(ssb);
        }

        // The balloon is hidden once the numerator reaches or passes the denominator.
        findViewById(R.id.remainBalloon).setVisibility(remain > 0 ? VISIBLE : GONE);

        if (remain > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(remain + " 点");
            // Only the digits are doubled: a remain of 25 gives "25 点" with the span over 0..2, so
            // the suffix keeps its normal size.
            ssb.setSpan(new RelativeSizeSpan(2.0f), 0, String.valueOf(remain).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainText.setText(ssb);
        }

        // Uses float division, so 30 of 120 gives 0.25, and a zero denominator gives infinity or
        // NaN instead of throwing.
        gaugeView.animateToProgress((float) numerator / (float) denominator);
    }

    public void setDenominator(String denominatorString) {
        denominatorText.setText(denominatorString);
    }

    public void setNumerator(String numeratorString) {
        numeratorText.setText(numeratorString);
    }
}
