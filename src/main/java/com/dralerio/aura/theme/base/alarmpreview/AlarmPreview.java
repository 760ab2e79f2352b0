/*
 * Builds and animates a two-sided alarm preview: a root group holds a back layer, pre-rotated 180
 * degrees and placed behind, and a front layer, and tweens drive the root toward 180 and back
 * toward 0 so one face or the other shows. The constructor halves the node's scale and builds the
 * sprite tree without textures. loadImages later queues one PreviewTask per drawable; each decodes
 * its bitmap, puts one texture on all its target sprites and stores it in a public field through
 * setImage. The shared animating flag stays true from the start of a rotation until the return
 * swing ends, and the last task to finish triggers onAllTasksDone.
 */
package com.dralerio.aura.theme.base.alarmpreview;

import android.graphics.Bitmap;

import com.engine.core.Engine;
import com.engine.core.render.texture.PageTexture;
import com.galvavo.u9a76.gesture.Viewport;
import com.galvavo.u9a76.animation.Easings;
import com.galvavo.u9a76.animation.TweenScheduler;
import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.GridPlane;
import com.galvavo.u9a76.ui.view.RenderObject;
import com.galvavo.u9a76.ui.view.shape.Canvas2;
import com.galvavo.u9a76.ui.view.shape.ShapeNode;
import com.engine.core.scene.manager.TextureManager;
import com.engine.core.scene.manager.WidgetManager;
import com.engine.core.util.GridUtils;
import com.dralerio.base.support.Logger;
import com.dralerio.aura.theme.base.R;

import java.util.ArrayList;

/**
 * 3D preview of the alarm widget: a front face and a back face that flip around the y axis.
 */
public class AlarmPreview extends ContainerNode {
    /**
     * Base time unit: both flip tweens run for three units (3000 ms), and the pause before the
     * return swing is set to one unit.
     */
    private final int durationMs = 1000;
    private float initialScale = 0.5F;
    /**
     * True from the start of a rotation until the return swing's onEnd; startRotationIfIdle reads
     * it to refuse overlapping cycles.
     */
    private boolean animating = false;
    /**
     * Pending image tasks; each one removes itself in onTaskFinished, so an empty list after
     * loadImages means every image has been applied.
     */
    protected ArrayList<PreviewTask> tasks = new ArrayList<PreviewTask>();
    /**
     * Set by the first loadImages call so that later calls queue nothing.
     */
    protected boolean started = false;

    private GridPlane backBgSprite;
    private GridPlane frontBgSprite;
    private GridPlane smallCircleSprite;
    private GridPlane toggleSprite;
    private Canvas2 weekSprite;
    private Canvas2 contentSprite;

    /**
     * Filled by setImage as each task finishes; each field is null until its task has run.
     */
    public PageTexture backBgImage;
    public PageTexture frontBgImage;
    public PageTexture frontContentImage;
    public PageTexture smallCircleImage;
    public PageTexture toggleImage;
    public PageTexture weekImage;

    private ContainerNode rootGroup;
    private ContainerNode backGroup;
    private ContainerNode frontGroup;

    private WidgetManager loadContext;
    private TextureManager textureFactory;

    public AlarmPreview(Engine engine) {
        super(engine);
        textureFactory = engine.getTextureManager();
        loadContext = engine.getSceneManager();

        // Half scale is set on this node before any child exists, so every sprite built below is
        // drawn at 0.5 of its stated size.
        getScale().x = initialScale;
        getScale().y = initialScale;
        getScale().z = initialScale;
        buildScene();
    }

    private void buildScene() {
        rootGroup = new ContainerNode(getEngine());
        this.buildBackLayer();
        this.buildFrontLayer();
        this.addChild(rootGroup);
    }

    private void playIntroAnimation() {
        TweenState tween = new TweenState() {
            private boolean halfReached = false;

            @Override
            public void onUpdate(float progress) {
                // halfReached makes onStateChanged fire once per tween, on the first update whose
                // progress passes 0.5, even though onUpdate runs on every frame.
                if (progress > 0.5F && !halfReached) {
                    onStateChanged(false);
                    halfReached = true;
                }
            }

            @Override
            public void onStart() {
                animating = true;
            }

            @Override
            public void onEnd() {
                // Completion is reported before animating is cleared, so a startRotationIfIdle
                // call made from here is still refused.
                sendAnimationComplete();
                animating = false;
            }
        };

        tween.setInterpolator(Easings.elasticOut);
        tween.setTarget(0);
        // Cancelling first removes any tween still acting on rootGroup, such as an unfinished
        // rotation, so the two do not act on it at once.
        TweenScheduler.cancel(rootGroup);
        TweenScheduler.start(rootGroup, durationMs * 3, tween);
    }

    private void playRotateAnimation() {
        // Set before the tween is scheduled, so a second call that arrives before the first frame
        // is refused.
        animating = true;
        TweenState tween = new TweenState() {
            private boolean halfReached = false;

            @Override
            public void onUpdate(float progress) {
                if (progress > 0.5F && !halfReached) {
                    onStateChanged(false);
                    halfReached = true;
                }
            }

            @Override
            public void onEnd() {
                // after a pause, rotate back to the front face
                TweenState nextTween = new TweenState() {
                    @Override
                    public void onEnd() {
                        playIntroAnimation();
                        // Kept true while the intro waits for its first frame; the intro's onEnd
                        // clears it, so no rotation starts during the swing back.
                        animating = true;
                    }
                };
                nextTween.setDuration(durationMs * 1);
                // The waiting tween is scheduled on this node rather than on rootGroup;
                // pauseAnimation and resumeAnimation name rootGroup only.
                TweenScheduler.start(AlarmPreview.this, 1, nextTween);
            }
        };

        tween.setInterpolator((Easings.elasticOut));
        // The back group is itself turned 180 degrees, so at this target the back face is the one
        // that faces forward.
        tween.setTarget(180);
        TweenScheduler.cancel(rootGroup);
        TweenScheduler.start(rootGroup, durationMs * 3, tween);
    }

    private void buildBackLayer() {
        backGroup = new ContainerNode(getEngine());
        // The back sits at z -10 and the front at a scaled +10, so the two faces do not share one
        // depth.
        backGroup.getPosition().z = -10;  // set z property
        backGroup.getRotation().y = 180;

        backBgSprite = new GridPlane(getEngine(), 416, 416);
        backBgSprite.setDoubleSided(true);
        backGroup.addChild(backBgSprite);

        // Within the back group, depth rises from background (0) to circle (50) to toggle (100).
        smallCircleSprite = new GridPlane(getEngine(), 316, 316);
        smallCircleSprite.getPosition().z = 50;
        backGroup.addChild(smallCircleSprite);

        // 890 / 3f uses float division, giving a width of about 296.67.
        toggleSprite = new GridPlane(getEngine(), 890 / 3f, 107.49999F);
        toggleSprite.getPosition().x = 96;
        toggleSprite.getPosition().z = 100;
        backGroup.addChild(toggleSprite);

        // Seven cells in one column on a 127 by 525 canvas: 381 / 3 is integer division giving
        // 127, and seven 75-pixel rows make 525.
        weekSprite = new Canvas2(getEngine(), 7, 1, 381 / 3, 525);
        float degree = 90;
        // lay the seven day labels out on an arc
        for (int ii = 0; ii < 7; ii++) {
            ShapeNode shape = weekSprite.getCell(ii);
            // Each label uses its own 75-pixel-high row of the week image.
            shape.setBounds(0, ii * 225 / 3, 381 / 3, 225 / 3);
            // Each label sits 215 units from the centre at angle degree. For the first, 90 gives
            // offsetY 0 and offsetX -215. The seventh, at 90 - 6*24 = -54, gives offsetY about
            // 126.4 and offsetX about 173.9. Turning z by the same angle aligns each label with
            // the arc.
            shape.offsetY = (float) (Math.cos(Math.toRadians(degree)) * 215.0);
            shape.offsetX = -(float) (Math.sin(Math.toRadians(degree)) * 215.0);
            shape.getRotation().z = degree;
            shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.83F;
            shape.reattach();
            degree -= 24;
        }
        backGroup.addChild(weekSprite);

        rootGroup.addChild(backGroup);
    }

    private void buildFrontLayer() {
        frontGroup = new ContainerNode(getEngine());
        frontGroup.getPosition().z = Viewport.applyScale(10);

        frontBgSprite = new GridPlane(getEngine(), 416, 416);
        frontGroup.addChild(frontBgSprite);

        // Six cells on a 300 by 534 canvas. The slices below tile the image rows with no gap:
        // 0-234, 234-312, 312-360, 360-400, 400-489 and 489-534, each start being the previous
        // start plus its height, all divided by 3.
        contentSprite = new Canvas2(getEngine(), 6, 1, 900 / 3, 1602 / 3);
        ShapeNode shape;
        float degree;

        shape = contentSprite.getCell(0);
        degree = 180F;
        shape.setBounds(0, 0, 900 / 3, 702 / 3);
        // Here degree serves as a vertical offset, not an angle; the slices are spread on y from
        // 180 down to -100.
        shape.offsetY = degree;
        shape.getTransform().values[14] = 100;
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.80F;
        shape.reattach();

        shape = contentSprite.getCell(1);
        degree = 75F;
        shape.setBounds(0, 702 / 3, 900 / 3, 234 / 3);
        shape.offsetY = degree;
        shape.getTransform().values[14] = 90;
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.80F;
        shape.reattach();

        shape = contentSprite.getCell(2);
        degree = 40F;
        shape.setBounds(0, 936 / 3, 900 / 3, 144 / 3);
        shape.offsetY = degree;
        shape.getTransform().values[14] = 60;
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.80F;
        shape.reattach();

        shape = contentSprite.getCell(3);
        degree = 5F;
        shape.setBounds(0, 1080 / 3, 900 / 3, 120 / 3);
        shape.offsetY = degree;
        shape.getTransform().values[14] = 40;
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.80F;
        shape.reattach();

        shape = contentSprite.getCell(4);
        degree = -45F;
        shape.setBounds(0, 1200 / 3, 900 / 3, 267 / 3);
        shape.offsetY = degree;
        shape.getTransform().values[14] = 100;
        // Only this slice gets a 0.90 tint; the other five use 0.80.
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.90F;
        shape.reattach();

        shape = contentSprite.getCell(5);
        degree = -100F;
        shape.setBounds(0, 1467 / 3, 900 / 3, 135 / 3);
        shape.offsetY = degree;
        shape.getTransform().values[14] = 80;
        shape.fillColor.r = shape.fillColor.g = shape.fillColor.b = 0.80F;
        shape.reattach();

        frontGroup.addChild(contentSprite);

        rootGroup.addChild((frontGroup));
    }

    public void loadImages(boolean forceImmediate) {
        // The guard makes the method one-shot: a second call, even with forceImmediate true,
        // returns without queuing anything.
        if (started) return;
        started = true;

        // Each task pairs one drawable with the sprite that receives its texture; setImage keys on
        // the same ids.
        addTask(R.drawable.widget_preview_alarm_frontbg, frontBgSprite);
        addTask(R.drawable.widget_preview_alarm_front_content, contentSprite);
        addTask(R.drawable.widget_preview_alarm_back_bg, backBgSprite);
        addTask(R.drawable.widget_preview_alarm_small_circle, smallCircleSprite);
        addTask(R.drawable.widget_preview_alarm_toggle, toggleSprite);
        addTask(R.drawable.widget_preview_alarm_week, weekSprite);
        runTasks(forceImmediate);
    }

    public void setImage(int resourceId, PageTexture texture) {
        // Ids not listed here are ignored and leave every field unchanged.
        if (resourceId == R.drawable.widget_preview_alarm_frontbg) {
            frontBgImage = texture;
        } else if (resourceId == R.drawable.widget_preview_alarm_front_content) {
            frontContentImage = texture;
        } else if (resourceId == R.drawable.widget_preview_alarm_back_bg) {
            backBgImage = texture;
        } else if (resourceId == R.drawable.widget_preview_alarm_small_circle) {
            smallCircleImage = texture;
        } else if (resourceId == R.drawable.widget_preview_alarm_toggle) {
            toggleImage = texture;
        } else if (resourceId == R.drawable.widget_preview_alarm_week) {
            weekImage = texture;
        }
    }

    public void startRotationIfIdle() {
        // Because animating stays true through both the rotation and the return swing, calls made
        // during a whole cycle are dropped, not queued.
        if (!animating) {
            playRotateAnimation();
        }
    }

    public void pauseAnimation() {
        TweenScheduler.pause(rootGroup);
    }

    public void resumeAnimation() {
        TweenScheduler.resume(rootGroup);
    }

    // called once an animation passes its halfway point
    public void onStateChanged(boolean paused) {
    }

    public void sendAnimationComplete() {
        Logger.debug("", "animationComplete");
    }

    // called when every image task has finished
    public void onAllTasksDone() {
    }

    protected void addTask(int resourceId, RenderObject... target) {
        addTaskFor(this, resourceId, target);
    }

    /**
     * bc becomes the task's owner and receives setImage. Completion still goes to this instance,
     * because PreviewTask is an inner class and calls the enclosing onTaskFinished.
     */
    protected void addTaskFor(AlarmPreview bc, int resourceId, RenderObject... target) {
        PreviewTask task = new PreviewTask(loadContext, bc, resourceId, target);
        tasks.add(task);
    }

    protected void runTasks(boolean forceImmediate) {
        if (forceImmediate) {
            // Iterates over a copy because each runTask reaches onTaskFinished, which removes that
            // task from tasks. Walking the list while it shrinks would throw
            // ConcurrentModificationException. Decoding runs on the calling thread.
            for (PreviewTask task : (ArrayList<PreviewTask>) tasks.clone()) {
                task.runTask();
            }
            // Once every task has removed itself, the list is already empty, so in the normal path
            // clear changes nothing.
            tasks.clear();
        } else {
            for (PreviewTask task : tasks) {
                task.execute();
            }
        }
    }

    public void logTasksFinished() {
        Logger.debug("", "-----------Finish Tasks Mission");
    }

    public void onTaskFinished(PreviewTask task) {
        tasks.remove(task);
        // Only the removal that empties the list triggers onAllTasksDone and the log line.
        if (tasks.size() == 0) {
            onAllTasksDone();
            logTasksFinished();
        }
    }

    /**
     * The class is non-static so it can use the enclosing textureFactory and onTaskFinished.
     */
    protected class PreviewTask extends LoaderTask<Void, Void, Bitmap> {
        protected int resourceId;
        protected RenderObject[] targets;
        protected AlarmPreview owner;

        public PreviewTask(WidgetManager loadContext, AlarmPreview cc, int resourceId, RenderObject... target) {
            super(loadContext);
            this.resourceId = resourceId;
            targets = target;
            Logger.debug("", "targetObject3d:" + targets.length);
            owner = cc;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // When reached through runTask, this decode runs on the caller's thread.
            return GridUtils.decodeResource(owner.getEngine().getContext(), resourceId);
        }

        // loads and applies the image synchronously
        public void runTask() {
            onPostExecute(doInBackground(new Void[0]));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // One texture is built per task and shared by every target in targets.
            PageTexture tex = textureFactory.createTexture(bitmap, true);
            for (RenderObject target : targets) {
                target.getMaterial().setTexture(tex);
            }
            // The bitmap is recycled only after the texture has been built from it, and nothing
            // below reads it again.
            bitmap.recycle();
            owner.setImage(resourceId, tex);
            // Called last so that, if it triggers onAllTasksDone, the texture has already been
            // stored through setImage.
            onTaskFinished(this);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // A cancelled task may have no bitmap, hence the null check. Cancellation frees the
            // bitmap but does not call onTaskFinished.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
