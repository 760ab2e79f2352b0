/*
 * Encodes analytics events into binary packets, using one lazily created shared instance.
 * loadEventInfo and both encode methods read the public fields initialized, eventMap, eventKey,
 * appId and commonValues, so these need values first, and loadEventInfo should run before encoding
 * so the common-field layout is chosen. encodeTypedEvent writes a fixed body layout for each type
 * number. encodeNamedEvent finds the layout by event name in eventMap. Both pass the body to
 * buildPacket, which puts the serialized common fields before it and adds a header holding the
 * length, appId and a CRC32.
 */
package com.base.infoc.base;

import android.content.ContentValues;

import com.base.infoc.InfocSdk;
import com.base.infoc.model.EventInfo;
import com.base.infoc.util.ByteEncoder;
import com.base.infoc.util.LogUtil;
import com.base.infoc.util.ProtocolSerializer;
import com.base.infoc.util.StringKeyMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class DataParseHandler {

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static DataParseHandler instance;
    /**
     * Common-field layout that loadEventInfo finds under eventKey; when null, buildPacket falls
     * back to preset common fields.
     */
    private EventInfo currentEvent;
    /**
     * Event layouts keyed by name; when null, encodeNamedEvent refuses every event.
     */
    StringKeyMap<String, EventInfo> eventMap;
    /**
     * Values serialized with currentEvent at the head of each packet; buildPacket overwrites its
     * time and session keys on every call.
     */
    public ContentValues commonValues;
    /**
     * Written into each packet header after the version byte.
     */
    public int appId;
    //公共字段使用的key
    public String eventKey;
    /**
     * Gate checked by loadEventInfo and both encoders: when false, debug mode throws and release
     * mode logs and gives up.
     */
    public boolean initialized;

    private DataParseHandler() {
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two racing
     * threads from creating two instances.
     */
    public static DataParseHandler getInstance(){
        if(instance == null){
            synchronized (DataParseHandler.class){
                if(instance == null){
                    instance = new DataParseHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Keys already present are overwritten by same-named keys in values; commonValues must already
     * exist.
     */
    public final void addCommonValues(ContentValues values){

        commonValues.putAll(values);
    }


    public final void loadEventInfo(){
        if (!initialized) {
            if (LogUtil.debug) {
                throw new RuntimeException("init fail ,please check !");
            } else {
                LogUtil.warn("DataParseHandler ,initJsonData fail");
                return;
            }
        }

        // Without a table, currentEvent is left as it was and the refresh callback is skipped.
        if(eventMap!= null){
            currentEvent = eventMap.get(this.eventKey);
            if(null == currentEvent){
                LogUtil.error("公共字段获取为空，请检查时是否放入.dat文件，或者init时传入的publicName是否正确，如果只使用分析功能，不上报数据，可以忽略该条日志");
            }

            InfocSdk.getInitCallback().refresh();

        }

        // Callback values are merged last, so they replace same-named keys added earlier.
        if(InfocSdk.isCallbackRequired()) {
            commonValues.putAll(InfocSdk.getInitCallback().getPublicValues());
        }
    }

    /**
     * 按日志类型编号编码固定格式的日志
     */
    public final byte[] encodeTypedEvent(int typeId, ContentValues values){
        if (!initialized) {
            if (LogUtil.debug) {
                throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");
            } else {
                LogUtil.warn("DataParseHandler ,initJsonData fail");
                return null;
            }
        }

        byte[] ret = null;

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();

            // The type number comes first as a short, so it is truncated: 65619 would be written
            // as 83.
            baos.write(ByteEncoder.encode(Short.valueOf((short) typeId)));

            // Type numbers not listed here produce a body holding only the type number.
            switch (typeId){
                case 83:
                case 84:
                    //标准文本
                    ProtocolSerializer.writeString(baos, values.getAsString("extra"));
                    break;
                case 85:
                    //错误码 + 标准文本
                    baos.write(ByteEncoder.encode(values.getAsInteger("err_code")));
                    ProtocolSerializer.writeString(baos, values.getAsString("msg"));

                    break;
                case 86:
                    ProtocolSerializer.writeString(baos, values.getAsString("activity_name"));
                    baos.write(ByteEncoder.encode(values.getAsLong("resume_time")));
                    baos.write(ByteEncoder.encode(values.getAsLong("pause_time")));
                    break;
                case 87:
                    ProtocolSerializer.writeString(baos, values.getAsString("expid"));
                    ProtocolSerializer.writeString(baos, values.getAsString("event"));
                    ProtocolSerializer.writeString(baos, values.getAsString("msg"));
                    break;
            }

            baos.flush();
            baos.close();

            ret = baos.toByteArray();

            //如果值为空则直接丢弃
            if(null == ret){
                LogUtil.error(typeId + "序列化失败");
                return null;
            }

            return buildPacket(ret);
        } catch (Exception e) {
            LogUtil.logException(e);

            return null;

        }
    }

    /**
     * 按埋点表中的事件名称编码日志
     */
    public final byte[] encodeNamedEvent(String fieldName, ContentValues values){
        if (!initialized) {
            if (LogUtil.debug) {
                throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");
            } else {
                LogUtil.warn("DataParseHandler ,initJsonData fail");
                return null;
            }
        }

        byte[] ret;

        try {

            // The named layout can only come from the table, so encoding stops when there is none.
            if(null == eventMap){
                LogUtil.error("未检查到kfmt.dat文件，不可上报数据，" + fieldName);
                return null;
            }

            EventInfo eventInfo = eventMap.get(fieldName);

            if(null == eventInfo){
                LogUtil.error("埋点表中未找到" + fieldName);
                return null;
            }

            // Returns null when the values cannot be serialized, and the event is then dropped.
            ret = ProtocolSerializer.serialize(eventInfo, values);

            //如果值为空则直接丢弃
            if(null == ret){
                LogUtil.error(eventInfo.eventName + "序列化失败");
                return null;
            }

            return buildPacket(ret);
        } catch (IOException e) {
            LogUtil.logException(e);

            return null;

        }
    }


    /**
     * Builds header, then common fields, then content; returns null when the common fields cannot
     * be serialized.
     */
    private byte[] buildPacket(byte[] content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] commonBytes;
        if(currentEvent == null){
            LogUtil.info("未解析成功.dat文件公共字段，将加载预置字段");
            commonBytes = ProtocolSerializer.serializeCommonFields();
        }else {
            if(InfocSdk.isCallbackRequired()) {
                // Seconds since the epoch, cut to int; e.g. 1700000000123 ms becomes 1700000000.
                commonValues.put("_uptime", (int) (System.currentTimeMillis() / 1000));
                commonValues.put("_sessionid", CacheReporter.getInstance().sessionId);
            }

            if(InfocSdk.isAutoPosterEnabled()) {
                commonValues.put("uptime", (int) (System.currentTimeMillis() / 1000));
            }

            // Values put above stay in commonValues for later packets until they are overwritten.
            commonBytes = ProtocolSerializer.serialize(currentEvent, commonValues);
        }

        //如果值为空则直接丢弃
        if(null == commonBytes){
            LogUtil.error("公共字段为空，不能上报");
            return null;
        }

        baos.write(commonBytes);
        baos.write(content);


        baos.flush();
        // Length counts the body plus 13 header bytes, e.g. a 100-byte body gives 113; it is later
        // cast to short, so bodies over 32754 bytes wrap around.
        int length = baos.size() + 13;

        byte[] packet = baos.toByteArray();

        baos.close();

        //校验crc
        CRC32 crc32 = new CRC32();
        try {
            // The checksum covers the common fields and content only, not the header written
            // below.
            crc32.update(packet);
        } catch (Exception e) {
            LogUtil.logException(e);

            // A checksum failure is written as zero instead of aborting the packet.
            crc32 = null;
        }

        baos = new ByteArrayOutputStream();

        baos.write(ByteEncoder.encode(Short.valueOf((short) length)));
        baos.write(ByteEncoder.encode((byte) 1));
        baos.write(ByteEncoder.encode(this.appId));
        // Constant header field, the same in every packet.
        baos.write(ByteEncoder.encode(Short.valueOf((short) 2)));
        if (crc32 != null) {
            // getValue holds the unsigned 32-bit checksum in a long; the int cast keeps those same
            // 32 bits.
            baos.write(ByteEncoder.encode((int) crc32.getValue()));
        } else {
            baos.write(ByteEncoder.encode(0));
        }
        baos.write(packet);


        baos.flush();

        byte[] ret = baos.toByteArray();

        baos.close();

        return ret;
    }


}
