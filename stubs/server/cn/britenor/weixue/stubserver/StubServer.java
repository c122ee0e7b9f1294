/*
 * Stub API server (stand-in): a small working replacement of the 微学 API server that the app calls at
 * http://127.0.0.1:7959/api/... It answers loopj form posts, multipart uploads and GETs from an in-memory
 * store seeded from stubs/server/seed.json, and serves uploaded files back under /files/. See README.md.
 */
package cn.britenor.weixue.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
	public static final int PORT = 7959;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	private static Store store;
	/** Kept in the system properties, so that a copy of this class in another class loader (a Robolectric sandbox) can stop it. */
	private static final Runnable STOP = () -> {
		synchronized (StubServer.class) {
			if (server != null) server.stop(0);
			server = null;
		}
	};

	/** Starts the server once; a copy started from another class loader of this JVM is stopped first. */
	public static synchronized void start() {
		Object running = System.getProperties().get("stubserver.stop");
		if (server != null && running == STOP) return;
		if (running instanceof Runnable && running != STOP) ((Runnable) running).run();
		store = Store.load();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: port " + PORT + " is taken", e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", StubServer::handle);
		server.start();
		System.getProperties().put("stubserver.stop", STOP);
		System.out.println("[stub-server] listening on " + BASE);
	}

	/** The store the server answers from (tests read it to check what the app did). */
	public static synchronized Store store() {
		return store;
	}

	/** Drops everything the app did and starts again from the seed. */
	public static synchronized void reset() {
		store = Store.load();
	}

	public static void main(String[] args) {
		start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path);
				return;
			}
			Api.Req q = new Api.Req();
			parseForm(ex.getRequestURI().getRawQuery(), q.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) multipart(body, m.group(1), q);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), q.p);
			}
			JsonObject out;
			Store s = store();
			synchronized (s) {
				out = Api.call(s, path, q);
			}
			if (out == null) {
				send(ex, 404, "application/json;charset=UTF-8", "{\"code\":404,\"msg\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		Store s = store();
		byte[] data;
		synchronized (s) {
			data = s.files.get(path);
		}
		String lower = path.toLowerCase();
		if (data == null && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) data = png(path);
		if (data == null && lower.endsWith(".mp3")) data = silentMp3();
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".amr") ? "audio/amr"
				: lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
		send(ex, 200, type, data);
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Api.Req q) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
			String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			String name = attr(hdr, "name"), file = attr(hdr, "filename");
			if (file != null) q.files.add(new Api.Upload(name, file, data));
			else if (name != null) q.p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String hdr, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(hdr);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A 64x64 PNG: a coloured disc (the colour follows the path) on a light ground. */
	static byte[] png(String key) {
		int w = 64, h = key.hashCode();
		int[] c = {70 + (h & 0x7f), 70 + ((h >> 8) & 0x7f), 70 + ((h >> 16) & 0x7f)};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean in = (x - 31.5) * (x - 31.5) + (y - 31.5) * (y - 31.5) < 900;
				for (int k = 0; k < 3; k++) raw.write(in ? c[k] : 236);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[65536];
		byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** Half a second of silent MPEG-1 layer III, mono 44.1 kHz 128 kbit/s (seeded voice answers). */
	static byte[] silentMp3() {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 20; i++) out.writeBytes(frame);
		return out.toByteArray();
	}
}
