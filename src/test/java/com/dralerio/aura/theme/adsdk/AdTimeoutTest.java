package com.dralerio.aura.theme.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralerio.aura.theme.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The primary ad's timeout: a source not ready by then fails the slot; a ready one is shown. A
 * primary placement with no unit fails the slot.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTimeoutTest extends AppTestCase {

    @Test
    public void theTimeoutFailsTheSlotUnlessTheAdBecameReady() throws Exception {
        List<String> slotCalls = new ArrayList<>();
        AdController.INSTANCE.setAdSlot(new AdController.AdSlot() {
            public void show() { slotCalls.add("show"); }
            public boolean isReady() { return false; }
            public void onFailed() { slotCalls.add("failed"); }
        });
        Field primary = AdController.class.getDeclaredField("primarySource");
        primary.setAccessible(true);
        primary.set(AdController.INSTANCE, null);
        AdController.INSTANCE.timeoutTask.run();

        AdPlacement.AdUnit unit = new AdPlacement.AdUnit();
        unit.name = "googlei_loading";
        unit.parameter = "loading-interstitial";
        AdWaterfall ready = new AdWaterfall(app, Collections.singletonList(unit));
        ready.load();
        shadowOf(Looper.getMainLooper()).idle();
        primary.set(AdController.INSTANCE, ready);
        AdController.INSTANCE.timeoutTask.run();
        assertEquals(List.of("failed", "show"), slotCalls);

        // a primary placement with no usable unit fails the slot once the config is applied
        Method apply = AdController.class.getDeclaredMethod("applyConfig", HashMap.class);
        apply.setAccessible(true);
        apply.invoke(AdController.INSTANCE, AdController.parseConfig(
                "{\"poslist\": [{\"placeid\": 1001, \"info\": [{\"name\": \"googlei_loading\", \"parameter\": \"\"}]}]}"));
        // the listener is told later, on the main looper
        assertEquals(List.of("failed", "show"), slotCalls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed", "show", "failed"), slotCalls);
    }
}
