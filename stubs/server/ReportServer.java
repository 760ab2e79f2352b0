/*
 * Stand-in for the report server that the analytics reporter (com.base.infoc) uploads to. A small
 * HTTP server on loopback: it takes a POSTed body of one or more packets, splits them by their
 * length field (u16, little-endian, the 13-byte header included), checks each packet's CRC32
 * (bytes 9-12 against the payload after the header), keeps the packets and answers 200; a
 * malformed body gets 400 and nothing of it is kept.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class ReportServer {
    private static final int HEADER = 13;

    private final HttpServer http;
    /** The packets received so far, in order. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();

    public ReportServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to hand to InfocSdk.setSessionId. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/report";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        List<byte[]> split = split(body);
        if (split != null) {
            packets.addAll(split);
        }
        exchange.sendResponseHeaders(split == null ? 400 : 200, -1);
        exchange.close();
    }

    /** The packets of a body, or null if one is malformed. */
    static List<byte[]> split(byte[] body) {
        List<byte[]> result = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 0;
        while (offset < body.length) {
            if (body.length - offset < HEADER) {
                return null;
            }
            int length = buffer.getShort(offset) & 0xffff;
            if (length < HEADER || offset + length > body.length) {
                return null;
            }
            CRC32 crc = new CRC32();
            crc.update(body, offset + HEADER, length - HEADER);
            if (buffer.getInt(offset + 9) != (int) crc.getValue()) {
                return null;
            }
            result.add(Arrays.copyOfRange(body, offset, offset + length));
            offset += length;
        }
        return result.isEmpty() ? null : result;
    }
}
