// A stand-in for the directory web API: answers every call the app makes on
// 127.0.0.1:80 (or the address in -Dstub.address) from in-memory data seeded from stubs/server/seed.json. Payment always stays unpaid;
// only a test's own markPurchasePaid / markListingPaid marks anything paid.
package com.mivolia.directory.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DirectoryApiServer {

	private static final String KEY = "com.mivolia.directory.stubserver.server";
	/** The loopback address the hosts file of the run sends the API's host names to. */
	private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
	private static final String BASE = "http://api.example/directory/";
	private static final String[] USER_KEYS = {"User_ID", "QB_User_ID", "User_Name", "User_Email", "Name", "MobileNo", "Status"};
	private static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
	private static final Map<String, Map<String, String>> last = new HashMap<String, Map<String, String>>();
	private static File uploadDir;
	private static JSONObject db;
	private static int nextId, nextFile;

	/** Binds ADDRESS:80 once per JVM, makes this copy of the class answer, and reseeds. */
	public static synchronized void start() {
		HttpServer server = (HttpServer) System.getProperties().get(KEY);
		if (server == null) {
			final HttpServer[] made = new HttpServer[1];
			// started from a daemon thread, so the server's own thread does not keep the JVM alive
			Thread t = new Thread(() -> {
				try {
					made[0] = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
					made[0].start();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if ((server = made[0]) == null)
				throw new IllegalStateException("cannot listen on " + ADDRESS + ":80");
			System.getProperties().put(KEY, server);
		}
		try {
			server.removeContext("/");
		}
		catch (IllegalArgumentException e) {
			// no context yet
		}
		server.createContext("/", DirectoryApiServer::handle);
		reset();
	}

	/** Reseeds the data from seed.json and forgets the parameters of earlier requests. */
	public static synchronized void reset() {
		try {
			db = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), UTF_8));
			if (uploadDir == null) {
				uploadDir = Files.createTempDirectory("directory-uploads").toFile();
				uploadDir.deleteOnExit();
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("cannot seed from " + DIR.getAbsolutePath(), e);
		}
		last.clear();
		nextId = 100;
	}

	public static synchronized void markPurchasePaid(String packageOrderId) {
		markPaid("purchases", "Package_Order_ID", packageOrderId);
	}

	public static synchronized void markListingPaid(String listingId) {
		markPaid("listings", "id", listingId);
	}

	/** The parameters of the last request to that call (file parts as their stored name), or null. */
	public static synchronized Map<String, String> lastParams(String call) {
		return last.get(call);
	}

	private static void markPaid(String table, String key, String id) {
		try {
			find(table, key, id).put("paid", true);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("no " + table + " " + id);
		}
	}

	private static void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		synchronized (DirectoryApiServer.class) {
			try {
				Map<String, String> p = params(ex);
				if (path.startsWith("/directory/API/")) {
					String call = path.substring(15);
					last.put(call, p);
					out = call(call, p, ex).toString().getBytes(UTF_8);
				}
				else if (path.equals("/directory/pay.php")) {
					JSONObject o = p.containsKey("listing") ? find("listings", "id", p.get("listing")) : find("purchases", "Package_Order_ID", p.get("order"));
					String what = p.containsKey("listing") ? "Listing " + p.get("listing") : "Order " + p.get("order");
					type = "text/html; charset=utf-8";
					out = ("<html><body><p>" + what + (o == null ? ": unknown" : o.optBoolean("paid") ? ": paid" : ": unpaid") + "</p></body></html>").getBytes(UTF_8);
				}
				else {
					String name = path.startsWith("/directory/uploads/") ? path.substring(19) : "";
					File f = new File(uploadDir, name);
					if (!f.isFile())
						f = new File(DIR, "uploads/" + name);
					if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !f.isFile())
						throw new IllegalArgumentException("not found: " + path);
					type = URLConnection.guessContentTypeFromName(name);
					out = Files.readAllBytes(f.toPath());
				}
			}
			catch (Exception e) {
				code = path.startsWith("/directory/API/") ? 500 : 404;
				type = "text/plain";
				out = String.valueOf(e).getBytes(UTF_8);
			}
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
		catch (Exception e) {
			ex.close();
		}
	}

	private static Object call(String call, Map<String, String> p, HttpExchange ex) throws Exception {
		JSONArray res = new JSONArray();
		JSONObject u = find("users", "User_ID", p.get("User_ID"));
		switch (call) {
		case "api_list_directory_packages.php":
			return ok().put("packages", db.getJSONArray("packages"));
		case "api_list_directory_categories.php":
			return children("categories", p.get("Category_ID"));
		case "api_list_directory_locations.php":
			return children("locations", p.get("Location_ID"));
		case "api_list_directory_main_cat_loc_pack_data.php":
			return ok().put("categories", children("categories", "0")).put("location", children("locations", "0")).put("packages", db.getJSONArray("packages"));
		case "api_list_directory_listings.php":
			return ok().put("listings", listings(p));
		case "api_login.php":
			u = find("users", "User_Name", p.get("User_Name"));
			if (u == null || !u.getString("User_Password").equals(p.get("User_Password")))
				return fail("Wrong user name or password");
			return user(u, ok());
		case "api_user_profile.php":
		case "api_setlastseen.php":
		case "api_update_qb.php":
		case "api_update_status.php":
		case "api_update_profile.php":
			if (u == null)
				return fail("Unknown user");
			for (String k : new String[] {"Lastseen", "Online", "QB_User_ID", "Status", "Name", "User_Password"})
				if (p.containsKey(k) && !call.equals("api_user_profile.php"))
					u.put(k, p.get(k));
			return user(u, ok());
		case "api_register.php":
			for (String k : new String[] {"User_Name", "User_Email", "User_Password"})
				if (p.get(k) == null || p.get(k).trim().isEmpty())
					return fail(k.substring(5) + " is missing");
			for (int i = 0; i < db.getJSONArray("users").length(); i++) {
				JSONObject o = db.getJSONArray("users").getJSONObject(i);
				if (o.getString("User_Name").equalsIgnoreCase(p.get("User_Name")))
					return fail("This user name is taken");
				if (o.getString("User_Email").equalsIgnoreCase(p.get("User_Email")))
					return fail("This e-mail is already registered");
			}
			u = new JSONObject().put("User_ID", newId()).put("QB_User_ID", "0").put("Status", "Available").put("picture", opt(p, "Photo", ""));
			for (String k : new String[] {"User_Name", "User_Email", "User_Password", "Name", "MobileNo"})
				u.put(k, opt(p, k, ""));
			db.getJSONArray("users").put(u);
			return user(u, ok()).put("Confirm_Code", String.valueOf(1000 + new Random().nextInt(9000)));
		case "api_send_chat_request.php":
			if (find("users", "User_ID", p.get("Sender_User_ID")) == null || find("users", "User_ID", p.get("Receiver_User_ID")) == null)
				return fail("Unknown user");
			JSONObject m = new JSONObject().put("Status", "sent");
			for (String k : new String[] {"Sender_User_ID", "Receiver_User_ID", "Message", "Datetime", "Message_Type", "Lat_Long", "Place_Address"})
				m.put(k, opt(p, k, ""));
			db.getJSONArray("chats").put(m);
			return ok();
		case "api_list_chat.php":
			String me = p.get("User_ID"), friend = p.get("Friend_ID");
			List<JSONObject> msgs = new ArrayList<JSONObject>();
			for (JSONObject c : rows("chats")) {
				if (c.getString("Sender_User_ID").equals(friend) && c.getString("Receiver_User_ID").equals(me))
					c.put("Status", "read");
				if (c.getString("Sender_User_ID").equals(friend) && c.getString("Receiver_User_ID").equals(me)
						|| c.getString("Sender_User_ID").equals(me) && c.getString("Receiver_User_ID").equals(friend))
					msgs.add(c);
			}
			msgs.sort((a, b) -> a.optString("Datetime").compareTo(b.optString("Datetime")));
			return ok().put("messages", new JSONArray(msgs));
		case "api_submit_directory_link.php":
			JSONObject pack = find("packages", "id", p.get("Package_ID"));
			for (String k : new String[] {"Title", "URL", "Name", "Email"})
				if (p.get(k) == null || p.get(k).trim().isEmpty())
					return fail(k + " is missing");
			if (pack == null || find("categories", "id", cut(p.get("Category_ID"))) == null)
				return fail("Unknown package or category");
			String id = newId();
			JSONObject l = new JSONObject().put("id", id).put("title", p.get("Title")).put("url", p.get("URL")).put("description", opt(p, "Description", ""))
					.put("name", p.get("Name")).put("email", p.get("Email")).put("Category_ID", cut(p.get("Category_ID"))).put("Location_ID", cut(p.get("Location_ID")))
					.put("Package_ID", pack.getString("id")).put("image", opt(p, "Photo", "")).put("date", System.currentTimeMillis() / 1000)
					.put("User_ID", u == null ? "0" : u.getString("User_ID")).put("code", "DL" + id).put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
			db.getJSONArray("listings").put(l);
			return ok().put("id", id).put("Payment_Link", priced(pack.getString("price")) ? BASE + "pay.php?listing=" + id : "");
		case "api_list_my_advertisements.php":
		case "api_list_advertisements.php":
			for (JSONObject b : rows("banners"))
				if (call.equals("api_list_advertisements.php") || b.getString("User_ID").equals(p.get("User_ID")))
					res.put(banner(b));
			return ok().put("advertisements", res);
		case "api_remove_advertisement_banner.php":
			for (int i = 0; i < db.getJSONArray("banners").length(); i++)
				if (db.getJSONArray("banners").getJSONObject(i).getString("Banner_ID").equals(p.get("Banner_ID"))) {
					db.getJSONArray("banners").remove(i);
					return ok();
				}
			return fail("Unknown banner");
		case "api_advertisement_package_list.php":
			if ("1".equals(p.get("isAll")))
				for (JSONObject a : rows("ad_packages"))
					res.put(adPack(a, null));
			else
				for (JSONObject o : rows("purchases"))
					if (o.getString("User_ID").equals(p.get("User_ID")))
						res.put(adPack(find("ad_packages", "Package_ID", o.getString("Package_ID")), o));
			return ok().put("packages", res);
		case "api_purchase_advertisement_package.php":
			JSONObject a = find("ad_packages", "Package_ID", p.get("Package_ID"));
			if (u == null || a == null)
				return fail("Unknown user or package");
			String order = newId();
			db.getJSONArray("purchases").put(new JSONObject().put("Package_Order_ID", order).put("User_ID", u.getString("User_ID"))
					.put("Package_ID", a.getString("Package_ID")).put("Purchased_Date_Time", opt(p, "PurchaseTime", "" + System.currentTimeMillis() / 1000)));
			return ok().put("Package_Order_ID", order).put("Payment_Link", priced(a.getString("price")) ? BASE + "pay.php?order=" + order : "");
		case "api_add_advertisement_banner.php":
			JSONObject o = find("purchases", "Package_Order_ID", p.get("Package_Order_ID"));
			if (u == null || o == null || !o.getString("User_ID").equals(u.getString("User_ID")))
				return fail("Unknown package order");
			if (available(o) == 0)
				return fail("No banner left in this package");
			JSONObject b = new JSONObject().put("Banner_ID", newId()).put("Package_Order_ID", o.getString("Package_Order_ID")).put("User_ID", u.getString("User_ID"));
			for (String k : new String[] {"Banner_Image", "Banner_Link", "Title", "Description", "Countries"})
				b.put(k, opt(p, k, ""));
			db.getJSONArray("banners").put(b);
			return ok().put("advertisement", banner(b));
		default:
			return fail("Unknown call " + call);
		}
	}

	private static JSONArray listings(Map<String, String> p) throws Exception {
		String pack = opt(p, "Package_ID", "-1"), loc = cut(p.get("Location_ID")), cat = cut(p.get("Category_ID"));
		String kw = opt(p, "Keyword", "").toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject l : rows("listings")) {
			JSONObject pk = find("packages", "id", l.getString("Package_ID"));
			if ((priced(pk.getString("price")) && !l.optBoolean("paid"))
					|| !(pack.equals("-1") || pack.equals("0") || pack.equals(l.getString("Package_ID")))
					|| !below("locations", l.getString("Location_ID"), loc) || !below("categories", l.getString("Category_ID"), cat)
					|| !(l.getString("title").toLowerCase().contains(kw) || l.getString("description").toLowerCase().contains(kw)))
				continue;
			JSONObject u = find("users", "User_ID", l.getString("User_ID"));
			JSONObject d = new JSONObject().put("id", l.getString("id")).put("code", l.getString("code")).put("date", l.getLong("date"))
					.put("title", l.getString("title")).put("description", l.getString("description")).put("url", l.getString("url"))
					.put("name", l.getString("name")).put("email", l.getString("email")).put("ip", l.getString("ip"))
					.put("images", url(l.getString("image"))).put("images_thumb", url(l.getString("image")))
					.put("link_category", l.getString("Category_ID")).put("location", l.getString("Location_ID")).put("status", "active")
					.put("featured", pk.getString("featured")).put("dofollow", pk.getString("follow")).put("package", pk).put("isUser", u == null ? "0" : "1");
			if (u != null)
				d.put("UserDetail", user(u, new JSONObject()));
			found.add(d);
		}
		found.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
		return new JSONArray(found);
	}

	/** The children of a category or location; one with children of its own gets "id.count". */
	private static JSONArray children(String table, String parent) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : rows(table))
			if (o.getString("parent").equals(cut(parent))) {
				JSONObject c = new JSONObject(o.toString());
				c.remove("parent");
				int n = 0;
				for (JSONObject k : rows(table))
					if (k.getString("parent").equals(o.getString("id")))
						n++;
				out.put(n > 0 ? c.put("id", o.getString("id") + "." + n) : c);
			}
		return out;
	}

	/** Whether id is top (the "0" filter), or is or lies below it. */
	private static boolean below(String table, String id, String top) throws Exception {
		if (top.equals("0"))
			return true;
		for (JSONObject o = find(table, "id", id); o != null; o = find(table, "id", o.getString("parent")))
			if (o.getString("id").equals(top))
				return true;
		return false;
	}

	private static JSONObject adPack(JSONObject a, JSONObject order) throws Exception {
		JSONObject r = new JSONObject(a.toString()).put("Package_Order_ID", "0").put("Purchased_Date_Time", "").put("expired_date", "")
				.put("payLink", "").put("available_banners", a.getInt("max_allowed_banners")).put("isUsed", false);
		r.remove("refresh_rate");
		if (order != null) {
			String when = order.getString("Purchased_Date_Time");
			int left = available(order);
			r.put("Package_Order_ID", order.getString("Package_Order_ID")).put("Purchased_Date_Time", when)
					.put("expired_date", "" + (Long.parseLong(when) + a.getLong("duration_value") * 86400)).put("available_banners", left).put("isUsed", left == 0);
			if (priced(a.getString("price")) && !order.optBoolean("paid"))
				r.put("payLink", BASE + "pay.php?order=" + order.getString("Package_Order_ID"));
		}
		return r;
	}

	/** Banners still to place in a purchase: none while a priced one is unpaid. */
	private static int available(JSONObject order) throws Exception {
		JSONObject a = find("ad_packages", "Package_ID", order.getString("Package_ID"));
		if (priced(a.getString("price")) && !order.optBoolean("paid"))
			return 0;
		int n = a.getInt("max_allowed_banners");
		for (JSONObject b : rows("banners"))
			if (b.getString("Package_Order_ID").equals(order.getString("Package_Order_ID")))
				n--;
		return Math.max(n, 0);
	}

	private static JSONObject banner(JSONObject b) throws Exception {
		JSONObject o = find("purchases", "Package_Order_ID", b.getString("Package_Order_ID"));
		JSONObject r = new JSONObject(b.toString()).put("Package_ID", o.getString("Package_ID")).put("Banner_Image", url(b.getString("Banner_Image")))
				.put("Banner_Image_Thumb", url(b.getString("Banner_Image")));
		return r.put("Refresh_Rate", find("ad_packages", "Package_ID", o.getString("Package_ID")).getInt("refresh_rate"));
	}

	private static JSONObject user(JSONObject u, JSONObject into) throws Exception {
		for (String k : USER_KEYS)
			into.put(k, u.optString(k));
		return into.put("Profile_Picture", url(u.optString("picture"))).put("Profile_Picture_Thumb", url(u.optString("picture")));
	}

	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && bm.find()) {
			for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				String name = attr(part, "name"), file = attr(part, "filename");
				if (h < 0 || name == null)
					continue;
				byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
				if (file == null)
					p.put(name, new String(data, UTF_8));
				else if (!file.isEmpty()) {
					String stored = "up" + nextFile++ + "_" + file.replaceAll("[^A-Za-z0-9._-]", "_");
					Files.write(new File(uploadDir, stored).toPath(), data);
					new File(uploadDir, stored).deleteOnExit();
					p.put(name, stored);
				}
			}
		}
		else
			form(body, p);
		return p;
	}

	private static String attr(String part, String key) {
		int h = part.indexOf("\r\n\r\n");
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
		return m.find() ? m.group(1) : null;
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static List<JSONObject> rows(String table) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < db.getJSONArray(table).length(); i++)
			l.add(db.getJSONArray(table).getJSONObject(i));
		return l;
	}

	private static JSONObject find(String table, String key, String value) throws Exception {
		for (JSONObject o : rows(table))
			if (o.getString(key).equals(value))
				return o;
		return null;
	}

	/** An id as the server reads it: up to the dot; none is "0". */
	private static String cut(String id) {
		return id == null || id.isEmpty() ? "0" : id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
	}

	private static String opt(Map<String, String> p, String key, String def) {
		return p.get(key) == null ? def : p.get(key);
	}

	private static boolean priced(String price) {
		return !price.startsWith("FREE");
	}

	private static String url(String name) {
		return name.isEmpty() ? "" : BASE + "uploads/" + name;
	}

	private static String newId() {
		return String.valueOf(nextId++);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "ok");
	}

	private static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("status", "fail").put("message", message);
	}
}
