/*
 * Stand-in for the cloud service and the cameras behind it (the real ones can't be had here).
 * One small HTTP server on 127.0.0.1 that keeps accounts, devices and each device's settings,
 * messages and recordings in memory, and answers the messages the agent sends
 * (GET /ccm/<type>.js?<flattened json>, reply callback({type:..., data:{...}})) with values
 * computed from what it was sent. Tests and the start command create it and fill it.
 */
package com.fenletro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServer {

	/** An account, or for a login by serial number the device itself. */
	public static class Account {
		public String user;
		public String pass;
		public String guestPass = "";
		/** An account that must reset its password before it can sign in. */
		public boolean inactive;
		public final List<String> devices = new ArrayList<String>();
		final List<String> queues = new ArrayList<String>();
	}

	/** A camera or box registered with the service. */
	public static class Device {
		public String sn;
		public String pass;
		public String guestPass = "";
		public String name = "";
		public String status = "online";
		public String type = "ipc";
		public String ver = "v1.6.2.1501281808";
		public String model = "IPC-100";
		public String mfc = "";
		/** The URL of the maker's logo that dev_info_get answers ("" for none). */
		public String logo = "";
		public Integer spvVersion;
		public String exswStatus;
		/** Serial numbers of the cameras behind a box. */
		public final List<String> ipcs = new ArrayList<String>();
		/** Settings by group ("cam", "record", ...) as last set. */
		public final Map<String, JSONObject> settings = new ConcurrentHashMap<String, JSONObject>();
		/** Every message the device raised, oldest first. */
		public final List<JSONObject> msgs = new ArrayList<JSONObject>();
		/** The recorded segments (start_time, end_time in ms, flag 1 = alarm, cluster_id, seg_id), oldest first. */
		public final List<JSONObject> segs = new ArrayList<JSONObject>();

		public JSONObject toJson() throws Exception {
			JSONObject json = new JSONObject();
			json.put("sn", sn).put("name", name).put("status", status).put("type", type).put("ver", ver)
					.put("model", model).put("spv_version", spvVersion).put("exsw_status", exswStatus);
			return json;
		}
	}

	/** One request: its data as JSON, the caller's account, the device of sess.sn and the queue id. */
	public static class Request {
		public String type;
		public JSONObject data;
		public Account account;
		public Device device;
		public String qid;
	}

	/** Thrown by a handler to answer with an error code. */
	public static class Fail extends RuntimeException {
		public Fail(String code) {
			super(code);
		}
	}

	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	public final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	/** Factory settings by group; a get answers these overlaid with what was set. */
	public final Map<String, JSONObject> defaults = new ConcurrentHashMap<String, JSONObject>();
	/** How long a mmq_pick waits for a message. */
	public long pickWaitMs = 2000;

	private final Map<String, Handler> mHandlers = new ConcurrentHashMap<String, Handler>();
	private final Map<Long, String> mShareKeys = new ConcurrentHashMap<Long, String>();
	private final Map<Long, Account> mSessions = new ConcurrentHashMap<Long, Account>();
	private final Map<String, LinkedBlockingQueue<JSONObject>> mQueues = new ConcurrentHashMap<String, LinkedBlockingQueue<JSONObject>>();
	private final AtomicInteger mNextId = new AtomicInteger(1);
	private final HttpServer mHttpServer;

	public CloudServer() throws Exception {
		mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttpServer.createContext("/", this::serve);
		mHttpServer.setExecutor(Executors.newCachedThreadPool());
		defaults.put("sd", new JSONObject("{status:'ready', capacity:15000, usage:1200}"));
		defaults.put("net", new JSONObject("{networks:["
				+ "{token:'eth0', enable:1, net_info:{status:'ok', dhcp:1, ip:'192.0.2.20', mask:'255.255.255.0', gateway:'192.0.2.1', dns:'192.0.2.1'}},"
				+ "{token:'ra0', enable:1, use_wifi_enable:1, use_wifi_status:'ok', use_wifi_ssid:'HomeWifi',"
				+ " net_info:{status:'ok', dhcp:1, ip:'192.0.2.21', mask:'255.255.255.0', gateway:'192.0.2.1', dns:'192.0.2.1'}}]}"));
		registerSignIn();
		DeviceListStub.register(this);
		AlarmStub.register(this);
		WizardStub.register(this);
		SettingsStub.register(this);
		LiveStub.register(this);
		RecordStub.register(this);
		mHttpServer.start();
	}

	/** host:port, the value for the app's server field. */
	public String address() {
		return "127.0.0.1:" + mHttpServer.getAddress().getPort();
	}

	public void stop() {
		mHttpServer.stop(0);
	}

	public Account addAccount(String user, String pass) {
		Account account = new Account();
		account.user = user;
		account.pass = pass;
		accounts.put(user, account);
		return account;
	}

	/** Registers a device; with an account it is also in that account's list. */
	public Device addDevice(Account account, String sn, String pass, String name) {
		Device device = new Device();
		device.sn = sn;
		device.pass = pass;
		device.name = name;
		devices.put(sn, device);
		if (account != null)
			account.devices.add(sn);
		return device;
	}

	public void on(String type, Handler handler) {
		mHandlers.put(type, handler);
	}

	/** The settings of group for device: the factory values overlaid with the values set. */
	public JSONObject settings(Device device, String group) throws Exception {
		JSONObject result = new JSONObject(defaults.containsKey(group) ? defaults.get(group).toString() : "{}");
		JSONObject set = device.settings.get(group);
		if (set != null) {
			for (String key : set.keySet())
				result.put(key, set.get(key));
		}
		return result;
	}

	/** Stores the values of data (all but sess) as the device's settings of group. */
	public void store(Device device, String group, JSONObject data) throws Exception {
		JSONObject set = settings(device, group);
		for (String key : data.keySet()) {
			if (!key.equals("sess"))
				set.put(key, data.get(key));
		}
		device.settings.put(group, set);
	}

	/**
	 * Records a message of the device and hands it to the queues of every account that has it.
	 */
	public JSONObject raise(Device device, String type, String code, JSONObject fields) throws Exception {
		JSONObject msg = new JSONObject().put("msg_id", mNextId.getAndIncrement()).put("sn", device.sn)
				.put("type", type).put("code", code).put("user", device.sn)
				.put("date", System.currentTimeMillis() / 1000).put("fields", fields);
		synchronized (device.msgs) {
			device.msgs.add(msg);
		}
		RecordStub.raised(device, msg);
		for (Account account : allAccounts()) {
			if (account.devices.contains(device.sn)) {
				for (String qid : account.queues)
					mQueues.get(qid).add(msg);
			}
		}
		return msg;
	}

	/** The device of the request, which must be online. */
	public static Device online(Request request) {
		if (!request.device.status.equalsIgnoreCase("online"))
			throw new Fail("accounts.user.offline");
		return request.device;
	}

	/**
	 * Stores a recording of the device from start to end (ms since epoch; flag 1 for an alarm
	 * recording) and raises its "record" message.
	 */
	public JSONObject record(Device device, long start, long end, int flag) throws Exception {
		JSONObject seg = new JSONObject().put("start_time", start).put("end_time", end).put("flag", flag)
				.put("cluster_id", 1).put("seg_id", mNextId.getAndIncrement());
		synchronized (device.segs) {
			device.segs.add(seg);
		}
		raise(device, "record", "record", new JSONObject().put("img_thumb_token", "seg_" + seg.getInt("seg_id"))
				.put("video_length", "" + (end - start)));
		return seg;
	}

	private java.util.Set<Account> allAccounts() {
		java.util.Set<Account> set = new java.util.LinkedHashSet<Account>(accounts.values());
		set.addAll(mSessions.values());
		return set;
	}

	private void registerSignIn() throws Exception {
		on("cacs_dh_req", r -> {
			JSONObject bnum = r.data.getJSONObject("bnum");
			BigInteger priv = StubCrypto.newPrivate();
			long lid = mNextId.getAndIncrement() + 1000;
			mShareKeys.put(lid, StubCrypto.dhShare(bnum.getString("key_a2b"), priv));
			return new JSONObject().put("lid", lid).put("bnum", new JSONObject().put("key_b2a", StubCrypto.dhPublic(priv)));
		});
		on("cacs_login_req", r -> {
			String shareKey = mShareKeys.get(r.data.optLong("lid"));
			if (shareKey == null)
				throw new Fail("accounts.lid.invalid");
			String user = r.data.optString("user");
			Account account = accounts.get(user);
			Device device = devices.get(user);
			if (account == null && device != null) {
				account = new Account();
				account.user = user;
				account.pass = device.pass;
				account.devices.add(user);
			}
			if (account == null)
				throw new Fail("accounts.user.unknown");
			byte[] pass = StubCrypto.decHex(r.data.optString("pass"), shareKey.getBytes());
			if (!java.util.Arrays.equals(pass, StubCrypto.md5(account.pass.getBytes(StandardCharsets.ISO_8859_1))))
				throw new Fail("accounts.pass.invalid");
			if (account.inactive)
				throw new Fail("accounts.user.inactive");
			if (device != null && account.user.equals(device.sn) && !device.status.equalsIgnoreCase("online"))
				throw new Fail("accounts.user.offline");
			long sid = mNextId.getAndIncrement() + 0x10000L;
			mSessions.put(sid, account);
			return new JSONObject().put("sid", "0x" + Long.toHexString(sid)).put("seq", 1);
		});
		on("CcmGetDeviceRequest", r -> new JSONObject().put("spv", "v1"));
		on("mmq_create", r -> {
			String qid = "q" + mNextId.getAndIncrement();
			mQueues.put(qid, new LinkedBlockingQueue<JSONObject>());
			return new JSONObject().put("qid", qid);
		});
		on("ccm_subscribe", r -> {
			if (r.qid == null || !mQueues.containsKey(r.qid))
				throw new Fail("err.mmq.qid.invalid");
			r.account.queues.add(r.qid);
			return new JSONObject();
		});
		on("mmq_pick", r -> {
			LinkedBlockingQueue<JSONObject> queue = mQueues.get(r.qid);
			if (queue == null)
				throw new Fail("err.mmq.qid.invalid");
			JSONArray msgs = new JSONArray();
			JSONObject msg = queue.poll(pickWaitMs, TimeUnit.MILLISECONDS);
			for (; msg != null; msg = queue.poll())
				msgs.put(msg);
			return new JSONObject().put("msgs", msgs);
		});
		on("ccm_pic_get", r -> png(r.device.sn + r.data.optString("token"), 64, 36));
		on("ccm_dev_add", r -> {
			Device device = r.device;
			if (device.status.equalsIgnoreCase("offline"))
				throw new Fail("accounts.user.offline");
			// A device with no password yet takes the wizard's probe password.
			if (!device.pass.equals(r.data.optString("passwd")) && !(device.pass.isEmpty() && "hack_pass_null".equals(r.data.optString("passwd"))))
				throw new Fail("accounts.pass.invalid");
			device.status = "online";
			if (!r.account.devices.contains(device.sn))
				r.account.devices.add(device.sn);
			return new JSONObject();
		});
		on("ccm_dev_del", r -> {
			r.account.devices.remove(r.device.sn);
			return new JSONObject();
		});
		on("ccm_dev_passwd_set", r -> {
			Device device = online(r);
			boolean guest = r.data.optInt("is_guest") == 1;
			if (!guest && !device.pass.equals(r.data.optString("old_passwd")))
				throw new Fail("accounts.pass.invalid");
			if (guest)
				device.guestPass = r.data.optString("new_passwd");
			else
				device.pass = r.data.optString("new_passwd");
			return new JSONObject();
		});
		on("ccm_sd_get", r -> {
			JSONObject sd = settings(online(r), "sd");
			if (!"ready".equals(sd.optString("status")))
				throw new Fail("SdIsNotReady");
			return sd;
		});
		on("ccm_net_get", r -> {
			JSONArray networks = settings(online(r), "net").getJSONArray("networks");
			JSONArray asked = new JSONArray();
			String tokens = r.data.optString("tokens", "");
			for (int i = 0; i < networks.length(); i++) {
				if (tokens.length() == 0 || java.util.Arrays.asList(tokens.split(",")).contains(networks.getJSONObject(i).optString("token")))
					asked.put(networks.getJSONObject(i));
			}
			return new JSONObject().put("networks", asked);
		});
		on("ccm_devs_get", r -> {
			JSONArray devs = new JSONArray();
			for (String sn : r.account.devices)
				devs.put(devices.get(sn).toJson());
			return new JSONObject().put("devs", devs);
		});
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String type = path.substring(path.lastIndexOf('/') + 1).replace(".js", "");
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] body;
		String contentType = "application/javascript";
		try {
			Request request = new Request();
			request.type = type;
			request.qid = params.get("hqid");
			request.data = (JSONObject) unflatten(params, "");
			JSONObject sess = request.data.optJSONObject("sess");
			if (sess == null)
				sess = request.data.optJSONObject("Session");
			String nid = sess == null ? null : sess.optString("nid", sess.optString("Nid", null));
			if (nid != null) {
				request.account = mSessions.get(StubCrypto.nidDecode(nid));
				// a reset proves the account by its user and old password, so it needs no session
				if (request.account == null && !type.equals("ccm_account_passwd_reset"))
					throw new Fail("ccms.session.invalid");
			}
			String sn = sess == null ? null : sess.optString("sn", null);
			if (sn != null) {
				request.device = devices.get(sn);
				if (request.device == null)
					throw new Fail("accounts.user.invalid");
			}
			Object data = dispatch(request);
			if (data instanceof byte[]) {
				body = (byte[]) data;
				contentType = "image/png";
			} else {
				body = reply(type, (JSONObject) data);
			}
		} catch (Fail fail) {
			body = reply(type, new JSONObject().put("result", fail.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			body = reply(type, new JSONObject().put("result", "ccm.system.err"));
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A registered handler; otherwise ccm_X_get answers the device's settings of group X and
	 * ccm_X_set stores them. Settings of an offline device can't be reached.
	 */
	private Object dispatch(Request request) throws Exception {
		Handler handler = mHandlers.get(request.type);
		if (handler != null)
			return handler.handle(request);
		String type = request.type;
		if (request.device == null || !type.startsWith("ccm_") || !(type.endsWith("_get") || type.endsWith("_set")))
			throw new Fail("ccm.system.err");
		online(request);
		String group = type.substring(4, type.length() - 4);
		if (type.endsWith("_get"))
			return settings(request.device, group);
		store(request.device, group, request.data);
		return new JSONObject();
	}

	private static byte[] reply(String type, JSONObject data) throws Exception {
		return ("callback(" + new JSONObject().put("type", type + "_ack").put("data", data) + ")").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Rebuilds the JSON that the agent flattened into parameters: key k of the object at path p
	 * is p + "_" + k ("d" + k at the top), an object also sends p=1, an array sends
	 * p__x_countz_=n and its element i sits at p (i = 0) or p_i.
	 */
	static Object unflatten(Map<String, String> params, String path) throws Exception {
		String count = params.get(path + "__x_countz_");
		if (count != null) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Integer.parseInt(count); i++)
				array.put(element(params, i == 0 ? path : child(path, "" + i)));
			return array;
		}
		return object(params, path);
	}

	private static Object element(Map<String, String> params, String path) throws Exception {
		boolean isObject = false;
		for (String name : params.keySet())
			isObject |= name.startsWith(child(path, "")) && !name.equals(path + "__x_countz_");
		return isObject ? object(params, path) : params.get(path);
	}

	private static JSONObject object(Map<String, String> params, String path) throws Exception {
		JSONObject json = new JSONObject();
		String prefix = child(path, "");
		for (String name : params.keySet()) {
			if (!name.startsWith(prefix) || name.equals(path + "__x_countz_") || name.equals("hfrom_handle") || name.equals("hqid"))
				continue;
			String rest = name.substring(prefix.length());
			// the key is the shortest part of rest that is itself a parameter (or an array)
			String key = rest;
			for (int end = rest.indexOf('_'); end > 0; end = rest.indexOf('_', end + 1)) {
				String p = prefix + rest.substring(0, end);
				if (params.containsKey(p) || params.containsKey(p + "__x_countz_")) {
					key = rest.substring(0, end);
					break;
				}
			}
			if (key.endsWith("_") || key.matches("\\d+(_.*)?") || json.has(key))
				continue;
			String p = prefix + key;
			if (params.containsKey(p + "__x_countz_"))
				json.put(key, unflatten(params, p));
			else if (isObjectPath(params, p))
				json.put(key, object(params, p));
			else
				json.put(key, params.get(p));
		}
		return json;
	}

	private static boolean isObjectPath(Map<String, String> params, String path) {
		for (String name : params.keySet()) {
			if (name.startsWith(path + "_"))
				return true;
		}
		return false;
	}

	private static String child(String path, String key) {
		return path + (path.length() == 0 ? "d" : "_") + key;
	}

	/** A small solid PNG whose colour is computed from seed, standing in for a camera picture. */
	public static byte[] png(String seed, int width, int height) {
		int rgb = seed.hashCode() | 0x404040;
		byte[] raw = new byte[(width * 3 + 1) * height];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			idat.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
		chunk(out, "IHDR", new byte[] {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
				(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, data.length);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >> 24);
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}
}
