/*
 * Shows one of two button areas for a lottery campaign period, a detail area or a join area, and
 * passes a tap on either button to a single listener. setupView inflates the layout and binds both
 * areas and both buttons; setMODE then stores the mode and switches which area is visible.
 * setupView has to have run before setMODE, since updateVisibility uses both area fields.
 */
package jp.co.sellalix.app.view.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;

/**
 * おうちくじ抽選期間のボタンエリア
 *
 */
public class LotCampaignButtonView extends jp.co.sellalix.app.view.BaseFrameView implements View.OnClickListener {
    private View detailArea;
    private View joinArea;
    private Listener listener;
    private Mode mode;

    /**
     * 抽選期間系のボタエン種別
     */
    public enum Mode {DETAIL, JOIN}

    /**
     * クリックリスナ
     */
    public interface Listener {
        void onButtonClick();
    }

    public LotCampaignButtonView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotCampaignButtonView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With no mode set, the areas keep the visibility from the layout; otherwise both are hidden
     * first so exactly one shows, e.g. JOIN leaves detailArea GONE and joinArea VISIBLE.
     */
    private void updateVisibility() {
        if (mode == null)
            return;
        detailArea.setVisibility(GONE);
        joinArea.setVisibility(GONE);

        switch (mode) {
            case DETAIL:
                detailArea.setVisibility(VISIBLE);
                break;
            case JOIN:
                joinArea.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    protected void setupView(Context context) {
        FrameLayout.inflate(context, R.layout.view_lotcampaign_button, this);
        detailArea = findViewById(R.id.detailArea);
        joinArea = findViewById(R.id.joinArea);
        findViewById(R.id.detailAreaDetail).setOnClickListener(this);
        findViewById(R.id.joinAreaJoin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.detailAreaDetail) {
            if (listener == null)
                return;
            listener.onButtonClick();
        } else if (id == R.id.joinAreaJoin) {
            if (listener == null)
                return;
            listener.onButtonClick();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMODE(Mode mode) {
        this.mode = mode;
        updateVisibility();
    }
}
