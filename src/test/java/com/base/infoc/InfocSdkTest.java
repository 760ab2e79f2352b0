package com.base.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.base.infoc.base.CacheReporter;
import com.base.infoc.base.DataParseHandler;
import com.base.infoc.base.DataQueue;
import com.base.infoc.base.DatLoader;
import com.base.infoc.base.InfocService;
import com.base.infoc.base.MyJobService;
import com.base.infoc.model.EventInfo;
import com.base.infoc.model.InitCallback;
import com.base.infoc.model.ReportState;
import com.base.infoc.util.ProtocolSerializer;
import com.base.infoc.util.ReportStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReportServer;

/** The reporter as the app calls it, against the stand-in report server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfocSdkTest {
    private static final long HOUR = 3600 * 1000;

    private Application app;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{CacheReporter.class, DataParseHandler.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        server = new ReportServer();
        InfocSdk.setSessionId(server.url());
        ContentValues common = new ContentValues();
        common.put("xaid", "device-1");
        common.put("ver", 7);
        InfocSdk.init(app, "aurathemeapk_public", common, 502, new com.base.infoc.report.ReportCallback(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static ContentValues openEvent(String action) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("cmlinstalled", "1");
        return values;
    }

    /** Reads the strings of a record that holds only strings and numbers, after its id. */
    private static List<Object> record(ByteBuffer in, EventInfo table) {
        List<Object> fields = new ArrayList<>();
        assertEquals(table.id, in.getShort());
        for (String type : table.types) {
            if (type.equals("string")) {
                byte[] bytes = new byte[in.getShort()];
                in.get(bytes);
                fields.add(new String(bytes, StandardCharsets.UTF_8));
            } else {
                fields.add(type.equals("int") ? (long) in.getInt() : in.getLong());
            }
        }
        return fields;
    }

    @Test
    public void initSetsUpTheReceiverTheHourlyAlarmTheJobAndTheLifecycleTracker() throws Exception {
        assertTrue(InfocSdk.isInitialized());
        for (String action : new String[]{"android.net.conn.CONNECTIVITY_CHANGE", "android.intent.action.LOCALE_CHANGED",
                "com.base.infoc.kinfoc.ActivityTimer"}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(345));

        Robolectric.buildActivity(Activity.class).setup().pause();
        await(() -> server.packets.stream().anyMatch(packet -> contentId(packet) == 86
                && new String(packet, StandardCharsets.UTF_8).contains(Activity.class.getName())));
    }

    @Test
    public void anUrgentRecordIsEncodedWithItsTableAndUploaded() throws Exception {
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("launcher"), true);
        await(() -> server.packets.size() == 1);

        ByteBuffer packet = ByteBuffer.wrap(server.packets.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(packet.capacity(), packet.getShort());
        assertEquals(1, packet.get());
        assertEquals(502, packet.getInt());
        assertEquals(2, packet.getShort());
        packet.getInt();
        DatLoader tables = new DatLoader(app, null);
        List<Object> common = record(packet, tables.result.get("aurathemeapk_public"));
        assertEquals("device-1", common.get(0));
        assertEquals(7L, common.get(2));
        assertEquals(CacheReporter.getInstance().sessionId, common.get(common.size() - 1));
        List<Object> content = record(packet, tables.result.get("aurathemeapk_theme_open"));
        assertEquals("launcher", content.get(0));
        assertEquals(CacheReporter.getInstance().sessionId, content.get(2));
        assertFalse(packet.hasRemaining());
    }

    @Test
    public void reportDataTextParsesTheJson() throws Exception {
        InfocSdk.reportDataText("aurathemeapk_theme_detail", "{\"click\":\"3\",\"id2\":\"0\"}", true);
        await(() -> server.packets.size() == 1);
        assertTrue(new String(server.packets.get(0), StandardCharsets.ISO_8859_1).contains("\u0001\u00003"));
    }

    @Test
    public void closedDropsAndSaveOnlyStoresWithoutSending() throws Exception {
        InfocSdk.setReportState(app, ReportState.CLOSED, true);
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("closed"), true);
        InfocSdk.setReportState(app, ReportState.SAVE_ONLY, true);
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("saved"), true);
        await(() -> new java.io.File(app.getFilesDir(), "infoc/urgent").exists());
        byte[] stored = ReportStore.load(app, "urgent");
        assertEquals(stored.length, ByteBuffer.wrap(stored).order(ByteOrder.LITTLE_ENDIAN).getShort());
        assertTrue(new String(stored, StandardCharsets.UTF_8).contains("saved"));
        assertTrue(server.packets.isEmpty());
    }

    @Test
    public void anUnknownTableIsDroppedAndTheQueueGoesOn() throws Exception {
        InfocSdk.reportData("aurathemeapk_unknown", openEvent("lost"), true);
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("kept"), true);
        await(() -> server.packets.size() == 1);
        Thread.sleep(200);
        assertEquals(1, server.packets.size());
        assertNull(ReportStore.load(app, "urgent"));
    }

    @Test
    public void aFailedUploadIsStoredAgain() throws Exception {
        server.stop();
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("retry"), true);
        await(() -> new java.io.File(app.getFilesDir(), "infoc/urgent").exists());
        assertTrue(new String(ReportStore.load(app, "urgent"), StandardCharsets.UTF_8).contains("retry"));
    }

    @Test
    public void aFlushUploadsTheStoresAtMostEveryTenMinutesAndTheActiveEventEverySixHours() throws Exception {
        InfocSdk.setReportState(app, ReportState.SAVE_ONLY, false);
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("one"), true);
        await(() -> new java.io.File(app.getFilesDir(), "infoc/urgent").exists());
        InfocSdk.setReportState(app, ReportState.OPEN, false);

        boolean[] done = new boolean[1];
        CacheReporter.getInstance().reportCacheData(() -> done[0] = true);
        await(() -> done[0] && server.packets.size() == 2);
        assertEquals(java.util.Set.of(2, 83), java.util.Set.of(contentId(server.packets.get(0)), contentId(server.packets.get(1))));

        InfocSdk.setReportState(app, ReportState.SAVE_ONLY, false);
        InfocSdk.reportData("aurathemeapk_theme_open", openEvent("two"), true);
        await(() -> new java.io.File(app.getFilesDir(), "infoc/urgent").exists());
        InfocSdk.setReportState(app, ReportState.OPEN, false);
        done[0] = false;
        CacheReporter.getInstance().reportCacheData(() -> done[0] = true);
        assertTrue(done[0]);
        Thread.sleep(200);
        assertEquals(2, server.packets.size());

        Field last = CacheReporter.class.getDeclaredField("lastUrgentReportTime");
        last.setAccessible(true);
        last.set(CacheReporter.getInstance(), System.currentTimeMillis() - 11 * 60 * 1000);
        done[0] = false;
        CacheReporter.getInstance().reportCacheData(() -> done[0] = true);
        await(() -> done[0] && server.packets.size() == 3);
        assertTrue(new String(server.packets.get(2), StandardCharsets.UTF_8).contains("two"));
    }

    /** The id of the record after the common one: the table's id or the typed event's. */
    private int contentId(byte[] packet) {
        ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        in.position(13);
        record(in, new DatLoader(app, null).result.get("aurathemeapk_public"));
        return in.getShort();
    }

    @Test
    public void aValueThatIsNotANumberDropsTheRecord() throws Exception {
        EventInfo table = new DatLoader(app, null).result.get("aurathemeapk_public");
        ContentValues values = new ContentValues();
        values.put("ver", "seven");
        assertNull(ProtocolSerializer.serialize(table, values));
        values.put("ver", "7");
        assertNotNull(ProtocolSerializer.serialize(table, values));
    }

    @Test
    public void theReceiverSetsTheSessionTheStateAndThePublicData() {
        app.sendBroadcast(new Intent("com.base.infoc,broadcast.update_sessionid").putExtra("sessionid", "s-9"));
        app.sendBroadcast(new Intent("com.base.infoc,broadcast.change_report_state").putExtra("reportState", "SAVE_ONLY"));
        ContentValues data = new ContentValues();
        data.put("cn", "store");
        app.sendBroadcast(new Intent("com.base.infoc,broadcast.update_public_data").putExtra("publicData", data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("s-9", CacheReporter.getInstance().sessionId);
        assertEquals(ReportState.SAVE_ONLY, InfocSdk.getReportState());
        assertEquals("store", DataParseHandler.getInstance().commonValues.getAsString("cn"));
    }

    @Test
    public void theJobFlushesAndFinishes() throws Exception {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        await(() -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void theServiceBinderAnswersTheSessionAndResumes() throws Exception {
        IBinder binder = Robolectric.buildService(InfocService.class).create().get().onBind(null);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.base.infoc.base.IMyAidlInterface");
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(CacheReporter.getInstance().sessionId, reply.readString());
    }

    @Test
    public void anItemThatThrowsDoesNotStopTheQueue() throws Exception {
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        DataQueue.Builder<String> builder = new DataQueue.Builder<>();
        builder.consumer = item -> {
            if (item.equals("bad")) {
                throw new IllegalStateException(item);
            }
            seen.add(item);
        };
        DataQueue<String> queue = new DataQueue<>(builder);
        queue.offer("bad");
        queue.offer("good");
        await(() -> seen.contains("good"));
    }
}
