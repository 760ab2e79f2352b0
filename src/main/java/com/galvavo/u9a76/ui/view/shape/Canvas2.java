/*
 * Draws a row of separate textured quads, one per ShapeNode cell, as a single mesh and sends touch
 * gestures to the cell under the finger. The constructor builds the vertex lattice and links each
 * cell to its four vertex indices. layout then writes a cell's texture rectangle into those
 * vertices, and placeCell computes its drawn and hit corners through applyTransform. Both either
 * set a dirty flag while batching, which update later flushes, or call reattach at once. When
 * curved is set, drawMesh writes each cell's premultiplied color before drawing, and a double tap
 * picks the cell that later gestures are forwarded to.
 */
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

public class Canvas2 extends ContainerNode {

    /**
     * Number of cells, equal to the size argument; buildGrid uses it to offset the upper vertex
     * row, and pick walks cells 0 to count-1.
     */
    private int count;
    /**
     * Pixel size of one grid cell in the texture, used by layout when a cell's edges are given in
     * cells; the constructor always overwrites the default of 16.
     */
    public int cellSize = 16;
    /**
     * Texture size in pixels from the width and height arguments; layout divides by these, so a
     * zero size yields infinite or NaN texture coordinates.
     */
    private float texWidth;
    private float texHeight;
    /**
     * Set instead of calling reattach while batching, and cleared by update after the matching
     * flush; layout uses dirtyColor for its texture-coordinate change.
     */
    private boolean dirtyPosition = false;
    private boolean dirtyColor = false;
    /**
     * Selects the drawMesh path with per-cell colors; when false, drawing is left to
     * ContainerNode.
     */
    private boolean curved = false;
    /**
     * When true, contains uses the inherited whole-node test instead of per-cell picking.
     */
    private boolean passThrough = false;

    /**
     * Node handed to the gesture listener in place of this one when non-null.
     */
    private RenderObject fallback;
    /**
     * One ShapeNode per quad, kept in index order so that cells.get(i) owns the vertices of quad
     * i.
     */
    private ArrayList<ShapeNode> cells;

    /**
     * Cell chosen by the last double tap, or null; every other gesture callback forwards only to
     * it, so before any double tap those gestures reach no cell.
     */
    private ShapeNode pickedNode;
    private GestureListener touchListener;

    /**
     * count and fallback are assigned before buildGrid because buildGrid reads count for vertex
     * indices and fallback for the gesture listener; size*2-1 spans leave one empty span between
     * each pair of cells.
     */
    public Canvas2(Engine engine, int size, int cellSize, int width, int height, RenderObject fallback, boolean curved) {
        super(engine, (size * 2 - 1) * 4, (size * 2 - 1) * 2, Boolean.TRUE, Boolean.TRUE, curved);
        this.curved = curved;
        count = size;
        this.cellSize = cellSize;
        texWidth = width;
        texHeight = height;
        cells = new ArrayList<>();
        this.fallback = fallback;
        // The grid is built with zero width and height, so every vertex starts at the same X and Y
        // and only gets real positions once placeCell runs.
        buildGrid(0, 0, size * 2 - 1, 1, new CellSpec(255, 50, 0, 100));
    }

    /**
     * Builds a canvas with no fallback node and the non-curved drawing path.
     */
    public Canvas2(Engine engine, int size, int cellSize, int width, int height) {
        this(engine, size, cellSize, width, height, null, false);
    }

    @Override
    public void drawMesh() {
        // Only the curved path binds the default program itself and feeds per-vertex colors; any
        // other value defers entirely to the parent.
        if (curved) {
            getEngine().getRenderer().register(this);
            bindTexture();

            GlDraw draw = GlPrograms.DEFAULT;
            GlPrograms.use(draw);

            GLUtils2.Viewport viewport = GLUtils2.getViewport();
            // Opacity is divided by 255 and scaled by the viewport scale; for opacity 255 and
            // scale 1 the factor is 1.0.
            float parentOpacity = opacity / 255.0f * viewport.scale;

            // Colors of every cell are rewritten on each draw, so changes to fillColor or alpha
            // show without any dirty flag.
            for (ShapeNode child : cells) {
                renderCell(child, parentOpacity);
            }

            ((Buffer) getMesh().getColors().getBuffer()).position(0);
            // The buffer position was reset to 0 first because glVertexAttribPointer reads from
            // the buffer's current position; four floats per vertex match the r, g, b, a written
            // by renderCell.
            GLES20.glEnableVertexAttribArray(draw.colorLocation);
            GLES20.glVertexAttribPointer(draw.colorLocation, 4, GLES20.GL_FLOAT, false, 0, getMesh().getColors().getBuffer());

            // Back-face culling is switched off for a mirrored node and on otherwise, so the cull
            // state left behind after this draw depends on this node.
            if (isMirrored()) {
                GLES20.glDisable(GLES20.GL_CULL_FACE);
            } else {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
            }

            drawTriangles();
            unbindTexture();

            // The color attribute array is disabled after drawing so that later draws with the
            // same program do not keep reading this mesh's colors.
            GLES20.glDisableVertexAttribArray(draw.colorLocation);
        } else {
            super.drawMesh();
        }
    }

    @Override
    public void update() {
        // Batched changes are only marked dirty by layout and placeCell and are flushed here once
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
     * Builds a (levels+1) by (spans+1) vertex lattice, one quad per odd span and one ShapeNode per
     * quad, then installs the gesture listener; the constructor's arguments give 4*count vertices
     * in two rows of 2*count.
     */
    private void buildGrid(float width, float height, int spans, int levels, CellSpec cell) {

        // With zero width and height, the steps and origins are all zero, so X is 1.0 and Y is 0
        // for every vertex, while U still falls from 1 to 0 across the row and V is 1 on the first
        // row and 0 on the second.
        float cellW = width / spans;
        float cellH = height / levels;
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

                // For spans 5, quads are built at x 1, 3 and 5 using vertex columns 0-1, 2-3 and
                // 4-5; the even spans between them get no triangles, so no two cells share a
                // vertex.
                if (x % 2 == 0) {
                    continue;
                }

                int nextRow = y * rowSpan + x;
                int prevRow = nextRow - rowSpan;

                // Passes the two lower vertices, then the two upper ones in reverse order; for
                // rowSpan 6 and x 3 that is 2, 3, 9, 8.
                GridUtils.addQuad(this, prevRow - 1, prevRow, nextRow, nextRow - 1);
            }
        }

        // Cell x takes the quad built at span 2x+1, so node.index equals both its quad's order and
        // its place in cells.
        for (int x = 0; x < count; x++) {
            ShapeNode node = new ShapeNode(this);
            node.index = x;
            // Each cell owns two columns of vertices: its lower corners on the first row, its upper
            // corners the matching ones 2*count further on; for count 3 and x 1 that is 2, 3, 8
            // and 9.
            node.lowerRightVertex = x * 2;
            node.lowerLeftVertex = node.lowerRightVertex + 1;
            node.upperRightVertex = node.lowerRightVertex + 2 * count;
            node.upperLeftVertex = node.lowerLeftVertex + 2 * count;
            cells.add(node);
        }

        // The listener targets fallback when one is given, otherwise this node; it holds no state
        // of its own beyond the shared pickedNode.
        touchListener = new GestureListener(fallback != null ? fallback : this) {

            @Override
            public void onDoubleTap(MotionEvent e) {
                // Double tap is the only callback that picks again; when no cell with a listener
                // is hit it sets pickedNode to null, which stops forwarding of later gestures.
                float[] point = GridUtils.getTouchPoint(e);
                pickedNode = pick(point[0], point[1]);
                if (pickedNode != null && pickedNode.listener != null) {
                    pickedNode.listener.onDoubleTap(e);
                }
            }

            @Override
            public void onDoubleTapEvent(MotionEvent e) {
                // The remaining callbacks pass each event unchanged to the cell from the last
                // double tap, guarded against having no pick and against a cell without a
                // listener.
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

        // The listener is registered once, while the grid is built, so every gesture on this node
        // shares the same pickedNode.
        setGestureListener(touchListener);
    }

    /**
     * Writes one cell's texture rectangle into its four vertices and leaves positions alone; those
     * come from placeCell.
     */
    public void layout(ShapeNode child) {

        int w = child.widthInCells;
        int h = child.heightInCells;

        float uMin;
        float uMax;
        float vMin;
        float vMax;

        // In texel mode the edges are pixel coordinates divided by the texture size; for left 64
        // and texWidth 256, uMin is 0.25.
        if (child.texelSource) {
            uMin = child.left / texWidth;
            uMax = child.right / texWidth;
            vMin = child.top / texHeight;
            vMax = child.bottom / texHeight;
        } else {
            // In cell units the right edge goes to uMin and the left edge to uMax, matching
            // buildGrid's U, which falls as x rises. With cellSize 16, texWidth 256, left 2 and
            // width 3 cells, uMin is 80/256 = 0.3125 and uMax is 32/256 = 0.125.
            uMin = (child.left * cellSize + w * cellSize) / texWidth;
            uMax = (child.left * cellSize) / texWidth;
            vMin = (child.top * cellSize + h * cellSize) / texHeight;
            vMax = (child.top * cellSize) / texHeight;
        }

        // A flip swaps the two edges, so the image is mirrored while the quad itself stays in
        // place.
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

        // Right vertices take uMin and left ones uMax; lower vertices take vMin and upper ones
        // vMax.
        getMesh().getTexCoords().setTexCoord(child.lowerRightVertex, uMin, vMin);
        getMesh().getTexCoords().setTexCoord(child.lowerLeftVertex, uMax, vMin);
        getMesh().getTexCoords().setTexCoord(child.upperRightVertex, uMin, vMax);
        getMesh().getTexCoords().setTexCoord(child.upperLeftVertex, uMax, vMax);

        // While batching, only the flag is set and the next update runs updateColors; otherwise
        // reattach runs right away for this single cell.
        if (isBatching()) {
            dirtyColor = true;
        } else {
            reattach();
        }
    }

    /**
     * Computes a cell's four drawn corners and four hit corners: a box around the offset, scaled,
     * scaled again for hit testing, rotated about X, Y and Z in that order, and finally multiplied
     * by the cell's transform.
     */
    private void applyTransform(ShapeNode child) {
        // The box spans from the offset minus half the scaled size to the offset plus half; a
        // width of 10 at offset 4 gives x corners of -1 and 9.
        float halfWidth = child.getScaledWidth() / 2.0f;
        float halfHeight = child.getScaledHeight() / 2.0f;

        child.lowerRight.x = child.getOffsetX() + halfWidth;
        child.lowerRight.y = child.getOffsetY() + (-halfHeight);
        child.lowerRight.z = 0.0f;

        child.lowerLeft.x = child.getOffsetX() + (-halfWidth);
        child.lowerLeft.y = child.getOffsetY() + (-halfHeight);
        child.lowerLeft.z = 0.0f;

        child.upperRight.x = child.getOffsetX() + halfWidth;
        child.upperRight.y = child.getOffsetY() + halfHeight;
        child.upperRight.z = 0.0f;

        child.upperLeft.x = child.getOffsetX() + (-halfWidth);
        child.upperLeft.y = child.getOffsetY() + halfHeight;
        child.upperLeft.z = 0.0f;

        if (child.isVisible()) {
            // Scale also multiplies the offset, so the box scales about the origin rather than its
            // own center; x 9 with scale 2 becomes 18.
            child.lowerRight.x *= child.scale.x;
            child.lowerLeft.x *= child.scale.x;
            child.upperRight.x *= child.scale.x;
            child.upperLeft.x *= child.scale.x;
            child.lowerRight.y *= child.scale.y;
            child.lowerLeft.y *= child.scale.y;
            child.upperRight.y *= child.scale.y;
            child.upperLeft.y *= child.scale.y;
        } else {
            // A hidden cell collapses to the origin before rotation and transform, so all four
            // corners stay identical and the quad covers no area.
            child.lowerRight.x = 0.0f;
            child.lowerLeft.x = 0.0f;
            child.upperRight.x = 0.0f;
            child.upperLeft.x = 0.0f;
            child.lowerRight.y = 0.0f;
            child.lowerLeft.y = 0.0f;
            child.upperRight.y = 0.0f;
            child.upperLeft.y = 0.0f;
            child.lowerRight.z = 0.0f;
            child.lowerLeft.z = 0.0f;
            child.upperRight.z = 0.0f;
            child.upperLeft.z = 0.0f;
        }

        // Hit corners are copied from the scaled corners before any rotation, so hit scaling
        // resizes the touch area about the origin, and both sets then get the same rotation and
        // transform.
        child.lowerRightHit.set(child.lowerRight);
        child.lowerLeftHit.set(child.lowerLeft);
        child.upperRightHit.set(child.upperRight);
        child.upperLeftHit.set(child.upperLeft);

        // Each picking corner uses its own factor when set and falls back to hitScale otherwise.
        if (child.lowerRightHitScale != null) {
            child.lowerRightHit.x *= child.lowerRightHitScale.x;
            child.lowerRightHit.y *= child.lowerRightHitScale.y;
        } else {
            child.lowerRightHit.x *= child.hitScale.x;
            child.lowerRightHit.y *= child.hitScale.y;
        }

        if (child.lowerLeftHitScale != null) {
            child.lowerLeftHit.x *= child.lowerLeftHitScale.x;
            child.lowerLeftHit.y *= child.lowerLeftHitScale.y;
        } else {
            child.lowerLeftHit.x *= child.hitScale.x;
            child.lowerLeftHit.y *= child.hitScale.y;
        }

        if (child.upperRightHitScale != null) {
            child.upperRightHit.x *= child.upperRightHitScale.x;
            child.upperRightHit.y *= child.upperRightHitScale.y;
        } else {
            child.upperRightHit.x *= child.hitScale.x;
            child.upperRightHit.y *= child.hitScale.y;
        }

        if (child.upperLeftHitScale != null) {
            child.upperLeftHit.x *= child.upperLeftHitScale.x;
            child.upperLeftHit.y *= child.upperLeftHitScale.y;
        } else {
            child.upperLeftHit.x *= child.hitScale.x;
            child.upperLeftHit.y *= child.hitScale.y;
        }

        // Rotation is stored in degrees and converted to radians here; 90 becomes about 1.5708.
        // Rotations do not commute, so reordering the X, Y and Z passes changes the result.
        float radiansX = (float)(child.rotation.x * Math.PI / 180.0);
        float radiansY = (float)(child.rotation.y * Math.PI / 180.0);
        float radiansZ = (float)(child.rotation.z * Math.PI / 180.0);

        child.lowerRight.rotateX(radiansX);
        child.lowerLeft.rotateX(radiansX);
        child.upperRight.rotateX(radiansX);
        child.upperLeft.rotateX(radiansX);
        child.lowerRightHit.rotateX(radiansX);
        child.lowerLeftHit.rotateX(radiansX);
        child.upperRightHit.rotateX(radiansX);
        child.upperLeftHit.rotateX(radiansX);

        child.lowerRight.rotateY(radiansY);
        child.lowerLeft.rotateY(radiansY);
        child.upperRight.rotateY(radiansY);
        child.upperLeft.rotateY(radiansY);
        child.lowerRightHit.rotateY(radiansY);
        child.lowerLeftHit.rotateY(radiansY);
        child.upperRightHit.rotateY(radiansY);
        child.upperLeftHit.rotateY(radiansY);

        child.lowerRight.rotateZ(radiansZ);
        child.lowerLeft.rotateZ(radiansZ);
        child.upperRight.rotateZ(radiansZ);
        child.upperLeft.rotateZ(radiansZ);
        child.lowerRightHit.rotateZ(radiansZ);
        child.lowerLeftHit.rotateZ(radiansZ);
        child.upperRightHit.rotateZ(radiansZ);
        child.upperLeftHit.rotateZ(radiansZ);

        // The cell transform is applied last, after all rotations, to drawn and hit corners alike.
        child.lowerRight.multiply(child.transform);
        child.lowerLeft.multiply(child.transform);
        child.upperRight.multiply(child.transform);
        child.upperLeft.multiply(child.transform);
        child.lowerRightHit.multiply(child.transform);
        child.lowerLeftHit.multiply(child.transform);
        child.upperRightHit.multiply(child.transform);
        child.upperLeftHit.multiply(child.transform);
    }

    /**
     * Needs to be called after any change to a cell's offset, size, scale, rotation, visibility or
     * transform, because only applyTransform refreshes the corners; pick reads the hit corners
     * this call leaves behind.
     */
    public void placeCell(ShapeNode child) {
        applyTransform(child);

        getPositions().setPosition(child.lowerRightVertex, child.lowerRight);
        getPositions().setPosition(child.lowerLeftVertex, child.lowerLeft);
        getPositions().setPosition(child.upperRightVertex, child.upperRight);
        getPositions().setPosition(child.upperLeftVertex, child.upperLeft);

        // While batching, only dirtyPosition is set and the next update runs updatePositions;
        // otherwise reattach runs right away.
        if (isBatching()) {
            dirtyPosition = true;
        } else {
            reattach();
        }
    }

    /**
     * Writes premultiplied colors: alpha combines the draw factor, fillColor.a and the cell alpha,
     * and r, g and b are multiplied by that alpha. A factor of 0.5, fillColor.a of 1 and alpha 255
     * give a = 0.5 and r = fillColor.r * 0.5.
     */
    private void renderCell(ShapeNode child, float opacity) {
        if (curved) {
            float a = opacity * (child.fillColor.a * child.alpha / 255.0f);
            float r = child.fillColor.r * a;
            float g = child.fillColor.g * a;
            float b = child.fillColor.b * a;
            getMesh().getColors().setColor(child.lowerRightVertex, r, g, b, a);
            getMesh().getColors().setColor(child.lowerLeftVertex, r, g, b, a);
            getMesh().getColors().setColor(child.upperRightVertex, r, g, b, a);
            getMesh().getColors().setColor(child.upperLeftVertex, r, g, b, a);
        }
    }

    /**
     * Unless passThrough is set, a point counts as inside only when it hits a cell that has a
     * listener.
     */
    @Override
    public boolean contains(float x, float y) {
        if (passThrough) {
            return super.contains(x, y);
        }
        return pick(x, y) != null;
    }

    /**
     * Valid indices run from 0 to count-1; outside that range ArrayList throws
     * IndexOutOfBoundsException.
     */
    public ShapeNode getCell(int index) {
        return cells.get(index);
    }

    /**
     * Returns the first cell, in index order, whose hit area contains the point and which has a
     * listener; a hit cell without a listener is skipped, so a later cell at the same point can
     * still be returned.
     */
    private ShapeNode pick(float x, float y) {
        for (int i = 0; i < count; i++) {
            ShapeNode child = cells.get(i);
            // Each hit corner is loaded into the inherited corner arrays as a homogeneous point
            // with w set to 1.
            lowerRightCorner[0] = child.lowerRightHit.x;
            lowerRightCorner[1] = child.lowerRightHit.y;
            lowerRightCorner[2] = child.lowerRightHit.z;
            lowerRightCorner[3] = 1.0f;

            lowerLeftCorner[0] = child.lowerLeftHit.x;
            lowerLeftCorner[1] = child.lowerLeftHit.y;
            lowerLeftCorner[2] = child.lowerLeftHit.z;
            lowerLeftCorner[3] = 1.0f;

            upperRightCorner[0] = child.upperRightHit.x;
            upperRightCorner[1] = child.upperRightHit.y;
            upperRightCorner[2] = child.upperRightHit.z;
            upperRightCorner[3] = 1.0f;

            upperLeftCorner[0] = child.upperLeftHit.x;
            upperLeftCorner[1] = child.upperLeftHit.y;
            upperLeftCorner[2] = child.upperLeftHit.z;
            upperLeftCorner[3] = 1.0f;

            // super.contains receives only x and y, so the per-cell area it tests comes from the
            // corner arrays filled just above.
            if (super.contains(x, y)) {
                if (child.listener != null) {
                    return child;
                }
            }
        }
        // Null when no cell with a listener covers the point, including when count is 0.
        return null;
    }
}
