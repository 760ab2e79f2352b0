/*
 * Bends a page texture from a flat two-row strip into a shallow arc and swings it about the arc's
 * centre axis, fading it as the swing grows. setSize precomputes the flat and arc positions for
 * the current size. draw blends between them by progress, sets alpha from the angle and builds the
 * pivoting matrix. setSize must run before draw, as CurveRenderer.draw does.
 */
package com.dralerio.aura.theme.base.effect.transition;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.Engine;
import com.engine.core.gl.util.GlDraw;
import com.engine.core.gl.util.MatrixHelper;
import com.engine.core.render.texture.PageTexture;
import com.engine.core.graphics.mesh.Vec3;
import com.galvavo.u9a76.ui.view.GridPlane;

import java.nio.Buffer;
import java.util.ArrayList;

public class CurveRenderer extends Renderer {

    private CurveSurface surface;

    public CurveRenderer(Engine host) {
        super(host);
        surface = new CurveSurface(host);
    }


    @Override
    public void draw(int textureId, int width, int height, float angle, float matrixIndicator, float[] matrix) {
        surface.setSize(width, height);
        surface.draw(textureId, angle, matrixIndicator, matrix);
    }


    public static class CurveSurface extends GridPlane {

        /**
         * The arc runs from 40° to 140°, so each of the 14 column gaps covers 100° / 14 ≈ 7.14°.
         */
        public static double startAngle = Math.toRadians(40);
        public static final double angleStep = (Math.PI - startAngle * 2) / 14;

        /**
         * Arc positions, reached at progress 1, and flat positions, reached at progress 0; both
         * lists are in buffer order.
         */
        private ArrayList<Vec3> topPoints;
        private ArrayList<Vec3> bottomPoints;
        private float builtWidth;
        private float builtHeight;
        private float[] vertexData;
        private float[] matrix = new float[16];
        private float progress = -1;
        private float radius;

        /**
         * Its id is replaced with the caller's texture on every draw.
         */
        private PageTexture texture;

        public CurveSurface(Engine engine) {
            super(engine, 0, 0, 14, 1);

            this.setDirty(false);
            this.setDoubleSided(true);
            this.texture = new PageTexture(0, true);
            getMaterial().addTexture(texture);

            this.topPoints = new ArrayList<Vec3>();

            for (int i = 0; i < getPositions().size(); i++) topPoints.add(new Vec3());

            this.bottomPoints = new ArrayList<Vec3>();

            for (int i = 0; i < getPositions().size(); i++) bottomPoints.add(new Vec3());

            this.vertexData = new float[getPositions().size() * 3];
        }

        /**
         * Rebuilds only when the size changes; width / 5 is integer division, so width 722 gives
         * radius 3 * 144 = 432.
         */
        public void setSize(int width, int height) {
            if (this.builtWidth != width || this.builtHeight != height) {
                this.builtWidth = width;
                this.builtHeight = height;
                this.radius = 3 * (width / 5);
                float step_y = height;
                float step_x = width / 14f;
                float left = -width / 2f;
                float rowY = height / 2f;

                // Top points lie on an arc, bottom points on a flat line in reversed order
                for (int i = 0; i < 2; i++) {

                    double angle = CurveSurface.startAngle;

                    for (int j = 0; j < 15; j++) {
                        Vec3 top = topPoints.get((i * 15) + j);
                        top.y = rowY;
                        // The 40° point sits at x ≈ 0.77 radius and z ≈ -0.36 radius, and the 90°
                        // point at x = 0, z = 0, so the arc bulges toward +z with its ends pushed
                        // back.
                        top.x = (float) (radius * Math.cos(angle));
                        top.z = (float) (radius * Math.sin(angle)) - radius;
                        angle += angleStep;
                        // Writing the flat points at 14 - j makes both lists run from right to
                        // left by index, so each flat point pairs with the arc point of the same
                        // column; flat z is never assigned.
                        Vec3 bottom = bottomPoints.get((i * 15) + (14 - j));
                        bottom.x = left + (j * step_x);
                        bottom.y = rowY;
                    }

                    rowY -= step_y;
                }

                // Leaves the strip flat until the next draw sets progress.
                setProgress(0);
            }
        }


        public void draw(int textureId, float angle, float progress, float[] matrix) {

            setProgress(progress);
            texture.id = textureId;

            // Angle 0 is opaque, ±0.5 gives half alpha and ±1 is transparent.
            applyAlpha((1 - Math.abs(angle)) * 255);

            refresh();
            System.arraycopy(matrix, 0, this.matrix, 0, 16);
            // Translating by -radius, rotating and translating back turns the strip about the axis
            // at z = -radius, the centre of the arc's circle; an angle of 0.5 is a 90° turn about
            // y.
            Matrix.translateM(this.matrix, 0, 0, 0, -radius);
            Matrix.scaleM(this.matrix, 0, getScale().x, getScale().y, 1);
            MatrixHelper.rotate(this.matrix, angle * 180, 0, 1, 0);
            Matrix.translateM(this.matrix, 0, 0, 0, radius);
            GLES20.glUniformMatrix4fv(GlDraw.shader.matrixLocation, 1, false, this.matrix, 0);
            drawVertices();
        }

        private void setProgress(float progress) {
            this.progress = progress;

            int size = getPositions().size();

            for (int i = 0; i < size; i++) {
                Vec3 bottom = bottomPoints.get(i);
                Vec3 top = topPoints.get(i);

                // Progress 0.5 puts each vertex halfway between its flat and arc positions.
                vertexData[i * 3] = bottom.x + (top.x - bottom.x) * progress;
                vertexData[i * 3 + 1] = bottom.y + (top.y - bottom.y) * progress;
                vertexData[i * 3 + 2] = bottom.z + (top.z - bottom.z) * progress;
            }

            ((Buffer) getPositions().getBuffer()).position(0);
            getPositions().getBuffer().put(vertexData);

        }

    }

}
