package com.galvavo.u9a76.ui.view.shape;

import com.engine.core.graphics.mesh.CellSpec;
import com.engine.core.graphics.mesh.Matrix4;
import com.engine.core.graphics.mesh.Vec3;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolder;
import com.app.engine.ui.animation.tween.Tween;
import com.galvavo.u9a76.ui.gesture.GestureListener;

/**
 * The fields are public and changed directly. scaledWidth and scaledHeight stay in step only
 * through setBounds.
 */
public class ShapeNode implements TweenHolder {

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
  public int depth;
  public GestureListener listener;
  public boolean transformDirty;

  /**
   * Width of the cell, counted in canvas cells.
   */
  public int scaleX = 1;

  /**
   * Height of the cell, counted in canvas cells.
   */
  public int scaleY = 1;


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

  public int rotation;


  /**
   * Internal transform matrix.
   */
  public Matrix4 transform;

  public Vec3 rotationAxis;

  public Vec3 position;

  public Vec3 localPosition;

  public Vec3 tint;

  public Vec3 worldPosition;

  public Vec3 worldRotation;

  public Vec3 worldScale;

  public Vec3 worldOrigin;

  public Vec3 worldMatrix;

  public Vec3 velocity;

  public Vec3 acceleration;

  public Vec3 gravity;

  public Vec3 ambientColor;
  public int blendMode;

  public float offsetX = 0, offsetY = 0;

  public Vec3 pivot;
  public Vec3 scale;

  public int anchorX, originX;
  public float anchorY, originY;

  public int vertexOffset;

  public int vertexScale;

  /**
   * Creates a new cell that is linked to the specified canvas.
   */
  public ShapeNode(Canvas2 canvas) {
    tint = new Vec3(1.0f, 1.0f, 1.0f);
    worldPosition = new Vec3();
    worldRotation = new Vec3();
    worldScale = new Vec3();
    worldOrigin = new Vec3();
    worldMatrix = new Vec3();
    transform = new Matrix4();
    localPosition = new Vec3();
    velocity = new Vec3();
    acceleration = new Vec3();
    gravity = new Vec3();
    ambientColor = new Vec3(1.0f, 1.0f, 1.0f);
    fillColor = new CellSpec(255, 255, 255, 255);
    // Alpha uses the 0 to 255 scale of fillColor, not 0 to 1.
    alpha = 255;
    this.canvas = canvas;
  }


  /**
   * Positions and sizes are in canvas cells. The scaled size is cells times canvas.cellSize, for
   * example 3 cells of size 16 gives 48.
   */
  public void setBounds(int cellX, int cellY, int cellWidth, int cellHeight) {
    left = cellX;
    top = cellY;
    scaleX = cellWidth;
    scaleY = cellHeight;
    scaledWidth = scaleX * canvas.cellSize;
    scaledHeight = scaleY * canvas.cellSize;
  }

  /**
   * This method calls attachCell, while attach calls layout. That is the order reattach relies on.
   */
  public void detach() {
    canvas.attachCell(this);
  }

  public void attach() {
    canvas.layout(this);
  }

  /**
   * detach runs before attach, so the cell is processed by attachCell first and then laid out.
   */
  public void reattach() {
    detach();
    attach();
  }

  public Matrix4 getTransform() {
    return transform;
  }

  public Vec3 getLocalPosition() {
    return localPosition;
  }

  public Vec3 getTint() {
    return tint;
  }

  public boolean isVisible() {
    return visible;
  }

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
