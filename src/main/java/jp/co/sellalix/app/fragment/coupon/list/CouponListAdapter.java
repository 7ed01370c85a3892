/*
 * Renders each coupon in a list as one RecyclerView cell and sends taps on it back to a
 * CouponListener. onCreateViewHolder inflates the cell layout into a CellHolder. onBindViewHolder
 * then sets texts, visibility and the action button's mode from the coupon's state, display state
 * and kbn codes, and asks the listener whether the coupon is selected or selection is locked.
 * Whether the image gets a click listener depends on the adapter-wide imageLoaded flag, which the
 * asynchronous image callback also writes. Cells bound at a position not below the last bound one
 * fade in.
 */
package jp.co.sellalix.app.fragment.coupon.list;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.squareup.picasso.Callback;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.coupon.CouponButtonView;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Position of the most recently bound cell, starting at 0; onBindViewHolder compares against
	 * it so only cells at the same or a later position fade in.
	 */
	private int lastPosition;

	/**
	 * Callbacks the host implements: onBindViewHolder queries isSelected and isSelectionLocked to
	 * choose a button mode and forwards taps to the other methods.
	 */
	public interface CouponListener {
		boolean isSelected(CouponInfo coupon);

		void onDetailClick(CouponInfo coupon);

		void onSelectClick(CouponInfo coupon, int position);

		void onCancelClick(CouponInfo coupon, int position);

		void onUseClick(CouponInfo coupon);

		void onDeleteClick(CouponInfo coupon);

		void onHideClick(CouponInfo coupon);

		boolean isSelectionLocked();
	}

	/**
	 * Looks up the cell's child views by id once, at creation, so each later binding reuses them
	 * without searching the view tree.
	 */
	static class CellHolder extends RecyclerView.ViewHolder {
		private TextView expirationText;
		private ImageView couponImage;
		private TextView couponText;
		private TextView couponTextSecond;
		private View couponTextArea;
		private View couponTextArea2;
		private CouponButtonView actionButton;
		private View detailButton;
		private TextView timeLimitAlertText;
		private View parentLayout;
		private View divider;
		private FrameLayout hideButton;

		CellHolder(View v, int contentWidth) {
			super(v);
			expirationText = v.findViewById(R.id.expirationTextView);
			couponImage = v.findViewById(R.id.couponImageView);
			couponText = v.findViewById(R.id.couponTextView);
			couponTextSecond = v.findViewById(R.id.couponTextView2);
			couponTextArea = v.findViewById(R.id.couponTextViewArea);
			couponTextArea2 = v.findViewById(R.id.couponTextViewArea2);
			actionButton = v.findViewById(R.id.couponButtonView);
			detailButton = v.findViewById(R.id.detailButton);
			timeLimitAlertText = v.findViewById(R.id.timeLimitAlertText);
			parentLayout = v.findViewById(R.id.parentLayout);
			divider = v.findViewById(R.id.divider);
			hideButton = v.findViewById(R.id.hideButton);
		}
	}

	/**
	 * Backing list, held by reference; its size is the item count and the bound position indexes
	 * it directly.
	 */
	private ArrayList<CouponInfo> coupons;
	private CouponListener listener;
	protected Context context;
	/**
	 * One flag for the whole adapter, not one per cell: it is reset before each image load and set
	 * by that load's callback, so it reflects only the latest load.
	 */
	boolean imageLoaded = false;
	protected int contentWidth;

	public CouponListAdapter(Context context, CouponListener listener, ArrayList<CouponInfo> coupons) {
		this.context = context;
		this.listener = listener;
		this.coupons = coupons;
		// Screen width minus the default margin on both sides; for example 1080 px with a 32 px
		// margin gives 1080 - 64 = 1016.
		contentWidth = context.getResources().getDisplayMetrics().widthPixels;
		contentWidth = contentWidth - (context.getResources().getDimensionPixelSize(R.dimen.default_margin) * 2);
	}

	private void onItemClick(CouponInfo coupon, View view) {
		listener.onDetailClick(coupon);
	}

	@Override
	public int getItemCount() {
		return this.coupons.size();
	}

	/**
	 * Swaps only the list reference; nothing here notifies the RecyclerView, so the caller must
	 * trigger a refresh for the new list to show.
	 */
	public void setCoupons(ArrayList<CouponInfo> coupons) {
		this.coupons = coupons;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		final CouponInfo coupon = coupons.get(position);
		final CellHolder cellHolder = (CellHolder)holder;

		// State "3" shows the start-time text; every other state shows the time text.
		if(coupon.getState().equals("3")){
			cellHolder.expirationText.setText(coupon.getStartTimeTextForList(context));
		}else{
			cellHolder.expirationText.setText(coupon.getTimeText(context));
		}

		// The alert line is hidden for states "1", "3" and "4"; for any other state it shows only
		// when getTimeAlertText returns non-empty text.
		if(coupon.getState().equals("1") ||
				coupon.getState().equals("3") ||
				coupon.getState().equals("4")) {
			cellHolder.timeLimitAlertText.setVisibility(View.GONE);
		}else{
			final String timeAlertText = coupon.getTimeAlertText(context);

			if(!"".equals(timeAlertText)) {
				cellHolder.timeLimitAlertText.setVisibility(View.VISIBLE);
				cellHolder.timeLimitAlertText.setText(timeAlertText);
			}else{
				cellHolder.timeLimitAlertText.setVisibility(View.GONE);
			}
		}

		// Reset before loading so a value left by another cell's load is not reused. If the
		// callback runs before the imageLoaded check further down, that check attaches the image
		// click; if it runs later, onSuccess attaches the click itself.
		imageLoaded = false;
		ImageLoader.loadWithTag(context, cellHolder.couponImage, coupon.getImage(), listener,
				new Callback() {
					@Override
					public void onError(Exception e) {
						imageLoaded = false;
					}

					@Override
					public void onSuccess() {
						imageLoaded = true;
						if (coupon.getState().equals("0") && coupon.getDispState().equals("0")) {
							cellHolder.couponImage.setOnClickListener(view -> onItemClick(coupon, view));
						}
					}
				});
		cellHolder.divider.setVisibility(View.VISIBLE);

		// Clears a click listener left by the holder's previous binding; it also removes one set
		// by an onSuccess that already ran, which is why the imageLoaded check below puts it back.
		cellHolder.couponImage.setOnClickListener(null);

		// Each branch sets every toggled view explicitly because holders are recycled and would
		// otherwise keep the previous coupon's layout; a state or display state outside the
		// handled values leaves those views as the last binding set them.
		if(coupon.getState().equals("0")) {
			if(coupon.getDispState().equals("0")) {
				cellHolder.actionButton.setVisibility(View.VISIBLE);

				// Selection is checked before the lock: a selected coupon shows USE_SELECTED even
				// while selection is locked, and only an unselected kbn "2" coupon becomes
				// NOT_SELECTABLE under the lock.
				if (listener.isSelected(coupon)) {
					cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.USE_SELECTED);
				} else if (coupon.getKbn().equals("2") && listener.isSelectionLocked()) {
					cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.NOT_SELECTABLE);
				} else {
					cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.USE_UNSELECTED);
				}
				if (imageLoaded) {
					cellHolder.couponImage.setOnClickListener(view -> onItemClick(coupon, view));
				}
				cellHolder.parentLayout.setPadding(0, 0, 0, 0);
				cellHolder.couponText.setText("");
				cellHolder.couponTextSecond.setText("");
				cellHolder.couponText.setVisibility(View.GONE);
				cellHolder.couponTextSecond.setVisibility(View.GONE);
				cellHolder.couponTextArea.setVisibility(View.GONE);
				cellHolder.couponTextArea2.setVisibility(View.GONE);
				cellHolder.detailButton.setVisibility(View.VISIBLE);
				cellHolder.hideButton.setVisibility(View.VISIBLE);
			}else if(coupon.getDispState().equals("1")){
				cellHolder.actionButton.setVisibility(View.VISIBLE);
				cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.REOPEN);
				cellHolder.parentLayout.setPadding(0, 0, 0, 0);
				cellHolder.couponText.setText(context.getString(R.string.coupon_hidden_message_image));
				cellHolder.couponTextSecond.setText(context.getString(R.string.coupon_hidden_message_image));
				cellHolder.couponText.setVisibility(View.VISIBLE);
				cellHolder.couponTextSecond.setVisibility(View.VISIBLE);
				cellHolder.couponTextArea.setVisibility(View.VISIBLE);
				cellHolder.couponTextArea2.setVisibility(View.VISIBLE);
				cellHolder.detailButton.setVisibility(View.GONE);
				cellHolder.timeLimitAlertText.setVisibility(View.GONE);
				cellHolder.divider.setVisibility(View.GONE);
				cellHolder.hideButton.setVisibility(View.GONE);
			}
		}else if(coupon.getState().equals("1")){
			cellHolder.actionButton.setVisibility(View.VISIBLE);
			cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.DELETE_USED);
			cellHolder.parentLayout.setPadding(0, 0, 0, 0);
			cellHolder.couponText.setText(context.getString(R.string.coupon_already_used_message_image));
			cellHolder.couponTextSecond.setText(context.getString(R.string.coupon_already_used_message_image));
			cellHolder.couponText.setVisibility(View.VISIBLE);
			cellHolder.couponTextSecond.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea2.setVisibility(View.VISIBLE);
			cellHolder.detailButton.setVisibility(View.GONE);
			cellHolder.divider.setVisibility(View.GONE);
			cellHolder.hideButton.setVisibility(View.GONE);
		}else if(coupon.getState().equals("4")){
			cellHolder.actionButton.setVisibility(View.VISIBLE);
			cellHolder.actionButton.setMODE(CouponButtonView.ButtonMode.DELETE_EXPIRED);
			cellHolder.parentLayout.setPadding(0, 0, 0, 0);
			cellHolder.couponText.setText(context.getString(R.string.coupon_expired_message_image));
			cellHolder.couponTextSecond.setText(context.getString(R.string.coupon_expired_message_image));
			cellHolder.couponText.setVisibility(View.VISIBLE);
			cellHolder.couponTextSecond.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea2.setVisibility(View.VISIBLE);
			cellHolder.detailButton.setVisibility(View.GONE);
			cellHolder.divider.setVisibility(View.GONE);
			cellHolder.hideButton.setVisibility(View.GONE);
		}else if(coupon.getState().equals("3")){
			cellHolder.actionButton.setVisibility(View.GONE);
			// The 30 px bottom padding applies only to this state; the other branches reset
			// padding to zero so a recycled holder does not keep it.
			cellHolder.parentLayout.setPadding(0, 0, 0, 30);
			cellHolder.couponText.setText(coupon.getDeadlineMessage(context));
			cellHolder.couponTextSecond.setText("");
			cellHolder.couponText.setVisibility(View.VISIBLE);
			cellHolder.couponTextSecond.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea.setVisibility(View.VISIBLE);
			cellHolder.couponTextArea2.setVisibility(View.VISIBLE);
			cellHolder.detailButton.setVisibility(View.VISIBLE);
			cellHolder.hideButton.setVisibility(View.GONE);
			cellHolder.divider.setVisibility(View.GONE);
		}

		// Runs after the branch for every state, so the caution text follows kbn "2" whatever mode
		// was chosen.
		cellHolder.actionButton.updateCautionText(coupon.getKbn().equals("2"));

		cellHolder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDetailClick(coupon);
			}
		});


		// Maps the button's callbacks to listener methods with different names: onSingleUseClick
		// to onDeleteClick, onDeleteClick to onCancelClick, onMultipleUseClick to onUseClick and
		// onReopenClick to onSelectClick. The position passed on is the one this binding received.
		cellHolder.actionButton.setListener(new CouponButtonView.ButtonListener() {
			@Override
			public void onSingleUseClick() {
				listener.onDeleteClick(coupon);
			}

			@Override
			public void onDeleteClick() {
				listener.onCancelClick(coupon, position);
			}

			@Override
			public void onMultipleUseClick() {
				listener.onUseClick(coupon);
			}

			@Override
			public void onReopenClick() {
				listener.onSelectClick(coupon, position);
			}
		});

		cellHolder.hideButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onHideClick(coupon);
					}
				}
		);

		// Fades in when scrolling forward or rebinding the same position: a last position of 5
		// followed by 6 animates, while 6 followed by 4 does not. lastPosition is updated in both
		// cases.
		if(lastPosition <= position){
			fadeIn(cellHolder.itemView);
		}
		lastPosition = position;
	}

	private void fadeIn(View v){
		// Loads a new animator on each call, so fades on different cells never share one animator
		// instance.
		Animator anim = AnimatorInflater.loadAnimator(context, R.animator.list_item_fade_in);
		anim.setTarget(v);
		anim.start();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the item view to the parent itself.
		View v =  LayoutInflater.from(parent.getContext())
				.inflate(R.layout.coupon_list_cell, parent, false);
		return new CellHolder(v, contentWidth);
	}
}
