/*
 * Defines a base gesture receiver tied to one RenderObject, whose callbacks all have empty bodies,
 * so a subclass overrides only the events it handles and inherits no-ops for the rest.
 */
package com.galvavo.u9a76.ui.gesture;

import android.view.MotionEvent;

import com.galvavo.u9a76.ui.view.RenderObject;

public class GestureListener {

  public RenderObject view;

  public GestureListener(RenderObject view) {
    this.view = view;
  }

  public void onDown(MotionEvent e) {
  }

  public void onShowPress(MotionEvent e) {
  }

  /**
   * The distance arguments here, and the velocities in onFling, are passed straight through;
   * nothing in this class reads them.
   */
  public void onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
  }

  public void onSingleTapUp(MotionEvent e) {
  }

  public void onLongPress(MotionEvent e) {
  }

  public void onDoubleTap(MotionEvent e) {
  }

  public void onDoubleTapEvent(MotionEvent e) {
  }

  public void onSingleTapConfirmed(MotionEvent e) {
  }

  public void onContextClick(MotionEvent e) {
  }

  public void onHover(MotionEvent e) {
  }

  public void onGenericMotion(MotionEvent e) {
  }

  public void onTouchEvent(MotionEvent e) {
  }

  public void onGestureSequence(MotionEvent e1, MotionEvent e2) {
  }

  public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
  }
}
