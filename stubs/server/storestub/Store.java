/*
 * Stand-in for the store's web service (stub, not part of the app): the state behind StoreServer.
 * The catalogue comes from stubs/server/catalogue.json; users, passwords, reset codes, comments,
 * favourites, purchases, credit, transactions, in-app orders and bank payments live in memory.
 * Every answer is computed from that state and the request (contract: gaps/api.md and the new
 * tasks' contract). Billing answers unpaid: new users have credit 0 and own nothing, no gift code
 * is valid and no bank payment is paid until a test's own stub call says so.
 */
package storestub;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Store {
	static final String API = "/webservice/v2.0.1/";
	static final String FILES = "http://appstore.example/download/";
	static final String BANK = "http://pay.example/bank/pay";
	static final String CALLBACK = "http://pay.example/payment/call-back?";
	static final int PAGE = 20;

	/** The parsed catalogue, shared by every Store (read only after load). */
	static Map<String, Object> cat;
	static List<Map> apps;
	/** Built download files by file name (zip packages, made at load). */
	static final Map<String, byte[]> built = new LinkedHashMap<>();

	static class User {
		long id, credit;
		String name, email, mobile, password, token;
		List<Map> transactions = new ArrayList<>();
		Set<Long> favourites = new LinkedHashSet<>(), bought = new LinkedHashSet<>();
	}

	static class Order {
		long id, user, date;
		String pkg, sku, type, payload, token;
		boolean paid, consumed;
	}

	final Random random = new SecureRandom();
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<Long, List<Map>> comments = new LinkedHashMap<>();
	final Map<Long, long[]> counts = new LinkedHashMap<>(); // app id -> {downloads, active installs}
	final Map<String, Long> gifts = new LinkedHashMap<>();
	final Map<String, Map> payments = new LinkedHashMap<>(); // RefId -> payment
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final Map<String, String> resetCodes = new LinkedHashMap<>(); // e-mail or mobile -> code of step 1
	final Map<String, String> resetTokens = new LinkedHashMap<>(); // reset token -> e-mail or mobile
	final List<Map> contacts = new ArrayList<>(), removals = new ArrayList<>(), bugReports = new ArrayList<>();
	final Set<String> installs = new LinkedHashSet<>(), plainHttp = new LinkedHashSet<>();
	final Map<String, String> enable = new LinkedHashMap<>();
	Map<String, Object> storeVersion;
	long nextUser = 1001, nextOrder = 5001, nextRef = 700001, nextComment = 1;

	/** Reads the catalogue once and builds the zip packages; the app size becomes the zip length. */
	static synchronized void load(String text) throws Exception {
		if (cat != null)
			return;
		cat = (Map<String, Object>) Json.parse(text);
		apps = (List<Map>) cat.get("apps");
		for (Map a : apps) {
			String pkg = str(a, "package");
			if (Boolean.TRUE.equals(a.get("zip"))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(out);
				String[] names = { pkg + ".apk", pkg + "/main." + a.get("version_code") + "." + pkg + ".obb" };
				long[] sizes = { lng(a, "size"), lng(a, "obb_size") };
				for (int i = 0; i < 2; i++) {
					ZipEntry e = new ZipEntry(names[i]);
					e.setTime(1704067200000L); // fixed, so the bytes are the same in every run
					zip.putNextEntry(e);
					zip.write(bytes(names[i], sizes[i]));
				}
				zip.close();
				built.put(file(a), out.toByteArray());
				a.put("size", (long) out.size());
			}
		}
	}

	Store() {
		for (Map a : apps) {
			List<Map> list = new ArrayList<>();
			for (Map c : (List<Map>) a.getOrDefault("comments", new ArrayList<>()))
				list.add(o("id", nextComment++, "created_at", c.get("date"), "rate", String.valueOf(c.get("rate")),
						"text", c.get("text"), "user", o("name", c.get("name"), "family", c.get("family"))));
			comments.put(lng(a, "id"), list);
			counts.put(lng(a, "id"), new long[] { lng(a, "downloads"), lng(a, "installs") });
		}
		enable.put("status", "1");
		enable.put("config", "1");
		storeVersion = new LinkedHashMap<>((Map) cat.get("store"));
	}

	// ---- helpers -------------------------------------------------------------------------

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(Map m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	static long lng(Map m, String k) {
		try {
			return Long.parseLong(str(m, k).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Generated content of a download file: the same bytes every time for one name. */
	static byte[] bytes(String name, long size) {
		byte[] b = new byte[(int) size];
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}

	static String file(Map a) {
		return str(a, "package") + "-" + a.get("version_code") + (Boolean.TRUE.equals(a.get("zip")) ? ".zip" : ".apk");
	}

	static String today() {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
	}

	String code(int digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	String hex(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(Integer.toHexString(random.nextInt(16)));
		return b.toString();
	}

	static Map app(long id) {
		for (Map a : apps)
			if (lng(a, "id") == id)
				return a;
		return null;
	}

	static Map appByPackage(String pkg) {
		for (Map a : apps)
			if (str(a, "package").equals(pkg))
				return a;
		return null;
	}

	static Map byId(List<Map> list, long id) {
		for (Map m : list)
			if (lng(m, "id") == id)
				return m;
		return null;
	}

	static Map category(long id) {
		for (String type : new String[] { "game", "program" }) {
			Map c = byId((List<Map>) ((Map) cat.get("categories")).get(type), id);
			if (c != null) {
				c = new LinkedHashMap(c);
				c.put("type", type.equals("game") ? "game" : "application");
				return c;
			}
		}
		return o("id", id, "icon", "", "name", "", "type", "");
	}

	User user(Map<String, String> f) {
		return users.get(lng(f, "user_id"));
	}

	User userByName(String name) {
		for (User u : users.values())
			if (!name.isEmpty() && (name.equalsIgnoreCase(u.email) || name.equals(u.mobile)))
				return u;
		return null;
	}

	double rate(long appId) {
		List<Map> list = comments.get(appId);
		if (list.isEmpty())
			return 0;
		double sum = 0;
		for (Map c : list)
			sum += Double.parseDouble(str(c, "rate"));
		return Math.round(sum * 10 / list.size()) / 10.0;
	}

	/** The AppItem of api.md §0. */
	Map item(Map a) {
		long id = lng(a, "id");
		return o("id", id, "icon", a.get("icon"), "name", a.get("title"), "rate", String.valueOf(rate(id)), "price",
				a.get("price"), "comment_count", comments.get(id).size());
	}

	List<Map> items(List<Map> list) {
		List<Map> out = new ArrayList<>();
		for (Map a : list)
			out.add(item(a));
		return out;
	}

	/** One page of 20 from the offset in field from. */
	static <T> List<T> page(List<T> list, Map f) {
		int from = (int) Math.max(0, lng(f, "from"));
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())));
	}

	static List<Map> appsWhere(String key, Object value) {
		List<Map> out = new ArrayList<>();
		for (Map a : apps) {
			Object v = a.get(key);
			if (v instanceof List ? ((List) v).contains(value) : String.valueOf(v).equals(String.valueOf(value)))
				out.add(a);
		}
		return out;
	}

	static List<Map> search(String text) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		List<Map> out = new ArrayList<>();
		for (Map a : apps)
			if ((str(a, "title") + "\n" + str(a, "description") + "\n" + str(a, "package")).toLowerCase(Locale.ROOT).contains(t))
				out.add(a);
		return out;
	}

	void transaction(User u, String type, long amount) {
		u.transactions.add(o("created_at", today(), "type", type, "amount", String.valueOf(amount)));
	}

	Map newPayment(String kind, User u, String key, long value) {
		String ref = String.valueOf(nextRef++);
		Map p = o("RefId", ref, "kind", kind, "user_id", u.id, key, value, "paid", false);
		payments.put(ref, p);
		return o("action", BANK, "RefId", ref);
	}

	static Map product(String pkg, String sku) {
		Map in = (Map) cat.get("inapp");
		if (!str(in, "package").equals(pkg))
			return null;
		for (Map p : (List<Map>) in.get("products"))
			if (str(p, "sku").equals(sku))
				return p;
		return null;
	}

	/** payment_data of api.md §2.12. */
	Map purchaseData(Order r) {
		String sign;
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((r.id + ":" + r.token + ":" + r.sku).getBytes("UTF-8"));
			sign = java.util.Base64.getEncoder().encodeToString(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o("payload", r.payload, "auto_renew", "subs".equals(r.type) ? 1 : 0, "package_name", r.pkg, "token", r.token,
				"status", 0, "id", r.id, "purchase_date", r.date, "code", r.sku, "sign", sign);
	}

	/** The user's paid, unconsumed in-app purchases (of one package when pkg is not null). */
	List<Order> held(User u, String pkg) {
		List<Order> out = new ArrayList<>();
		if (u != null)
			for (Order r : orders.values())
				if (r.user == u.id && r.paid && !r.consumed && (pkg == null || r.pkg.equals(pkg)))
					out.add(r);
		return out;
	}

	/** Checks of in-app-to-credit and in-app-to-bank; null when the order may go on. */
	Integer inAppRefusal(User u, Map<String, String> f) {
		if (u == null)
			return -1;
		if (product(str(f, "package_name"), str(f, "sku")) == null)
			return -2;
		for (Order r : held(u, str(f, "package_name")))
			if (r.sku.equals(str(f, "sku")))
				return -6;
		return null;
	}

	Order newOrder(User u, Map<String, String> f, boolean paid) {
		Order r = new Order();
		r.id = nextOrder++;
		r.user = u.id;
		r.pkg = str(f, "package_name");
		r.sku = str(f, "sku");
		r.type = str(product(r.pkg, r.sku), "type");
		r.payload = str(f, "developer_payload");
		r.token = "tok-" + r.id + "-" + hex(16);
		r.date = System.currentTimeMillis();
		r.paid = paid;
		orders.put(r.id, r);
		return r;
	}

	Map login(User u, long appId) {
		return o("user_id", u.id, "login_token", u.token, "name", u.name, "email", u.email, "mobile", u.mobile, "isFavorite",
				u.favourites.contains(appId) ? 1 : -1, "isdownload", u.bought.contains(appId) ? 1 : -1);
	}

	Map result(Object r) {
		return o("result", r);
	}

	// ---- the web service -----------------------------------------------------------------

	/** Answers POST /webservice/v2.0.1/{name}; null for an unknown name. */
	synchronized Object call(String name, Map<String, String> f) {
		User u = user(f);
		Map a = app(lng(f, "app_id"));
		switch (name) {
		// api.example
		case "other/about-us":
			return result(cat.get("about"));
		case "app/show":
			return show(f, u);
		case "app/type":
			return items(page(appsWhere("keywords", str(f, "type")), f));
		case "other/update-aps-notification":
			return result(cat.get("update_interval"));
		case "user/charge-gift": {
			if (u == null)
				return result("Please log in again.");
			Long amount = gifts.remove(str(f, "code").trim());
			if (amount == null)
				return result("This gift code is not valid.");
			u.credit += amount;
			transaction(u, "gift", amount);
			return o("result", "1", "price", amount, "credit", u.credit);
		}
		case "other/contact": {
			String body = f.containsKey("name") ? str(f, "name") : str(f, "text");
			if (body.isEmpty() && str(f, "title").isEmpty())
				return result(-1);
			contacts.add(new LinkedHashMap<>(f));
			return result(1);
		}
		case "app/faved":
			if (u == null || a == null)
				return result(-1);
			if (!u.favourites.remove(lng(a, "id"))) {
				u.favourites.add(lng(a, "id"));
				return result(1);
			}
			return result(0);
		case "other/install-count":
			installs.add(str(f, "imei"));
			return result(1);
		case "other/notification": {
			List<Map> out = new ArrayList<>();
			for (Map n : (List<Map>) cat.get("notifications"))
				if (out.isEmpty() && lng(n, "id") > lng(f, "id")) {
					Map m = new LinkedHashMap();
					for (String k : new String[] { "app_id", "app_title", "deadline", "id", "keyword", "message", "page_title",
							"short_text", "title", "type", "url" })
						m.put(k, n.containsKey(k) ? str(n, k) : "-1");
					out.add(m);
				}
			return out;
		}
		case "other/plus-download":
			if (a == null)
				return result(-1);
			counts.get(lng(a, "id"))[0]++;
			if (!"true".equals(f.get("is_update")))
				counts.get(lng(a, "id"))[1]++;
			return result(1);
		case "app/purchase":
			return purchase(f, u, a);
		case "app/purchases": {
			List<Map> list = new ArrayList<>();
			if (u != null)
				for (long id : u.bought)
					list.add(app(id));
			return items(page(list, f));
		}
		case "user/signup": {
			String email = str(f, "email").trim(), mobile = str(f, "mobile").trim();
			if ((email.isEmpty() && mobile.isEmpty()) || str(f, "password").isEmpty() || userByName(email) != null
					|| userByName(mobile) != null)
				return o("user_id", -1, "login_token", "");
			User n = new User();
			n.id = nextUser++;
			n.name = str(f, "name");
			n.email = email;
			n.mobile = mobile;
			n.password = str(f, "password");
			n.token = hex(32);
			users.put(n.id, n);
			return o("user_id", n.id, "login_token", n.token);
		}
		case "other/special":
			return cat.get("special");
		case "other/suggest-text":
			return result(cat.get("recommend"));
		case "other/title":
			return cat.get("tabs");
		case "user/login": {
			User n = userByName(str(f, "user_name").trim());
			if (n == null || !n.password.equals(str(f, "password")))
				return o("user_id", -1);
			return login(n, lng(f, "app_id"));
		}
		case "other/remove-active": {
			Map r = appByPackage(str(f, "package_name"));
			if (r != null && counts.get(lng(r, "id"))[1] > 0)
				counts.get(lng(r, "id"))[1]--;
			removals.add(new LinkedHashMap<>(f));
			return result(1);
		}
		// appstore.example
		case "other/add-comment": {
			int rate = (int) lng(f, "rate");
			if (u == null || a == null || rate < 1 || rate > 5)
				return result(-1);
			comments.get(lng(a, "id")).add(0, o("id", nextComment++, "created_at", today(), "rate", String.valueOf(rate), "text",
					str(f, "text"), "user", o("name", u.name, "family", "")));
			return result(1);
		}
		case "app/by-user":
			return items(page(appsWhere("developer", lng(f, "user_id")), f));
		case "app/search-auto": {
			List<Map> out = new ArrayList<>();
			for (Map r : search(str(f, "search")))
				if (out.size() < 10 && str(r, "title").toLowerCase(Locale.ROOT).contains(str(f, "search").trim().toLowerCase(Locale.ROOT)))
					out.add(o("name", r.get("title")));
			return out;
		}
		case "app/in-app-to-bank": {
			Integer refused = inAppRefusal(u, f);
			if (refused != null)
				return result(refused);
			return o("result", 1, "payment_data", newPayment("inapp", u, "order_id", newOrder(u, f, false).id));
		}
		case "app/categories":
			return cat.get("categories");
		case "app/by-category":
			return items(page(appsWhere("category", lng(f, "category_id")), f));
		case "user/charges":
			return cat.get("charges");
		case "app/consume-purchase": {
			if (u == null)
				return result(-1);
			for (Order r : held(u, str(f, "package_name")))
				if (r.token.equals(str(f, "token"))) {
					if ("subs".equals(r.type))
						return result(-2);
					r.consumed = true;
					return result(1);
				}
			return result(-3);
		}
		case "app/in-app-to-credit": {
			Integer refused = inAppRefusal(u, f);
			if (refused != null)
				return result(refused);
			long price = lng(product(str(f, "package_name"), str(f, "sku")), "price");
			if (u.credit < price)
				return result(-7);
			u.credit -= price;
			transaction(u, "buy", price);
			return o("result", 1, "payment_data", purchaseData(newOrder(u, f, true)));
		}
		case "user/credit":
			return u == null ? result(-1) : o("credit", u.credit);
		case "other/home": {
			List<Map> out = new ArrayList<>();
			for (Map g : (List<Map>) cat.get("home")) {
				g = new LinkedHashMap(g);
				if ("app".equals(g.get("type")))
					g.put("data", items(appsWhere("keywords", str(g, "keyword"))));
				out.add(g);
			}
			return out;
		}
		case "user/email-reminder":
		case "user/mobile-reminder": {
			String key = str(f, name.startsWith("user/email") ? "email" : "mobile").trim();
			User n = userByName(key);
			if (n == null || key.isEmpty())
				return result(-1);
			String code = code(6);
			resetCodes.put(key.toLowerCase(Locale.ROOT), code);
			return name.startsWith("user/email") ? result(1) : o("result", 1, "token", code);
		}
		case "user/check-email-reminder":
		case "user/check-mobile-reminder": {
			String key = null;
			for (Map.Entry<String, String> e : resetCodes.entrySet())
				if (e.getValue().equals(str(f, "token").trim()) && (name.contains("mobile") ? !e.getKey().contains("@")
						: e.getKey().equals(str(f, "email").trim().toLowerCase(Locale.ROOT))))
					key = e.getKey();
			if (key == null)
				return result(-1);
			resetCodes.remove(key);
			String token = hex(24);
			resetTokens.put(token, key);
			return o("result", 1, "token", token);
		}
		case "user/change-email-password":
		case "user/change-mobile-password": {
			String key = str(f, name.contains("email") ? "email" : "mobile").trim().toLowerCase(Locale.ROOT);
			User n = userByName(key);
			if (n == null || !key.equals(resetTokens.get(str(f, "token"))) || str(f, "password").isEmpty())
				return result(-1);
			resetTokens.remove(str(f, "token"));
			n.password = str(f, "password");
			return result(1);
		}
		case "app/check-purchase": {
			Order r = orders.get(lng(f, "order_id"));
			if (r == null || !r.paid)
				return result(-1);
			return o("result", 1, "payment_data", purchaseData(r));
		}
		case "app/search":
			return items(page(search(str(f, "search")), f));
		case "user/transactions": {
			if (u == null)
				return java.util.Arrays.asList(result("-1"));
			List<Map> out = new ArrayList<>(u.transactions);
			out.add(o("user_credit", String.valueOf(u.credit)));
			return out;
		}
		case "app/in-app-check": {
			for (Order r : held(u, null))
				if (r.sku.equals(str(f, "sku")) && "subs".equals(r.type)) { // a purchase with a deadline; an owned inapp item goes on to -6
					long days = Math.max(0, 30 - (System.currentTimeMillis() - r.date) / 86400000L);
					return o("result", 1, "deadline", days, "payment_data", purchaseData(r));
				}
			return result(0);
		}
		case "app/sku-details": {
			Map in = (Map) cat.get("inapp");
			if (!str(in, "package").equals(str(f, "package_name")))
				return result(-1);
			List<Object> skus;
			try {
				skus = (List<Object>) Json.parse(str(f, "skus"));
			} catch (RuntimeException e) {
				skus = new ArrayList<>(java.util.Arrays.asList(str(f, "skus").split(",")));
			}
			List<Map> details = new ArrayList<>();
			for (Object sku : skus) {
				Map p = product(str(in, "package"), String.valueOf(sku));
				if (p != null && (str(f, "type").isEmpty() || str(f, "type").equals(str(p, "type"))))
					details.add(o("productId", p.get("sku"), "type", p.get("type"), "price", str(p, "price"), "title",
							p.get("title"), "description", p.get("description")));
			}
			return o("result", 1, "details", details);
		}
		case "app/in-app-purchases": {
			List<Map> list = new ArrayList<>();
			for (Order r : held(u, str(f, "package_name")))
				if (str(f, "type").isEmpty() || str(f, "type").equals(r.type))
					list.add(purchaseData(r));
			int from = (int) Math.max(0, lng(f, "offset"));
			List<Map> p = page(list, o("from", from));
			return o("result", 1, "purchases", p, "continuation", from + PAGE < list.size() ? String.valueOf(from + PAGE) : "");
		}
		// store.example
		case "app/check-update": {
			List<Map> out = new ArrayList<>();
			for (String entry : str(f, "packages").split(",")) {
				String[] pv = entry.trim().split(":"); // "package" or "package:versionCode"
				Map r = appByPackage(pv[0]);
				if (r == null || (pv.length > 1 && lng(r, "version_code") <= Long.parseLong(pv[1].trim())))
					continue;
				out.add(o("packageName", r.get("package"), "versionCode", r.get("version_code"), "id", r.get("id"), "imgUrl",
						r.get("icon"), "title", r.get("title"), "rate", String.valueOf(rate(lng(r, "id"))), "price", r.get("price"),
						"apkURL", FILES + file(r), "size", r.get("size"), "minSdk", lng(r, "min_sdk"), "fileName", r.get("package"),
						"payType", lng(r, "price") > 0 ? 1 : 3));
			}
			return out;
		}
		case "user/change-password":
			if (u == null || str(f, "newpassword").isEmpty())
				return result(-1);
			if (!u.password.equals(str(f, "oldPassword")))
				return result(-2);
			u.password = str(f, "newpassword");
			return result(1);
		case "user/charge": {
			Map plan = byId((List<Map>) cat.get("charges"), lng(f, "price_id"));
			if (u == null || plan == null)
				return result(-1);
			return newPayment("charge", u, "amount", lng(plan, "price"));
		}
		case "app/comments":
			return a == null ? new ArrayList<>() : page(comments.get(lng(a, "id")), f);
		case "app/fav": {
			List<Map> list = new ArrayList<>();
			if (u != null)
				for (long id : u.favourites)
					list.add(app(id));
			return items(page(list, f));
		}
		case "user/change-profile": {
			if (u == null)
				return result(-1);
			User email = userByName(str(f, "email").trim()), mobile = userByName(str(f, "mobile").trim());
			if ((email != null && email != u) || (mobile != null && mobile != u))
				return result(-1);
			if (!str(f, "name").isEmpty())
				u.name = str(f, "name");
			if (!str(f, "email").trim().isEmpty())
				u.email = str(f, "email").trim();
			if (!str(f, "mobile").trim().isEmpty())
				u.mobile = str(f, "mobile").trim();
			return result(1);
		}
		case "other/store-update":
			return o("version", storeVersion.get("version"), "force", storeVersion.get("force"), "link",
					FILES + "store-" + storeVersion.get("version") + ".apk", "size", storeVersion.get("size"));
		case "other/bug-track":
			bugReports.add(new LinkedHashMap<>(f));
			return result(1);
		}
		return null;
	}

	Map show(Map<String, String> f, User u) {
		Map a = app(lng(f, "app_id"));
		String url = str(f, "url");
		if (a == null && !url.isEmpty()) { // a deep link: ...?id=<package>, .../<package> or .../<id>
			int q = url.indexOf("id=");
			String last = url.replaceAll("[/?#]+$", "");
			last = last.substring(last.lastIndexOf('/') + 1);
			a = appByPackage(q >= 0 ? url.substring(q + 3).split("[&#]")[0] : last);
			if (a == null && last.matches("\\d+"))
				a = app(Long.parseLong(last));
		}
		if (a == null)
			return result(-1);
		long id = lng(a, "id");
		Map c = category(lng(a, "category"));
		Map dev = byId((List<Map>) cat.get("developers"), lng(a, "developer"));
		List<Map> images = new ArrayList<>(), permissions = new ArrayList<>(), others = new ArrayList<>(), related = new ArrayList<>();
		for (Object i : (List) a.get("images"))
			images.add(o("image", i));
		for (Object p : (List) a.get("permissions"))
			permissions.add(o("permission", p));
		for (Map r : appsWhere("developer", lng(a, "developer")))
			if (r != a)
				others.add(item(r));
		for (Map r : appsWhere("category", lng(a, "category")))
			if (r != a)
				related.add(item(r));
		int[] stars = new int[6];
		for (Map cm : comments.get(id))
			stars[(int) Math.max(1, Math.min(5, lng(cm, "rate")))]++;
		boolean paid = lng(a, "price") > 0;
		Map d = o("id", id, "package_name", a.get("package"), "category_id", c.get("id"), "category_name", c.get("name"),
				"category_icon", c.get("icon"), "category_type", c.get("type"), "developer_id", dev.get("id"), "developer_name",
				dev.get("name"), "title", a.get("title"), "icon", a.get("icon"), "size", a.get("size"), "version_name",
				a.get("version_name"), "version_code", a.get("version_code"), "dateOfUpdate", a.get("date"), "minSDK",
				str(a, "min_sdk"), "advertisement", a.containsKey("ads") ? a.get("ads") : "-1", "price", a.get("price"),
				"countOfDownloads", counts.get(id)[0], "ActiveInstall", counts.get(id)[1], "rate", rate(id), "countOfComments",
				comments.get(id).size(), "apkURL", FILES + file(a), "file_name", a.get("package"), "video", str(a, "video"),
				"images", images, "description", a.get("description"), "recentChanges", str(a, "changes"), "permissions",
				permissions, "callDeveloper", str(dev, "contact"));
		for (int s = 1; s <= 5; s++)
			d.put("countOf" + s + "StarComments", stars[s]);
		d.put("payType", a.containsKey("pay_type") ? lng(a, "pay_type") : paid ? 1 : 3); // 2: variable (sold in the app)
		d.put("isFavorite", u != null && u.favourites.contains(id) ? 1 : -1);
		d.put("isdownload", u != null && u.bought.contains(id) ? 1 : -1);
		d.put("developerOtherApps", others.isEmpty() ? "-1" : others); // "-1": none
		d.put("relatedApp", related.isEmpty() ? "-1" : related.subList(0, Math.min(8, related.size())));
		return o("result", 1, "data", d);
	}

	Map purchase(Map<String, String> f, User u, Map a) {
		if (u == null)
			return result(-1);
		if (a == null)
			return result(-2);
		long id = lng(a, "id"), price = lng(a, "price");
		if (u.bought.contains(id) || price <= 0)
			return result(-3);
		if ("credit".equals(f.get("type"))) {
			if (u.credit < price)
				return result(-4);
			u.credit -= price;
			u.bought.add(id);
			transaction(u, "buy", price);
			return result(1);
		}
		if ("online".equals(f.get("type")))
			return o("result", 1, "payment_data", newPayment("app", u, "app_id", id));
		return result(-10);
	}

	// ---- the bank stand-in and the stub-only calls ----------------------------------------

	/** The callback the bank page navigates to: result=1 only for a payment a test marked paid. */
	synchronized String callback(String ref) {
		Map p = payments.get(ref);
		boolean paid = p != null && Boolean.TRUE.equals(p.get("paid"));
		String tail = p == null ? "ref_id=" + ref
				: p.containsKey("app_id") ? "app_id=" + p.get("app_id")
						: p.containsKey("order_id") ? "order_id=" + p.get("order_id") : "ref_id=" + ref;
		return CALLBACK + "result=" + (paid ? "1" : "-1") + "&" + tail;
	}

	/** Marks a bank payment paid and does what the bank's confirmation does. */
	synchronized boolean markPaid(String ref) {
		Map p = payments.get(ref);
		if (p == null)
			return false;
		if (Boolean.TRUE.equals(p.get("paid")))
			return true;
		p.put("paid", true);
		User u = users.get(lng(p, "user_id"));
		if ("app".equals(p.get("kind")))
			u.bought.add(lng(p, "app_id"));
		else if ("charge".equals(p.get("kind"))) {
			u.credit += lng(p, "amount");
			transaction(u, "charge", lng(p, "amount"));
		} else {
			Order r = orders.get(lng(p, "order_id"));
			r.paid = true;
			r.date = System.currentTimeMillis();
		}
		return true;
	}

	synchronized Object giveCredit(long userId, long amount) {
		User u = users.get(userId);
		if (u == null)
			return result(-1);
		u.credit += amount;
		transaction(u, "charge", amount);
		return o("result", 1, "credit", u.credit);
	}

	synchronized Object state(Map<String, String> f) {
		if (f.containsKey("user_id")) {
			User u = user(f);
			if (u == null)
				return result(-1);
			return o("user_id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "credit", u.credit, "favourites",
					new ArrayList<>(u.favourites), "bought", new ArrayList<>(u.bought), "transactions", u.transactions);
		}
		if (f.containsKey("app_id")) {
			Map a = app(lng(f, "app_id"));
			if (a == null)
				return result(-1);
			long id = lng(a, "id");
			return o("app_id", id, "downloads", counts.get(id)[0], "installs", counts.get(id)[1], "rate", rate(id), "comments",
					comments.get(id), "size", a.get("size"), "file", FILES + file(a));
		}
		List<Map> ul = new ArrayList<>(), ol = new ArrayList<>();
		for (User u : users.values())
			ul.add(o("user_id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "credit", u.credit));
		for (Order r : orders.values())
			ol.add(o("order_id", r.id, "user_id", r.user, "package_name", r.pkg, "sku", r.sku, "paid", r.paid, "consumed",
					r.consumed, "token", r.token));
		return o("users", ul, "payments", new ArrayList<>(payments.values()), "orders", ol, "contacts", contacts, "removals",
				removals, "installs", new ArrayList<>(installs), "bug_reports", bugReports.size(), "enable", enable,
				"store_version", storeVersion);
	}

	/** A download file by name: a catalogue app's package, the store's own APK, or a video; null if unknown. */
	synchronized byte[] download(String name) {
		if (built.containsKey(name))
			return built.get(name);
		for (Map a : apps) {
			if (file(a).equals(name))
				return bytes(name, lng(a, "size"));
			if (str(a, "video").endsWith("/video/" + name))
				return bytes(name, 4096);
		}
		if (name.equals("store-" + storeVersion.get("version") + ".apk"))
			return bytes(name, lng(storeVersion, "size"));
		return null;
	}

	/** Whether an image path names an image of the catalogue. */
	/** A banner image of the home, the special list or an app page (drawn wide), not an icon or screenshot. */
	static boolean banner(String name) {
		List<Map> groups = new ArrayList<>((List<Map>) cat.get("home"));
		groups.addAll((List<Map>) cat.get("special"));
		for (Map a : apps)
			if (a.containsKey("ads"))
				groups.addAll((List<Map>) a.get("ads"));
		for (Map g : groups)
			if (name.equals(g.get("image")) || name.equals(g.get("img_url")))
				return true;
		return false;
	}

	static boolean knownImage(String[] p) {
		// p: image, kind, ... name
		String kind = p[1], name = p[p.length - 1];
		List<Map> groups = new ArrayList<>();
		if (kind.equals("cat-icon") && p.length == 7) {
			Map c = (Map) cat.get("categories");
			for (String t : new String[] { "game", "program" })
				for (Map m : (List<Map>) c.get(t))
					if (str(m, "icon").equals(p[4]))
						return true;
			return false;
		}
		for (Map a : apps) {
			if (kind.equals("app-icon") && str(a, "icon").equals(name)
					|| kind.equals("app") && p.length == 5 && str(a, "id").equals(p[3]) && ((List) a.get("images")).contains(name))
				return true;
			if (kind.equals("ads") && a.containsKey("ads"))
				groups.addAll((List<Map>) a.get("ads"));
		}
		if (kind.equals("app-icon"))
			groups.addAll((List<Map>) cat.get("home"));
		if (kind.equals("ads"))
			groups.addAll((List<Map>) cat.get("special"));
		for (Map g : groups)
			if (name.equals(g.get("image")) || name.equals(g.get("img_url")))
				return true;
		return false;
	}
}
