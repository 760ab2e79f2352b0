package com.galvavo.u9a76.ui.view.shape;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.engine.core.Engine;
import com.engine.core.gl.util.GLUtils2;
import com.app.core.gl.render.GlPrograms;
import com.engine.core.gl.util.GlDraw;
import com.engine.core.graphics.mesh.CellSpec;
import com.galvavo.u9a76.ui.gesture.GestureListener;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.RenderObject;
import com.engine.core.util.GridUtils;

import java.nio.Buffer;
import java.util.ArrayList;

/**
 * A container that lays out count cells along one strip and draws them itself when curved,
 * otherwise through the superclass; it routes gestures to the cell under a double tap.
 */
public class Canvas2 extends ContainerNode {

    private int count;
    public int cellSize = 16;
    private float texWidth;
    private float texHeight;
    private boolean dirtyPosition = false;
    private boolean dirtyColor = false;
    private boolean curved = false;
    private boolean passThrough = false;

    private RenderObject fallback;
    private ArrayList<ShapeNode> children2;

    private ShapeNode pickedNode;
    private GestureListener touchListener;

    public Canvas2(Engine engine, int size, int cellSize, int width, int height, RenderObject fallback, boolean curved) {
        // A strip of size*2-1 spans has (size*2-1+1)*2 vertices over two rows and size*2-1 quads;
        // the values passed here are four and two times the span count, so size 3 gives 5 spans,
        // 20 and 10.
        super(engine, (size * 2 - 1) * 4, (size * 2 - 1) * 2, Boolean.TRUE, Boolean.TRUE, curved);
        this.curved = curved;
        count = size;
        this.cellSize = cellSize;
        texWidth = (float) width;
        texHeight = (float) height;
        children2 = new ArrayList<>();
        this.fallback = fallback;
        // The grid is built with zero width and height, so every vertex starts at the same X and Y
        // and only gets real positions once attachCell runs.
        buildGrid((float)0, (float)0, size * 2 - 1, 1, new CellSpec(255, 50, 0, 100));
    }

    public Canvas2(Engine engine, int size, int cellSize, int width, int height) {
        this(engine, size, cellSize, width, height, null, false);
    }

    @Override
    public void draw2() {
        if (curved) {
            getEngine().getRenderer().register(this);
            bindTexture();

            GlDraw draw = GlPrograms.DEFAULT;
            GlPrograms.use(draw);

            GLUtils2.Viewport viewport = GLUtils2.getViewport();
            // Opacity is scaled from 0..255 to 0..1 and then by the viewport scale; an opacity of
            // 255 at scale 1 gives 1.0.
            float parentOpacity = (float)opacity / 255.0f * viewport.scale;

            // Colors are written into the mesh before the buffer is bound below, so the attribute
            // pointer sees this frame's values.
            for (ShapeNode child : children2) {
                renderCell(child, parentOpacity);
            }

            ((Buffer) getMesh().getColors().getBuffer()).position(0);
            GLES20.glEnableVertexAttribArray(draw.colorLocation);
            GLES20.glVertexAttribPointer(draw.colorLocation, 4, GLES20.GL_FLOAT, false, 0, getMesh().getColors().getBuffer());

            // Culling is turned off for mirrored drawing, since flipping reverses the winding and
            // the faces would otherwise be culled.
            if (isMirrored()) {
                GLES20.glDisable(GLES20.GL_CULL_FACE);
            } else {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
            }

            drawTriangles();
            unbindTexture();

            // The color attribute is disabled again so later draws using the same program do not
            // read this mesh's buffer.
            GLES20.glDisableVertexAttribArray(draw.colorLocation);
        } else {
            super.draw2();
        }
    }

    @Override
    public void update() {
        // Batched changes are only marked dirty by layout and attachCell and are flushed here once
        // per update; each flag is cleared right after its flush.
        if (dirtyPosition) {
            updatePositions();
            dirtyPosition = false;
        }
        if (dirtyColor) {
            updateColors();
            dirtyColor = false;
        }
    }

    /**
     * Fills a (spans+1) by (levels+1) vertex grid, then quads, then one ShapeNode per cell, then
     * installs the gesture router; vertices must exist before the quads index them.
     */
    private void buildGrid(float width, float height, int spans, int levels, CellSpec cell) {

        // A zero spans or levels divides by zero here; with the float division this yields
        // infinity or NaN rather than an exception.
        float cellW = width / (float)spans;
        float cellH = height / (float)levels;
        float originX = width / 2.0f;
        float originY = height / 2.0f;

        for (int y = 0; y <= levels; y++) {
            for (int x = 0; x <= spans; x++) {

                getMesh().addVertex(
                        1.0f - (x * cellW - originX),  // X
                        y * cellH - originY,  // Y
                        0.0f,  // Z
                        1.0f - x / (float)spans,  // U
                        1.0f - y / (float)levels,  // V
                        0.0f, 0.0f, -1.0f,  // Normal
                        cell.r, cell.g, cell.b, cell.a);
            }
        }

        // Only every other span becomes a quad, one per cell
        int rowSpan = spans + 1;
        for (int y = 1; y <= levels; y++) {
            for (int x = 1; x <= spans; x++) {

                // Even x values are skipped, so with 5 spans quads are made at x = 1, 3 and 5,
                // three cells for size 3.
                if (x % 2 == 0) {
                    continue;
                }

                // nextRow is vertex x on row y and prevRow the vertex above it; with rowSpan 6, y
                // 1 and x 3 they are 9 and 3, and the quad uses 2, 3, 9 and 8.
                int nextRow = y * rowSpan + x;
                int prevRow = nextRow - rowSpan;

                GridUtils.addQuad(this, prevRow - 1, prevRow, nextRow, nextRow - 1);
            }
        }

        for (int x = 0; x < count; x++) {
            ShapeNode cell2 = new ShapeNode(this);
            cell2.blendMode = x;
            // Each cell owns two columns of vertices: vertexOffset and originX on the first row,
            // anchorX and depth the matching ones 2*count further on; for count 3 and x 1 that is
            // 2, 3, 8 and 9.
            cell2.vertexOffset = x * 2;
            cell2.originX = cell2.vertexOffset + 1;
            cell2.anchorX = cell2.vertexOffset + 2 * count;
            cell2.depth = cell2.originX + 2 * count;
            children2.add(cell2);
        }

        // Gestures are attached to fallback when one is given, otherwise to this canvas.
        touchListener = new GestureListener(fallback != null ? fallback : this) {

            @Override
            public void onDoubleTap(MotionEvent e) {
                float[] point = GridUtils.getTouchPoint(e);
                // Only a double tap picks a cell; every other callback goes to whichever cell was
                // picked last, and does nothing until a double tap has picked one.
                pickedNode = pick(point[0], point[1]);
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onDoubleTap(e);
                }
            }

            @Override
            public void onDoubleTapEvent(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onDoubleTapEvent(e);
                }
            }

            @Override
            public void onSingleTapConfirmed(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onSingleTapConfirmed(e);
                }
            }

            @Override
            public void onTouchEvent(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onTouchEvent(e);
                }
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onShowPress(e);
                }
            }

            @Override
            public void onSingleTapUp(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onSingleTapUp(e);
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onLongPress(e);
                }
            }

            @Override
            public void onDown(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onDown(e);
                }
            }

            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onFling(e1, e2, velocityX, velocityY);
                }
            }

            @Override
            public void onGestureSequence(MotionEvent e1, MotionEvent e2) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onGestureSequence(e1, e2);
                }
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2, float scrollX, float scrollY) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onScroll(e1, e2, scrollX, scrollY);
                }
            }

            @Override
            public void onContextClick(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onContextClick(e);
                }
            }

            @Override
            public void onHover(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onHover(e);
                }
            }

            @Override
            public void onGenericMotion(MotionEvent e) {
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onGenericMotion(e);
                }
            }
        };

        setGestureListener(touchListener);
    }

    /**
     * Writes the texture coordinates of one cell's four vertices, either from explicit source
     * values or from its grid position times cellSize.
     */
    public void layout(ShapeNode child) {

        int w = child.scaleX;
        int h = child.scaleY;

        float uMin;
        float uMax;
        float vMin;
        float vMax;

        if (child.transformDirty) {
            uMin = child.left / texWidth;
            uMax = child.rotation / texWidth;
            vMin = child.top / texHeight;
            vMax = child.vertexScale / texHeight;
        } else {
            // In grid mode the min values take the far edge and the max the near edge; with
            // cellSize 16, left 2 and w 1 on a 64 wide texture uMin is 0.75 and uMax 0.5.
            uMin = (child.left * cellSize + w * cellSize) / texWidth;
            uMax = (child.left * cellSize) / texWidth;
            vMin = (child.top * cellSize + h * cellSize) / texHeight;
            vMax = (child.top * cellSize) / texHeight;
        }

        if (child.flipX) {
            float u = uMin;
            uMin = uMax;
            uMax = u;
        }
        if (child.flipY) {
            float v = vMin;
            vMin = vMax;
            vMax = v;
        }

        getMesh().getTexCoords().setTexCoord(child.vertexOffset, uMin, vMin);
        getMesh().getTexCoords().setTexCoord(child.originX, uMax, vMin);
        getMesh().getTexCoords().setTexCoord(child.anchorX, uMin, vMax);
        getMesh().getTexCoords().setTexCoord(child.depth, uMax, vMax);

        // While batching, the color flag is what gets set, so the change is flushed by the
        // updateColors branch of update.
        if (isBatching()) {
            dirtyColor = true;
        } else {
            reattach();
        }
    }

    /**
     * Computes the four corner positions of a cell around its offset, scales them, rotates them by
     * degrees about X, Y then Z, and applies the transform; four more copies of the corners are
     * kept for picking.
     */
    private void applyTransform(ShapeNode child) {
        float halfWidth = child.getScaledWidth() / 2.0f;
        float halfHeight = child.getScaledHeight() / 2.0f;

        child.worldPosition.x = child.getOffsetX() + halfWidth;
        child.worldPosition.y = child.getOffsetY() + (-halfHeight);
        child.worldPosition.z = 0.0f;

        child.worldRotation.x = child.getOffsetX() + (-halfWidth);
        child.worldRotation.y = child.getOffsetY() + (-halfHeight);
        child.worldRotation.z = 0.0f;

        child.worldScale.x = child.getOffsetX() + halfWidth;
        child.worldScale.y = child.getOffsetY() + halfHeight;
        child.worldScale.z = 0.0f;

        child.worldOrigin.x = child.getOffsetX() + (-halfWidth);
        child.worldOrigin.y = child.getOffsetY() + halfHeight;
        child.worldOrigin.z = 0.0f;

        // An invisible cell has all corners collapsed to the origin, so it draws nothing and takes
        // no area.
        if (child.isVisible()) {
            child.worldPosition.x *= child.tint.x;
            child.worldRotation.x *= child.tint.x;
            child.worldScale.x *= child.tint.x;
            child.worldOrigin.x *= child.tint.x;
            child.worldPosition.y *= child.tint.y;
            child.worldRotation.y *= child.tint.y;
            child.worldScale.y *= child.tint.y;
            child.worldOrigin.y *= child.tint.y;
        } else {
            child.worldPosition.x = 0.0f;
            child.worldRotation.x = 0.0f;
            child.worldScale.x = 0.0f;
            child.worldOrigin.x = 0.0f;
            child.worldPosition.y = 0.0f;
            child.worldRotation.y = 0.0f;
            child.worldScale.y = 0.0f;
            child.worldOrigin.y = 0.0f;
            child.worldPosition.z = 0.0f;
            child.worldRotation.z = 0.0f;
            child.worldScale.z = 0.0f;
            child.worldOrigin.z = 0.0f;
        }

        child.worldMatrix.set(child.worldPosition);
        child.velocity.set(child.worldRotation);
        child.acceleration.set(child.worldScale);
        child.gravity.set(child.worldOrigin);

        // Each picking corner uses its own factor when set and falls back to ambientColor
        // otherwise.
        if (child.scale != null) {
            child.worldMatrix.x *= child.scale.x;
            child.worldMatrix.y *= child.scale.y;
        } else {
            child.worldMatrix.x *= child.ambientColor.x;
            child.worldMatrix.y *= child.ambientColor.y;
        }

        if (child.pivot != null) {
            child.velocity.x *= child.pivot.x;
            child.velocity.y *= child.pivot.y;
        } else {
            child.velocity.x *= child.ambientColor.x;
            child.velocity.y *= child.ambientColor.y;
        }

        if (child.rotationAxis != null) {
            child.acceleration.x *= child.rotationAxis.x;
            child.acceleration.y *= child.rotationAxis.y;
        } else {
            child.acceleration.x *= child.ambientColor.x;
            child.acceleration.y *= child.ambientColor.y;
        }

        if (child.position != null) {
            child.gravity.x *= child.position.x;
            child.gravity.y *= child.position.y;
        } else {
            child.gravity.x *= child.ambientColor.x;
            child.gravity.y *= child.ambientColor.y;
        }

        float radiansX = (float)(child.localPosition.x * Math.PI / 180.0);
        float radiansY = (float)(child.localPosition.y * Math.PI / 180.0);
        float radiansZ = (float)(child.localPosition.z * Math.PI / 180.0);

        // Rotations are applied in X, Y, Z order to every vector; changing the order changes the
        // result for combined angles.
        child.worldPosition.rotateX(radiansX);
        child.worldRotation.rotateX(radiansX);
        child.worldScale.rotateX(radiansX);
        child.worldOrigin.rotateX(radiansX);
        child.worldMatrix.rotateX(radiansX);
        child.velocity.rotateX(radiansX);
        child.acceleration.rotateX(radiansX);
        child.gravity.rotateX(radiansX);

        child.worldPosition.rotateY(radiansY);
        child.worldRotation.rotateY(radiansY);
        child.worldScale.rotateY(radiansY);
        child.worldOrigin.rotateY(radiansY);
        child.worldMatrix.rotateY(radiansY);
        child.velocity.rotateY(radiansY);
        child.acceleration.rotateY(radiansY);
        child.gravity.rotateY(radiansY);

        child.worldPosition.rotateZ(radiansZ);
        child.worldRotation.rotateZ(radiansZ);
        child.worldScale.rotateZ(radiansZ);
        child.worldOrigin.rotateZ(radiansZ);
        child.worldMatrix.rotateZ(radiansZ);
        child.velocity.rotateZ(radiansZ);
        child.acceleration.rotateZ(radiansZ);
        child.gravity.rotateZ(radiansZ);

        child.worldPosition.multiply(child.transform);
        child.worldRotation.multiply(child.transform);
        child.worldScale.multiply(child.transform);
        child.worldOrigin.multiply(child.transform);
        child.worldMatrix.multiply(child.transform);
        child.velocity.multiply(child.transform);
        child.acceleration.multiply(child.transform);
        child.gravity.multiply(child.transform);
    }

    /**
     * Positions are written to the four vertices computed by applyTransform; while batching they
     * reach the mesh on the next update.
     */
    public void attachCell(ShapeNode child) {
        applyTransform(child);

        getPositions().setPosition(child.vertexOffset, child.worldPosition);
        getPositions().setPosition(child.originX, child.worldRotation);
        getPositions().setPosition(child.anchorX, child.worldScale);
        getPositions().setPosition(child.depth, child.worldOrigin);

        if (isBatching()) {
            dirtyPosition = true;
        } else {
            reattach();
        }
    }

    private void renderCell(ShapeNode child, float opacity) {
        if (curved) {
            // Colors are premultiplied by alpha; fill alpha 255, child alpha 255 and opacity 0.5
            // give a of 0.5 and each channel halved.
            float a = opacity * (child.fillColor.a * child.alpha / 255.0f);
            float r = child.fillColor.r * a;
            float g = child.fillColor.g * a;
            float b = child.fillColor.b * a;
            getMesh().getColors().setColor(child.vertexOffset, r, g, b, a);
            getMesh().getColors().setColor(child.originX, r, g, b, a);
            getMesh().getColors().setColor(child.anchorX, r, g, b, a);
            getMesh().getColors().setColor(child.depth, r, g, b, a);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // In pass-through mode hit testing uses the container's own bounds rather than looking for
        // a cell.
        if (passThrough) {
            return super.contains(x, y);
        }
        return pick(x, y) != null;
    }

    public ShapeNode getChild2(int index) {
        return children2.get(index);
    }

    private ShapeNode pick(float x, float y) {
        // Cells are tested in index order and the first hit with a listener wins; cells without a
        // listener are never returned.
        for (int i = 0; i < count; i++) {
            ShapeNode child = children2.get(i);
            worldMatrixBuf[0] = child.worldMatrix.x;
            worldMatrixBuf[1] = child.worldMatrix.y;
            worldMatrixBuf[2] = child.worldMatrix.z;
            worldMatrixBuf[3] = 1.0f;

            velocityBuf[0] = child.velocity.x;
            velocityBuf[1] = child.velocity.y;
            velocityBuf[2] = child.velocity.z;
            velocityBuf[3] = 1.0f;

            accelerationBuf[0] = child.acceleration.x;
            accelerationBuf[1] = child.acceleration.y;
            accelerationBuf[2] = child.acceleration.z;
            accelerationBuf[3] = 1.0f;

            gravityBuf[0] = child.gravity.x;
            gravityBuf[1] = child.gravity.y;
            gravityBuf[2] = child.gravity.z;
            gravityBuf[3] = 1.0f;

            if (super.contains(x, y)) {
                if (child.listener != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
