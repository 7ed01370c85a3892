/*
 * Tests each ACTION_DOWN on a RecyclerView against three caller-supplied rectangles and then a
 * left-edge strip, and calls the matching TouchZoneListener method. A hit intercepts the gesture
 * and a miss leaves it to the list. It also marks the child under the finger pressed. An area left
 * null never matches.
 */
package jp.co.sellalix.app.fragment.coupon;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView上でタッチが押下された位置を判定し、該当するエリアをリスナーに通知する。
 */
public class SwipeTouchListener implements RecyclerView.OnItemTouchListener {

    private TouchZoneListener listener;

    private Rect firstArea;
    private Rect secondArea;
    private Rect thirdArea;
    private Rect bounds;
    private View pressedView;

    public SwipeTouchListener(Context context, TouchZoneListener listener) {
        this.listener = listener;
        final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        };

        GestureDetector gestureDetector =
                new GestureDetector(context,
                        onGestureListener);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Only UP and CANCEL reset the pressed state. RecyclerView delivers events here only for
        // gestures this listener intercepted.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // 押下時以外は処理しない
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // When the listener reports touch disabled, the down passes through and no view is marked
        // pressed.
        if (!listener.isTouchEnabled()) {
            return false;
        }
        // タッチされたX,Y座標から、リスト項目のView
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view != null) {
            view.setPressed(true);
        }
        // Overwrites any view kept from an earlier gesture.
        pressedView = view;

        // Order decides overlaps: first beats second and second beats third. E.g. a tap inside
        // both the first and second areas calls only onFirstAreaTouch.
        if (isInFirstArea(event)) {
            listener.onFirstAreaTouch(event);
            return true;
        } else if (isInSecondArea(event)) {
            listener.onSecondAreaTouch(event);
            return true;
        } else if (isInThirdArea(event)) {
            listener.onThirdAreaTouch(event);
            return true;
        } else if (isInLeftEdge(event)) {
            return true;
        }
        // タッチされた座標は無視
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface TouchZoneListener {
        void onFirstAreaTouch(MotionEvent event);

        void onSecondAreaTouch(MotionEvent event);

        void onThirdAreaTouch(MotionEvent event);

        boolean isTouchEnabled();
    }

    public boolean isInLeftEdge(MotionEvent event) {
        if (firstArea == null || bounds == null) {
            return false;
        }

        // The edge is everything left of firstArea.left and above bounds.height(), ignoring the
        // top and left of bounds. E.g. with left 40 and height 200, (10, 150) matches and (10,
        // 250) does not.
        if (bounds.height() > event.getY() && firstArea.left > event.getX()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInSecondArea(MotionEvent event) {
        if (secondArea == null) {
            return false;
        }

        // Like the first area, this checks X against its rectangle but Y only against
        // bounds.height(). Edges are exclusive, so x equal to left does not match.
        if (event.getX() > secondArea.left && event.getX() < secondArea.right
                && (bounds.height() > event.getY())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInThirdArea(MotionEvent event) {
        if (thirdArea == null) {
            return false;
        }

        // Unlike the other areas, the third area checks its full rectangle on both axes, exclusive
        // at every edge.
        if (event.getX() > thirdArea.left && event.getX() < thirdArea.right
                && (event.getY() > thirdArea.top && event.getY() < thirdArea.bottom)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInFirstArea(MotionEvent event) {
        if (firstArea == null) {
            return false;
        }

        if (event.getX() > firstArea.left && event.getX() < firstArea.right
                && (bounds.height() > event.getY())) {
            return true;
        }
        return false;

    }

    public void setSecondArea(Rect area) {
        secondArea = area;
    }

    public void setThirdArea(Rect area) {
        thirdArea = area;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setFirstArea(Rect area) {
        firstArea = area;
    }
}
