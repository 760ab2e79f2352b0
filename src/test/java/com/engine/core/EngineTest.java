/*
 * Builds the preview Engine on a plain Activity and, with no GL available, calls its renderer's
 * callbacks by hand for a 1080 by 1920 surface. A frame is one onDrawFrame followed by idling the
 * main looper, so work posted from the scene reaches the listeners within the same step. Touches
 * are MotionEvents sent to the engine's surface view, timestamped from a clock the test advances
 * itself. A swipe is a down, four moves and an up, followed by 80 frames for the pager to settle.
 * The tests cover pager paging and autoplay, the alarm page flip, tweens and their cancelling,
 * grid resizing, easing end points, viewport sizes and hit testing.
 */
package com.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.dralerio.aura.theme.base.alarmpreview.AlarmPreview;
import com.dralerio.aura.theme.base.alarmpreview.ImagePagerContainer;
import com.engine.core.graphics.mesh.CellSpec;
import com.galvavo.u9a76.animation.Easings;
import com.galvavo.u9a76.animation.Interpolator;
import com.galvavo.u9a76.animation.TweenScheduler;
import com.galvavo.u9a76.animation.TweenState;
import com.galvavo.u9a76.gesture.GlRenderer;
import com.galvavo.u9a76.gesture.Viewport;
import com.galvavo.u9a76.ui.gesture.GestureListener;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.GridPlane;
import com.galvavo.u9a76.ui.view.RenderObject;
import com.galvavo.u9a76.ui.view.shape.Canvas2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preview engine joined as the detail screen joins it, with the GL thread's callbacks called
 * by hand (there is no GL here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest {
    private Engine engine;
    private ImagePagerContainer pager;
    /**
     * Page listener callbacks are recorded here in order, and clickedTag holds the tag of the last
     * page tapped.
     */
    private final List<String> pageEvents = new ArrayList<>();
    private Integer clickedTag;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new Engine(activity);
        GlRenderer renderer = engine.getRenderer();
        renderer.onSurfaceCreated(null, null);
        // The surface is created and then sized, in the order a GL surface reports them, so the
        // scene has its 1080 by 1920 size before any frame runs.
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    private static Drawable page(int width, int height) {
        // The bitmap is blank; only the drawable's size matters to these tests.
        return new BitmapDrawable(null, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** The pager as the detail screen sets it up, with its images. */
    private void showPages(int count) {
        pager = new ImagePagerContainer(engine);
        pager.setPageListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageEvents.add("selected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageEvents.add("state " + state);
            }
        });
        // The pager is registered with the hit tester so that touches on the surface reach it.
        engine.getHitTester().setPagerContainer(pager);
        pager.setClickListener(view -> clickedTag = (Integer) view.getTag());
        List<Drawable> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pages.add(page(540, 960));
        }
        pager.setImages(page(1080, 1920), pages);
        // The background is 1080 by 1920 and each page is 540 by 960. Two frames let the scene
        // build these pages before the test touches them.
        frames(2);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            engine.getRenderer().onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Event time in milliseconds. It starts at 0 and only grows, by 10 ms per touch unless a step
     * is given.
     */
    private long time;

    private void touch(int action, float x) {
        touch(action, x, 10);
    }

    private void touch(int action, float x, int afterMillis) {
        time += afterMillis;
        // Every touch is at y 960 with a down time of 0, so only x and the event time vary.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 960, 0);
        engine.getSurfaceView().dispatchTouchEvent(event);
        frames(1);
    }

    private void swipe(float fromX, float toX) {
        swipe(fromX, toX, 10);
    }

    private void swipe(float fromX, float toX, int stepMillis) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 4; i++) {
            // For swipe(900, 100) the moves land at 700, 500, 300 and 100, and the up is at 100.
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, stepMillis);
        }
        touch(MotionEvent.ACTION_UP, toX, stepMillis);
        frames(80);
    }

    @Test
    public void thePreviewBuildsTheBackgroundAndThePagerWithTheAlarmPage() {
        showPages(2);
        assertEquals(2, pager.getChildCount());
        GridPlane background = (GridPlane) pager.getChild(0);
        assertNotEquals(0, background.getMaterial().getTextureId());
        assertEquals(1080f, background.getWidth(), 0f);
        // two image pages and the alarm page inserted at index 2: the last page is 2
        swipe(900, 100);
        swipe(900, 100);
        swipe(900, 100);
        // Three swipes give only two selections because page 2 is the last one, so the third swipe
        // has nowhere to go.
        assertEquals(Arrays.asList("selected 1", "selected 2"), selections());
    }

    private List<String> selections() {
        List<String> selections = new ArrayList<>(pageEvents);
        // Only the selection events are kept, with the scroll-state events dropped.
        selections.removeIf(event -> !event.startsWith("selected"));
        return selections;
    }

    @Test
    public void oneImageIsFollowedByTheAlarmPage() {
        showPages(1);
        swipe(900, 100);
        // One image plus the alarm page makes two pages, so a single swipe selects page 1.
        assertEquals(Arrays.asList("selected 1"), selections());
    }

    @Test
    public void aSwipeSettlesOnTheNextPageAndATapReportsItsIndex() {
        showPages(3);
        swipe(900, 300);
        assertEquals(Arrays.asList("state " + ViewPager.SCROLL_STATE_DRAGGING, "state " + ViewPager.SCROLL_STATE_SETTLING,
                "selected 1", "state " + ViewPager.SCROLL_STATE_IDLE), pageEvents);
        // A swipe reports no click.
        assertNull(clickedTag);

        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        // A tap without movement on the settled page reports that page's tag, here 1.
        assertEquals(Integer.valueOf(1), clickedTag);
    }

    @Test
    public void aSlowDragSettlesOnTheNearestPageAndAFlickTurnsIt() {
        showPages(3);
        swipe(600, 400, 300);
        // A 200-pixel drag with 300 ms steps is slow and short, so the pager settles back on page
        // 0. A 100-pixel drag at 10 ms steps is a flick, and it turns the page.
        assertTrue(selections().isEmpty());
        swipe(600, 500);
        assertEquals(Arrays.asList("selected 1"), selections());
        // a drag whose moves the scene has not run yet when the finger lifts settles all the same
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            time += 300;
            // The three events are sent with no frames in between, so the finger lifts before the
            // scene has processed any move; the 80 frames that follow must still settle on page 2.
            engine.getSurfaceView().dispatchTouchEvent(MotionEvent.obtain(0, time, action,
                    action == MotionEvent.ACTION_DOWN ? 900 : 200, 960, 0));
        }
        frames(80);
        assertEquals(Arrays.asList("selected 1", "selected 2"), selections());
    }

    @Test
    public void autoplayTurnsAPageEveryOneAndAHalfSecondsUntilStopped() {
        showPages(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        frames(200);
        // After 1500 ms of looper time and 200 frames, autoplay has selected page 1. Once stopped,
        // 3000 ms pass with no events at all.
        assertTrue(pageEvents.toString(), pageEvents.contains("selected 1"));

        pager.stopAutoPlay();
        pageEvents.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        frames(200);
        assertTrue(pageEvents.toString(), pageEvents.isEmpty());
    }

    private static float rotationOf(AlarmPreview preview) {
        return preview.getChild(0).getRotation().y;
    }

    private void advance(int millis) {
        for (int elapsed = 0; elapsed < millis; elapsed += 100) {
            // The clock moves in 100 ms steps with one frame each, and the loop rounds up:
            // advance(3100) runs 31 steps, while advance(250) would run 3 steps, 300 ms in all.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            frames(1);
        }
    }

    @Test
    public void theAlarmPageLoadsItsImagesFlipsAndSpringsBack() {
        AlarmPreview preview = new AlarmPreview(engine);
        preview.loadImages(true);
        for (Object image : Arrays.asList(preview.frontBgImage, preview.frontContentImage, preview.backBgImage,
                preview.smallCircleImage, preview.toggleImage, preview.weekImage)) {
            assertNotNull(image);
        }
        // A non-zero id shows the week image was loaded.
        assertNotEquals(0, preview.weekImage.id);
        // the front content's bands lie in front of the front background
        Canvas2 content = (Canvas2) ((ContainerNode) ((ContainerNode) preview.getChild(0)).getChild(1)).getChild(1);
        for (int band = 0; band < 6; band++) {
            assertTrue(content.getCell(band).lowerRight.z > 0);
        }
        // each day label on the back takes its own row of the week image
        Canvas2 week = (Canvas2) ((ContainerNode) ((ContainerNode) preview.getChild(0)).getChild(0)).getChild(3);
        for (int day = 0; day < 7; day++) {
            // Day rows are 75 apart, so day 3's cell starts at top 225.
            assertEquals(day * 75, week.getCell(day).top);
        }

        preview.startRotationIfIdle();
        frames(1);
        advance(3100);
        // The flip reaches 180 degrees within 3100 ms and holds there, is on its way back 1500 ms
        // later, and is at 0 after a further 3100 ms.
        assertEquals(180f, rotationOf(preview), 0.01f);
        advance(1500);
        assertTrue(rotationOf(preview) < 180f);
        advance(3100);
        assertEquals(0f, rotationOf(preview), 0.01f);
    }

    @Test
    public void aPausedFlipHoldsAndGoesOnWhenResumed() {
        AlarmPreview preview = new AlarmPreview(engine);
        preview.startRotationIfIdle();
        frames(1);
        advance(1000);
        preview.pauseAnimation();
        float held = rotationOf(preview);
        advance(5000);
        // While paused, 5000 ms leave the rotation unchanged. After resuming, 2200 ms more (3200
        // ms of running time) complete the flip to 180.
        assertEquals(held, rotationOf(preview), 0f);
        preview.resumeAnimation();
        advance(2200);
        assertEquals(180f, rotationOf(preview), 0.01f);
    }

    @Test
    public void aCancelledTweenStopsWhereItWasAndEnds() {
        RenderObject node = new ContainerNode(engine);
        boolean[] ended = new boolean[1];
        TweenState state = new TweenState() {
            @Override
            public void onEnd() {
                ended[0] = true;
            }
        };
        // The tween aims for 90 over 1000 ms and is cancelled at 500 ms. The rotation stays where
        // it stopped, the node no longer holds a tween, and onEnd still runs.
        state.setTarget(90);
        TweenScheduler.start(node, 1000, state);
        frames(1);
        advance(500);
        TweenScheduler.cancel(node);
        float stopped = node.getRotation().y;
        advance(1000);
        assertEquals(stopped, node.getRotation().y, 0f);
        assertNull(node.getTween());
        assertTrue(ended[0]);
    }

    @Test
    public void aFrameRunsThePostedTasksAndFlushesTheTweens() {
        boolean[] ran = new boolean[1];
        engine.getSceneManager().post(() -> ran[0] = true);
        RenderObject node = new ContainerNode(engine);
        TweenState state = new TweenState();
        state.setTarget(30);
        TweenScheduler.start(node, 100, state);
        frames(1);
        // One frame runs the task posted to the scene manager. A 100 ms tween, given 200 ms, lands
        // exactly on its target of 30.
        assertTrue(ran[0]);
        advance(200);
        assertEquals(30f, node.getRotation().y, 0f);
    }

    @Test
    public void aResizedGridKeepsItsFacing() {
        for (int cells = 1; cells <= 2; cells++) {
            for (boolean facingNegativeZ : new boolean[]{true, false}) {
                GridPlane grid = new GridPlane(engine, 100, 100, cells, 1, new CellSpec(255, 255, 255, 255), facingNegativeZ, false);
                float firstX = grid.getPositions().getBuffer().get(0);
                grid.setWidth(200);
                // Doubling the width doubles the first vertex's x for one or two cells facing
                // either way, so a resize keeps the sign the facing gave that vertex.
                assertEquals(2 * firstX, grid.getPositions().getBuffer().get(0), 0f);
            }
        }
    }

    @Test
    public void everyEasingStartsAtZeroAndEndsAtOne() throws Exception {
        for (Field field : Easings.class.getFields()) {
            // Every public static Interpolator field of Easings is found by reflection, so a new
            // easing is checked without changing this test.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Interpolator.class) {
                Interpolator easing = (Interpolator) field.get(null);
                assertEquals(field.getName(), 0f, easing.interpolate(0f), 0.001f);
                assertEquals(field.getName(), 1f, easing.interpolate(1f), 0.001f);
            }
        }
    }

    @Test
    public void theViewportIsCentredAndTakesTheInsets() {
        Viewport.insetTop = 60;
        // The inset is set before setSize so that it is taken into account. A width of 1081 gives
        // left -540 and right 540, top is 960 minus the 60 inset, giving 900, and the inner height
        // is 1920 minus 60, giving 1860.
        Viewport.setSize(1081, 1920);
        assertEquals(-540, Viewport.left);
        assertEquals(540, Viewport.right);
        assertEquals(900, Viewport.top);
        assertEquals(-960, Viewport.bottom);
        assertEquals(1860, Viewport.innerHeight);
        assertTrue(Viewport.portrait);
    }

    @Test
    public void aTouchReachesTheTopmostNodeUnderIt() {
        ContainerNode root = new ContainerNode(engine);
        RenderObject back = new ContainerNode(engine);
        back.setSize(1000, 1000);
        back.setGestureListener(new GestureListener(back));
        RenderObject front = new ContainerNode(engine);
        front.setSize(100, 100);
        front.setGestureListener(new GestureListener(front));
        root.addChild(back);
        // Front is added after back, so where both lie under the point, front is the one found.
        root.addChild(front);
        engine.getHitTester().setPagerContainer(root);
        assertSame(front.getGestureListener(), engine.getHitTester().find(40, -40));
        assertSame(back.getGestureListener(), engine.getHitTester().find(300, 0));
        // Point (600, 0) hits neither node.
        assertNull(engine.getHitTester().find(600, 0));
        front.setVisible(false);
        // Once front is hidden, the point it covered reaches back.
        assertSame(back.getGestureListener(), engine.getHitTester().find(40, -40));
    }
}
