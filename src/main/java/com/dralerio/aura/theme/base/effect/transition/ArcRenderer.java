/*
 * Draws a page texture as a grid of horizontal strips that turn one after another, plus a frame
 * texture whose border keeps a fixed width. draw sets alpha and a shrink factor from scale. It
 * rebuilds the flat grid only when the size changes, then hands the offset to drawRing as a turn
 * value. setSize must run before any turn is applied, because the turn reads the column offsets
 * and the built width that buildVertices stores. Each drawRing renders the grid twice: first with
 * the frame texture at the set alpha, then with the page texture fully opaque.
 */
package com.dralerio.aura.theme.base.effect.transition;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.Engine;
import com.galvavo.u9a76.gesture.Viewport;
import com.engine.core.gl.util.GlDraw;
import com.engine.core.graphics.model.TexCoordBuffer;
import com.engine.core.graphics.mesh.Vec3;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.GridPlane;

import java.nio.Buffer;
import java.util.ArrayList;

public class ArcRenderer extends Renderer {

    private ContainerNode mesh;
    /**
     * Used only in the ratio padding / ringWidth, which is about 0.165 because scaleY cancels;
     * that ratio is the share of the frame texture's coordinate range given to each border band.
     */
    private float ringWidth = Viewport.scaleY * 182.0f;
    /**
     * Border thickness on the surface: the outer row bands and the first and last column gaps are
     * spaced so that each border is exactly this wide.
     */
    private float padding = Viewport.scaleY * 30.0f;
    private RingSurface surface;

    public ArcRenderer(Engine host) {
        super(host);

        if (surface == null) {
            mesh = new ContainerNode(host);

            // 10 by 50 cells give a grid of 11 by 51 vertices.
            surface = new RingSurface(10, 50);
            mesh.addChild(surface);
        }

    }

    @Override
    public void draw(int textureId, int width, int height, float offset, float scale, float[] matrix) {

        // Scale 0 keeps full size with alpha 0, and scale 1 shrinks to 0.85 with alpha 255; the
        // alpha only affects the frame pass.
        float scaleIndicator = 1.0f - scale * 0.15f;
        surface.setAlpha(255.0f * scale);
        surface.getScale().set(scaleIndicator, scaleIndicator, 1.0f);
        surface.setSize(width, height);
        // The whole part of offset sets the half-turns already done, and its fraction drives the
        // staggered turn of the rows.
        surface.drawRing(textureId, offset, matrix);

    }

    /**
     * Grid whose vertices are stored in reverse order, so index vertexCount - vertexColumns * row -
     * (col + 1) addresses row 0 and column 0 at the end of the buffer.
     */
    class RingSurface extends GridPlane {

        private int textureId;
        private int vertexColumns, vertexRows;
        private float alpha;
        /**
         * Size last built; starting at 0 makes the first non-zero setSize build the grid.
         */
        private float builtWidth = 0, builtHeight = 0;
        /**
         * Per-row delay of the turn; buildVertices has a local of the same name that holds row and
         * column spacing instead.
         */
        private float step = -1;
        /**
         * Last applied turn value; it starts at 0, so setAngle(0) before any other value leaves
         * the positions untouched.
         */
        private float angle;
        /**
         * Unturned grid positions in buffer order, written by buildVertices and read by setAngle
         * as the source for each turn.
         */
        private ArrayList<Vec3> vertices;
        /**
         * Each column's distance from the left edge, in column order, so setAngle can place inner
         * vertices by their fraction of the width.
         */
        private ArrayList<Float> offsets = new ArrayList<>();
        private Vec3 startPoint = new Vec3();
        private Vec3 endPoint = new Vec3();
        private boolean useCustomTexture = false;
        /**
         * Second coordinate set, used for the frame texture; rows set its U and columns set its V,
         * the reverse of the page coordinates.
         */
        private TexCoordBuffer texCoords;
        /**
         * Staging array of turned positions, three floats per vertex, copied into the position
         * buffer at the end of setAngle.
         */
        private float[] vertexData;
        private int vertexCount;
        float[] matrix = new float[16];

        public RingSurface(int columns, int rows) {
            super(ArcRenderer.this.host, 0, 0, columns, rows);

            this.vertexRows = rows + 1;
            this.vertexColumns = columns + 1;
            this.vertices = new ArrayList<Vec3>();

            for (int i = 0; i < getPositions().size(); i++)
                vertices.add(new Vec3());

            this.vertexData = new float[getPositions().size() * 3];
            // Delay between rows during the fold: 0.31 spread over vertexRows - 1 gaps, so with 51
            // rows each row starts 0.0062 after the one before.
            this.step = 0.31f / (vertexRows - 1);
            this.vertexCount = vertexRows * vertexColumns;
            this.setDirty(false);
            this.texCoords = getMesh().getTexCoords().createBuffer();
        }

        @Override
        public void markDirty() {
            this.dirty = true;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setSize(float width, float height) {
            if(width != builtWidth || height != builtHeight) {
                builtWidth = width;
                builtHeight = height;
                buildVertices(this, texCoords, width, height, true);
            }
        }

        /**
         * setAngle runs first, so both passes use the same turned positions. useCustomTexture
         * picks what bindTexture binds, so it must be set before each drawWithMatrix. After the
         * call, alpha is back at 255 and the flag is cleared.
         */
        public void drawRing(int textureId, float angle, float[] matrix) {
            this.textureId = textureId;

            setAngle(angle);

            applyAlpha(this.alpha);
            useCustomTexture = true;

            drawWithMatrix(matrix);

            applyAlpha(255.0f);
            useCustomTexture = false;

            drawWithMatrix(matrix);
        }

        /**
         * Copies the projection into this surface's matrix so that the caller's array is not
         * scaled, then scales only x and y by the surface scale.
         */
        private void drawWithMatrix(float[] projection) {

            refresh();

            System.arraycopy(projection, 0, matrix, 0, 16);
            Matrix.scaleM(matrix, 0, getScale().x, getScale().y, 1);
            GLES20.glUniformMatrix4fv(GlDraw.shader.matrixLocation, 1, false, matrix, 0);
            drawVertices();

        }

        /**
         * Lays out rows top to bottom from y = height / 2 and columns from -width / 2, centring
         * the grid on the origin. With padding 30, height 1000 and 51 rows, the base spacing is
         * 20, so paddingRows is 1. Rows 0-1 and 48-49 then step 15, rows 2-47 step (1000 - 60) /
         * 46 ≈ 20.43, and row 50 lands on -500.
         */
        public void buildVertices(GridPlane surface, TexCoordBuffer texCoords, float width, float height, boolean v0) {


            float step = height / (vertexRows - 1);

            float y = height / 2;
            // Whole base steps inside the padding; a padding smaller than one step gives 0, which
            // leaves one border gap at each end.
            int paddingRows = (int) (padding / step);

            int ystart = paddingRows + 1;
            int yend = vertexRows - 2 - paddingRows - 1;
            float stepn = (height - 2 * padding) / (vertexRows - 2 - 1 - (paddingRows * 2));
            float step_x = (width - 2 * padding) / (vertexColumns - 2 - 1);
            float step_a = padding / ystart;
            float step_e = padding / ystart;

            // uv_start splits the border share over the ystart border rows, and uv_step spreads
            // the middle share, so U reaches uv at row ystart and 1 - uv at row yend + 1.
            float uv = padding / ringWidth;
            float uv_center = 1 - (2 * uv);
            float uv_start = uv / ystart;
            float uv_step = uv_center / ((yend - ystart) + 1);

            float vert_uv = uv_center / (vertexColumns - 3);

            // Rows: padded border rows at both ends, evenly spread rows in between
            for (int i = 0; i < vertexRows; i++) {


                // Page V runs from 0 at the top row to 1 at the bottom and is stored flipped as 1
                // - v.
                float v = (height - (y + height / 2)) / height;
                float u;

                if(i < ystart) {
                    u = uv_start * i;
                    step = step_a;
                } else if(i <= yend) {
                    u = uv + (uv_step * (i - ystart));
                    step = stepn;
                } else {
                    u = 1 - uv + uv_start * (i - yend - 1);
                    step = step_e;
                }

                for (int j = 0; j < vertexColumns; j++) {

                    int idxA = vertexCount - (vertexColumns * i) - (j + 1);

                    vertices.get(idxA).y = y;
                    surface.getPositions().setY(idxA, y);
                    surface.getMesh().getTexCoords().setV(idxA, 1 - v);
                    texCoords.setU(idxA, u);

                }

                // The step chosen for this row is the gap to the next row, so the step picked for
                // the last row is never used.
                y -= step;

            }

            // Cleared because setSize can rebuild many times, and setAngle looks columns up by
            // index.
            offsets.clear();
            float x = -width / 2;

            // Columns: the first, second-to-last and last columns are padding wide
            for (int i = 0; i < vertexColumns; i++) {

                float position = x + width / 2;
                float vx = position / width;
                float vu;

                // For 11 columns and width 720, the gaps from column 0 to 1 and from 9 to 10 are
                // 30 each, and columns 1 to 9 step (720 - 60) / 8 = 82.5, so the last column lands
                // on 360. Frame V goes 0, then uv at column 1, rising by vert_uv to 1 - uv at
                // column 9, then 1.
                if (i == 0) {
                    step = padding;
                    vu = 0;
                } else if (i == vertexColumns - 2) {
                    step = padding;
                    vu = 1 - uv;
                } else if (i == vertexColumns - 1) {
                    step = padding;
                    vu = 1;
                } else {
                    vu = uv + (vert_uv * (i - 1));
                    step = step_x;
                }

                for (int j = 0; j < vertexRows; j++) {

                    int idxB = vertexCount - (vertexColumns * j) - (i + 1);

                    surface.getPositions().setX(idxB, x);
                    vertices.get(idxB).x = x;
                    surface.getMesh().getTexCoords().setU(idxB, vx);
                    texCoords.setV(idxB, vu);

                }

                this.offsets.add(position);

                x += step;

            }

        }


        /**
         * The whole part gives the half-turns already done (1.4 gives origin 180). The fraction
         * keeps the sign of angle and drives a staggered turn of each row. Reads offsets and
         * builtWidth, so setSize must have built the grid first.
         */
        public void setAngle(float angle) {

            if (this.angle == angle) {
                return;
            }

            this.angle = angle;
            float remainder = angle % 1;
            float origin = 180 * (int) (angle);

            // Rows start turning one after another, each by up to half a turn
            for (int i = 0; i < vertexRows; i++) {

                float v;

                // Each row starts i * step late and turns over 0.69, so the 0.31 delay plus 0.69
                // fills one unit. With remainder 0.5, the first row is at 0.5 / 0.69 ≈ 0.72 of its
                // half turn and the last row at 0.19 / 0.69 ≈ 0.28. Negative fractions mirror
                // this, clamped to -1..0.
                if (remainder < 0) {
                    v = ((remainder + (i * step)) / 0.69f);

                    if(v < -1.0f) v = -1.0f;
                    else if(v > 0.0f) v = 0.0f;

                } else {
                    v = ((remainder - (i * step)) / 0.69f);

                    if(v < 0.0f) v = 0.0f;
                    else if(v > 1.0f) v = 1.0f;

                }

                // A positive fraction starts turning from row 50 at the bottom and moves upward;
                // zero or a negative fraction starts from the top row.
                int r = remainder > 0 ? (vertexRows - i - 1) : i;
                // Only the two end vertices of a row are rotated, both by the same amount; the
                // inner vertices go on the straight line between them.
                startPoint.set(vertices.get(vertexCount - (vertexColumns * r) - 1));
                startPoint.rotate(origin + (v * 180));
                endPoint.set(vertices.get(vertexCount - (vertexColumns * r) - vertexColumns));
                endPoint.rotate(origin + (v * 180));

                for (int j = 0; j < vertexColumns; j++) {

                    int idxD = (vertexCount - (vertexColumns * r) - (j + 1)) * 3;

                    if (j == 0) {
                        vertexData[idxD] = startPoint.x;
                        vertexData[idxD + 1] = startPoint.y;
                        vertexData[idxD + 2] = startPoint.z;
                        continue;
                    }

                    if (j == vertexColumns - 1) {
                        vertexData[idxD] = endPoint.x;
                        vertexData[idxD + 1] = endPoint.y;
                        vertexData[idxD + 2] = endPoint.z;
                        continue;
                    }

                    // Fraction of the width from the left edge, for example 390 / 720 ≈ 0.54;
                    // every vertex in the row takes startPoint's y.
                    float v0 = offsets.get(j) / builtWidth;
                    vertexData[idxD] = startPoint.x + (endPoint.x - startPoint.x) * v0;
                    vertexData[idxD + 1] = startPoint.y;
                    vertexData[idxD + 2] = startPoint.z + (endPoint.z - startPoint.z) * v0;
                }
            }

            ((Buffer) getPositions().getBuffer()).position(0);
            // Rewinding to 0 first makes the put fill the buffer from its start.
            getPositions().getBuffer().put(vertexData);

        }

        /**
         * Binds the page texture with the grid's own coordinates, or, while useCustomTexture is
         * set, the frame texture from getTextureId with texCoords; the frame bitmap loads on its
         * first use here.
         */
        @Override
        public void bindTexture() {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            if (!useCustomTexture) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                ((Buffer) getMesh().getTexCoords().getBuffer()).position(0);
                GLES20.glVertexAttribPointer(GlDraw.shader.positionLocation, 2, GLES20.GL_FLOAT, false, 0, getMesh().getTexCoords().getBuffer());
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ArcRenderer.this.getTextureId());
                ((Buffer) texCoords.getBuffer()).position(0);
                GLES20.glVertexAttribPointer(GlDraw.shader.positionLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords.getBuffer());
            }

            GLES20.glEnableVertexAttribArray(GlDraw.shader.positionLocation);

        }

    }

}
