/*
 * Moves badge views each frame, either by accelerometer tilt or by the user's drag. Each
 * dispatchDraw runs one step, stepGravity when not dragging and stepDrag otherwise, and each step
 * calls invalidate, so drawing drives the next step. Shown badges are in items, while queued or
 * off-screen badges wait in pendingItems until restoreItems places them. Dragging stops sensor
 * listening, and lifting or cancelling resumes gravity and listening; setUpGestures must run
 * before any touches arrive, since both touch paths use its detector.
 */
package jp.co.sellalix.app.view.myseven.gravity;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * アプリの Gameスタイルホーム画面機能を提供するViewクラス。
 */
public class GravityAnimationView extends FrameLayout implements SensorEventListener {
    /**
     * These are the badges currently added as children, and only they are moved by each step.
     */
    private List<GravityBadge> items;
    /**
     * Badges that are not shown, either queued from outside or taken off screen, wait here for
     * restoreItems.
     */
    private List<GravityBadge> pendingItems;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Latest accelerometer x and y readings; they keep their last value while listening is
     * stopped.
     */
    private float tiltX;
    private float tiltY;
    private float touchX;
    private float touchY;
    private boolean dragging;
    private GestureDetector gestureDetector;
    /**
     * Boxed so that null can mean no ACTION_DOWN is recorded for the current gesture.
     */
    private Float downX;
    private Float downY;
    private boolean listening = false;

    public GravityAnimationView(Context context) {
        super(context);
        if(isInEditMode()) {
            return;
        }
        init(context);
    }

    public GravityAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode()) {
            return;
        }
        init(context);
    }

    public GravityAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(isInEditMode()) {
            return;
        }
        init(context);
    }

    private void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        items = new ArrayList<>();
        pendingItems = new ArrayList<>();
        dragging = false;
    }

    /**
     * Picks a start position from the current tilt, then splits the chosen band into five steps
     * per axis and picks one at random. Example: a 1000x1000 layout with tiltX 9.8 and tiltY 0
     * gives an angle of 0, an area width of 1000 and height of 0, and the left branch; for a 100
     * px badge X runs from 1000 to 1100, so X is one of 1000 to 1080 in steps of 20, and Y is one
     * of 0 to 800 in steps of 200.
     */
    private void placeItem(GravityBadge item) {
        float placeStartX;
        float placeStartY;
        float placeEndX;
        float placeEndY;

        // atan2 of the absolute readings folds the tilt into 0 to 90 degrees, and above 45 the y
        // reading dominates.
        double mTilt = Math.toDegrees(Math.atan2(Math.abs(tiltY), Math.abs(tiltX)));

        float placeAreaWidth = (float) Math.cos( Math.toRadians(mTilt) ) * getLayoutParams().width;
        float placeAreaHeight = (float) Math.sin( Math.toRadians(mTilt) ) * getLayoutParams().height;

        if(mTilt > 45) {
            if(tiltY < 0) {
                // 上
                placeStartY = placeAreaHeight;
                placeEndY = item.getImageSize() + placeAreaHeight;
            } else {
                // 下
                placeStartY = getLayoutParams().height - placeAreaHeight - item.getImageSize();
                // Start and end are equal here, so only X gets a random spread.
                placeEndY = getLayoutParams().height - placeAreaHeight - item.getImageSize();
            }

            placeStartX = -Math.signum(tiltX) * placeAreaWidth;
            placeEndX = -Math.signum(tiltX) * placeAreaWidth + getLayoutParams().width;
            placeEndX -= item.getImageSize();
        } else {
            placeStartY = placeAreaHeight;
            placeEndY = getLayoutParams().height - placeAreaHeight;

            if(tiltX < 0) {
                // 右
                placeStartX = getLayoutParams().width - placeAreaWidth - item.getImageSize();
                placeEndX = getLayoutParams().width - placeAreaWidth;

                // After this subtraction start and end X are equal, so only Y varies on this side.
                placeEndX -= item.getImageSize();
            } else {
                // 左
                placeStartX = placeAreaWidth;
                placeEndX = placeAreaWidth + item.getImageSize();
            }
        }

        // 配置エリア内でゆらぎを持たせるために、画面上下左右で5分割してランダムな位置に設定する
        Random rnd = new Random();

        float itemPadX = Math.abs(placeEndX - placeStartX) / 5f;
        float itemPadY = Math.abs(placeEndY - placeStartY) / 5f;

        float itemPosX = itemPadX * rnd.nextInt(5) + placeStartX;
        float itemPosY = itemPadY * rnd.nextInt(5) + placeStartY;

        item.setPosX(itemPosX);
        item.setPosY(itemPosY);
    }

    /**
     * Returns false as soon as any shown badge has a positive distanceTo the candidate, and true
     * when items is empty.
     */
    private boolean isFreeSpot(final GravityBadge item) {
        boolean result = true;

        for(GravityBadge otherItem : items) {
            if(item.distanceTo(otherItem) > 0) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Tilt is read once so every badge in a frame uses the same values. Removing and restoring
     * badges run after the loop because they change items, which the for-each would reject with a
     * ConcurrentModificationException.
     */
    private void stepGravity() {
        float x = tiltX;
        float y = tiltY;

        for(GravityBadge item : items) {
            item.applyTilt(x, y);
            item.updatePhysics();

            // Badges showing a balloon are raised above their siblings every frame.
            if(item.getMySevenBadgeInfo().showBalloon()) {
                item.bringToFront();
            }
        }

        invalidate();

        // 画面外へ行ってしまった場合は覚えておいて一旦居なくする
        removeOffscreen();

        // 次の重力で戻せるものがあったら戻す
        restoreItems();
    }

    /**
     * Pulls badges toward the finger, then pushes overlapping pairs apart. For each ordered pair
     * with a positive distance, the distance is raised to at least 10, and on each axis the badge
     * farther from the finger moves that far away from it. Equal coordinates leave that axis
     * alone. Example: with the finger at X 500, item1 at X 300, item2 at X 200 and a distance of
     * 4, item2 moves to 190. Every pair is visited in both orders.
     */
    private void stepDrag() {
        float targetX;
        float targetY;

        for(GravityBadge item : items) {
            item.pullTo(touchX, touchY);
        }

        targetX = touchX;
        targetY = touchY;

        for(GravityBadge item1 : items) {

            for(GravityBadge item2 : items) {
                if(item1 == item2) {
                    continue;
                }

                double distance = item1.distanceTo(item2);

                if(distance > 0) {
                    // 重なっている場合は最小間隔の空間を作る
                    if(distance < 10) {
                        distance = 10;
                    }

                    // 横軸
                    if(targetX > item1.getPosX()) {
                        if(item1.getPosX() > item2.getPosX()) {
                            item2.setPosX((float) (item2.getPosX() - distance));
                        } else if(item1.getPosX() < item2.getPosX()) {
                            item1.setPosX((float) (item1.getPosX() - distance));
                        }
                    } else if(targetX < item1.getPosX()) {
                        if(item1.getPosX() < item2.getPosX()) {
                            item2.setPosX((float) (item2.getPosX() + distance));
                        } else if(item1.getPosX() > item2.getPosX()) {
                            item1.setPosX((float)(item1.getPosX() + distance));
                        }
                    }

                    // 縦軸
                    if(targetY > item1.getPosY()) {
                        if(item1.getPosY() > item2.getPosY()) {
                            item2.setPosY((float)(item2.getPosY() - distance));
                        } else if(item1.getPosY() < item2.getPosY()) {
                            item1.setPosY((float)(item1.getPosY() - distance));
                        }
                    } else if(targetY < item1.getPosY()) {
                        if(item1.getPosY() < item2.getPosY()) {
                            item2.setPosY((float)(item2.getPosY() + distance));
                        } else if(item1.getPosY() > item2.getPosY()) {
                            item1.setPosY((float)(item1.getPosY() + distance));
                        }
                    }
                }
            }
        }

        for(GravityBadge item : items) {
            item.updatePhysics();
        }

        invalidate();
    }

    /**
     * A badge more than imageSize + 10 px past any edge leaves the view and goes to pendingItems.
     * Example: for width 1000 and a 100 px badge, X must stay between -110 and 1110.
     * Iterator.remove allows the change while walking.
     */
    private void removeOffscreen() {
        for (Iterator<GravityBadge> iter = items.iterator(); iter.hasNext();) {
            GravityBadge item = iter.next();
            int maxX = getLayoutParams().width + item.getImageSize() + 10;
            int maxY = getLayoutParams().height + item.getImageSize() + 10;

            if(item.getPosX() > maxX ||
                    item.getPosX() < -(item.getImageSize() + 10) ||
                    item.getPosY() > maxY ||
                    item.getPosY() < -(item.getImageSize() + 10)) {
                removeView(item);

                iter.remove();
                pendingItems.add(item);
            }
        }
    }

    /**
     * Stops at the first pending badge that has no free spot, so later badges wait, and each retry
     * picks a new random spot. The contains check prevents adding a badge twice.
     */
    private void restoreItems() {
        // 仮の位置に配置し、他のアイテムと重ならない場合だけ戻す
        for (Iterator<GravityBadge> iter = pendingItems.iterator(); iter.hasNext();) {
            GravityBadge item = iter.next();
            placeItem(item);

            if(isFreeSpot(item)) {
                if(!items.contains(item)) {
                    items.add(item);
                    addView(item);
                }
                iter.remove();
            } else {
                break;
            }
        }
    }

    /**
     * These values are written into the existing layout params, and placeItem and removeOffscreen
     * take their bounds from them.
     */
    public void resize(int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
    }

    /**
     * Stopping the sensor freezes the tilt at its last reading, and the first finger position
     * becomes the base for drag deltas.
     */
    public void startDrag(MotionEvent ev) {
        stopListening();

        touchX = ev.getX();
        touchY = ev.getY();
        dragging = true;
    }

    /**
     * The badge is not added as a child here; it appears when a gravity step's restoreItems finds
     * it a free spot.
     */
    public void queueItem(GravityBadge item) {
        pendingItems.add(item);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * The first scroll of a gesture starts a drag, and later scrolls move the badges.
     */
    public void setUpGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(!isDragging()) {
                    startDrag(e2);
                } else {
                    drag(e2);
                }

                return false;
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP or ACTION_CANCEL ends the drag and skips the detector; every event is consumed.
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    resumeGravity();
                } else {
                    gestureDetector.onTouchEvent(event);
                }

                return true;
            }
        });
    }

    /**
     * Moves every shown badge by the finger's movement since the previous event; for example,
     * going from X 100 to X 130 moves each badge 30 px right.
     */
    public void drag(MotionEvent ev) {
        float lastX = touchX;
        float lastY = touchY;

        touchX = ev.getX();
        touchY = ev.getY();

        for (GravityBadge item : items) {
            item.setPosX(item.getPosX() - (lastX - touchX));
            item.setPosY(item.getPosY() - (lastY - touchY));
            item.updatePhysics();
        }
    }

    public void startListening() {
        if(listening) {
            return;
        }

        listening = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Clears the flag so that the next startListening registers again.
     */
    public void stopListening() {
        sensorManager.unregisterListener(this);
        listening = false;
    }

    /**
     * Children are drawn first, then one step sets positions for the next frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging) {
            stepGravity();
        } else {
            stepDrag();
        }
    }

    public void resumeGravity() {
        dragging = false;

        invalidate();
        startListening();
    }

    // region Overrides

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Taps reach the child badges until the finger moves more than 10 px on either axis from
     * ACTION_DOWN; after that the move goes to the detector, and returning true sends the rest of
     * the gesture to this view's touch listener. Example: a press at (100,100) that moves to
     * (105,112) has moved 12 on Y, so this view takes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.downX = null;
                this.downY = null;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean drag = (this.downX != null && Math.abs(this.downX - ev.getX()) > 10) || (this.downY != null && Math.abs(this.downY - ev.getY()) > 10);

                if(drag) {
                    this.gestureDetector.onTouchEvent(ev);

                    this.downX = null;
                    this.downY = null;

                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only the x and y values are kept, and z is ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            tiltX = event.values[0];
            tiltY = event.values[1];
        }
    }

    /**
     * Pending badges are not children, so super never reaches them; they are released here, and
     * both lists are emptied so no later step touches removed badges.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Viewが消えるタイミングで待機中のアイテムをリリース
        if(this.pendingItems != null && !this.pendingItems.isEmpty()){
            for (GravityBadge item : this.pendingItems) {
                item.release();
            }
        }

        if (this.pendingItems != null){
            this.pendingItems.clear();
        }

        this.items.clear();

    }

    // endregion
}
