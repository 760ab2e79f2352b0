/*
 * Holds the state of one cell drawn on a Canvas2: its bounds in cell units, flips, fill color,
 * alpha, visibility, transform, corner and hit-test vectors and vertex indices, plus an optional
 * Tween and GestureListener. setBounds stores the cell rectangle and derives its scaled size from
 * the canvas cell size. place and layout hand the cell to the canvas, and reattach runs them in
 * that order.
 */
package com.galvavo.u9a76.ui.view.shape;

import com.engine.core.graphics.mesh.CellSpec;
import com.engine.core.graphics.mesh.Matrix4;
import com.engine.core.graphics.mesh.Vec3;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolder;
import com.app.engine.ui.animation.tween.Tween;
import com.galvavo.u9a76.ui.gesture.GestureListener;

public class ShapeNode implements TweenHolder {

  /**
   * The tween is only stored and returned here; nothing in this class reads it.
   */
  private Tween tween;

  @Override
  public Tween getTween() {
    return tween;
  }

  @Override
  public void setTween(Tween tween) {
    this.tween = tween;
  }

  public CellSpec fillColor;
  public float alpha;

  private Canvas2 canvas;
  public int upperLeftVertex;
  public GestureListener listener;
  public boolean texelSource;

  /**
   * Width of the cell, counted in canvas cells.
   */
  public int widthInCells = 1;

  /**
   * Height of the cell, counted in canvas cells.
   */
  public int heightInCells = 1;


  private float scaledWidth;


  private float scaledHeight;


  public int left = 0;

  public int top = 0;


  public boolean flipX = false;

  public boolean flipY = false;

  /**
   * Whether the cell is visible.
   */
  public boolean visible = true;

  public int right;


  /**
   * Internal transform matrix.
   */
  public Matrix4 transform;

  public Vec3 upperRightHitScale;

  public Vec3 upperLeftHitScale;

  public Vec3 rotation;

  public Vec3 scale;

  public Vec3 lowerRight;

  public Vec3 lowerLeft;

  public Vec3 upperRight;

  public Vec3 upperLeft;

  public Vec3 lowerRightHit;

  public Vec3 lowerLeftHit;

  public Vec3 upperRightHit;

  public Vec3 upperLeftHit;

  public Vec3 hitScale;
  public int index;

  public float offsetX = 0, offsetY = 0;

  public Vec3 lowerLeftHitScale;
  public Vec3 lowerRightHitScale;

  public int upperRightVertex, lowerLeftVertex;
  public float anchorY, originY;

  public int lowerRightVertex;

  public int bottom;

  /**
   * Creates a new cell that is linked to the specified canvas.
   */
  public ShapeNode(Canvas2 canvas) {
    // The four hit-scale corner vectors are not created here and stay null until assigned; tween
    // and listener also start null.
    scale = new Vec3(1.0f, 1.0f, 1.0f);
    lowerRight = new Vec3();
    lowerLeft = new Vec3();
    upperRight = new Vec3();
    upperLeft = new Vec3();
    lowerRightHit = new Vec3();
    transform = new Matrix4();
    rotation = new Vec3();
    lowerLeftHit = new Vec3();
    upperRightHit = new Vec3();
    upperLeftHit = new Vec3();
    hitScale = new Vec3(1.0f, 1.0f, 1.0f);
    fillColor = new CellSpec(255, 255, 255, 255);
    // Alpha starts at 255, the same as each component of the fill color.
    alpha = 255;
    this.canvas = canvas;
  }


  /**
   * The scaled size uses canvas.cellSize at call time, so with cellWidth 3 and cellSize 16,
   * scaledWidth is 48. Assigning widthInCells or heightInCells directly, or changing cellSize
   * later, leaves the scaled size unchanged until setBounds runs again. right and bottom are not
   * touched.
   */
  public void setBounds(int cellX, int cellY, int cellWidth, int cellHeight) {
    left = cellX;
    top = cellY;
    widthInCells = cellWidth;
    heightInCells = cellHeight;
    scaledWidth = widthInCells * canvas.cellSize;
    scaledHeight = heightInCells * canvas.cellSize;
  }

  /**
   * Writes the cell's corner positions through the canvas; layout writes its texture coordinates.
   */
  public void place() {
    canvas.placeCell(this);
  }

  public void layout() {
    canvas.layout(this);
  }

  /**
   * place runs before layout, so the cell is placed first and then laid out.
   */
  public void reattach() {
    place();
    layout();
  }

  public Matrix4 getTransform() {
    return transform;
  }

  public Vec3 getRotation() {
    return rotation;
  }

  public Vec3 getScale() {
    return scale;
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * Stays 0 until setBounds is first called.
   */
  public float getScaledWidth() {
    return scaledWidth;
  }

  public float getScaledHeight() {
    return scaledHeight;
  }

  public float getOffsetX() {
    return offsetX;
  }

  public float getOffsetY() {
    return offsetY;
  }

}
