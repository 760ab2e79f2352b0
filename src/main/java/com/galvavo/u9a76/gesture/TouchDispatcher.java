package com.galvavo.u9a76.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.engine.core.Engine;
import com.engine.core.util.GridUtils;
import com.galvavo.u9a76.ui.gesture.GestureListener;

/**
 * Takes the surface view's touches and hands them to the listener of the node under the finger,
 * in the engine's callback scheme: down is onDoubleTap, each move past the touch slop is
 * onGestureSequence (from the down event) after onFling, a fling is onScroll with its velocity,
 * up is onDoubleTapEvent, and every event of a tap reaches onTouchEvent (an up that ends a drag
 * does not, so a swipe is no click).
 */
public class TouchDispatcher implements View.OnTouchListener {
    private final Engine engine;
    private final int touchSlop;
    private final int minFlingVelocity;
    private GestureListener target;
    private MotionEvent down;
    private VelocityTracker velocity;
    private boolean moved;

    public TouchDispatcher(Engine engine) {
        this.engine = engine;
        ViewConfiguration configuration = ViewConfiguration.get(engine.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        engine.getSurfaceView().setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] point = GridUtils.getTouchPoint(event);
            target = engine.getHitTester().find(point[0], point[1]);
            down = MotionEvent.obtain(event);
            velocity = VelocityTracker.obtain();
            moved = false;
            if (target != null) {
                target.onDoubleTap(event);
            }
        }
        if (target == null) {
            return false;
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (moved || Math.abs(event.getX() - down.getX()) > touchSlop || Math.abs(event.getY() - down.getY()) > touchSlop) {
                    moved = true;
                    target.onFling(down, event, 0, 0);
                    target.onGestureSequence(down, event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                if (moved && Math.abs(velocity.getXVelocity()) > minFlingVelocity) {
                    target.onScroll(down, event, velocity.getXVelocity(), velocity.getYVelocity());
                }
                target.onDoubleTapEvent(event);
                if (moved) {
                    return true;
                }
                break;
            default:
                break;
        }
        target.onTouchEvent(event);
        return true;
    }
}
