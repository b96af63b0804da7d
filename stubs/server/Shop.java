// Part of the stand-in for the kindergarten server that can't be had: the baby shop (goods, comments,
// trolley, addresses, orders, purchases, monthly membership).
package server;

import static server.KindergartenServer.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Goods are the data file's {@code products} (types 1 listen, 2 read, 3 animation, 4 toy) and its monthly
 * {@code packages} (type 99). Per user it keeps {@code purchases}, {@code plays} (recently read, newest first),
 * {@code trolley}, {@code addresses}, {@code orders} and {@code members}. An order is paid only when the payment
 * provider says so: {@link #notifyPaid}, which only a test calls, stands for the provider's notice.
 */
public final class Shop {
	private static final int PAGE = 10;
	private static final String NONE = "未查询到相关数据！";
	private final KindergartenServer server;

	private Shop(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the shop actions to the server. */
	public static void register(KindergartenServer server) {
		Shop s = new Shop(server);
		server.add("getProductUserApp.action", s::productUser);
		server.add("getProductListApp.action", s::productList);
		server.add("getProductDetailApp.action", s::productDetail);
		server.add("commentProductApp.action", s::comments);
		server.add("addPlayNemberApp.action", s::addPlay);
		server.add("addTrolleyApp.action", s::addTrolley);
		server.add("deleteTrolleyApp.action", s::deleteTrolley);
		server.add("getReceiveListApp.action", s::addresses);
		server.add("getOrderCodeApp.action", s::orderCode);
		server.add("app/saveLoggingRechargeTAlipay.action", s::saveOrder);
		server.add("getWeixinOrderDetailApp.action", s::orderDetail);
	}

	/**
	 * The payment provider's notice that an order was paid: the goods become the buyer's, toys leave the
	 * trolley and a package extends the membership. Answers false for an unknown or already paid order.
	 */
	public static boolean notifyPaid(KindergartenServer server, String ordercode) {
		synchronized (server) {
			Shop s = new Shop(server);
			Map<String, Object> order = server.find("orders", "ordercode", ordercode);
			if (order == null || "1".equals(text(order, "paid"))) {
				return false;
			}
			order.put("paid", "1");
			String user = text(order, "userid");
			String[] ids = text(order, "messageid").split(",");
			for (String id : ids) {
				Map<String, Object> goods = s.goods(id);
				if ("99".equals(text(goods, "type"))) {
					s.extendMembership(user, Integer.parseInt(text(goods, "months")));
					continue;
				}
				if (!s.bought(user, id)) {
					Map<String, Object> p = new LinkedHashMap<>();
					p.put("userid", user);
					p.put("productid", id);
					server.list("purchases").add(p);
				}
				server.list("trolley").removeIf(t -> text(t, "userid").equals(user) && text(t, "productid").equals(id));
			}
			return true;
		}
	}

	private static String user(Map<String, String> p) {
		return p.getOrDefault("userid", "").trim();
	}

	/** The account record of a userid in any role list, or null. */
	private Map<String, Object> account(String userid) {
		for (String list : new String[] { "teachers", "parents", "deans" }) {
			Map<String, Object> a = server.find(list, "userid", userid);
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	/** A product or package by id, or null. */
	private Map<String, Object> goods(String id) {
		Map<String, Object> g = server.find("products", "id", id);
		return g != null ? g : server.find("packages", "id", id);
	}

	private boolean bought(String user, String id) {
		for (Map<String, Object> p : server.list("purchases")) {
			if (text(p, "userid").equals(user) && text(p, "productid").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> membership(String user) {
		return server.find("members", "userid", user);
	}

	private boolean member(String user) {
		Map<String, Object> m = membership(user);
		return m != null && text(m, "endtime").compareTo(day(new Date())) >= 0;
	}

	private void extendMembership(String user, int months) {
		Map<String, Object> m = membership(user);
		Calendar c = Calendar.getInstance();
		if (m == null) {
			m = new LinkedHashMap<>();
			m.put("userid", user);
			m.put("starttime", day(c.getTime()));
			server.list("members").add(m);
		} else if (member(user)) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text(m, "endtime")));
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		c.add(Calendar.MONTH, months);
		m.put("endtime", day(c.getTime()));
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** The carousel pictures, the user's points and monthly membership. */
	private Map<String, Object> productUser(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> account = account(user(p));
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		List<String> ads = new ArrayList<>();
		for (Object ad : (List<?>) server.data.getOrDefault("shopads", new ArrayList<>())) {
			ads.add(server.fileUrl(String.valueOf(ad)));
		}
		Map<String, Object> m = membership(user(p));
		Map<String, Object> reply = Endpoint.ok();
		reply.put("packageshow", ads);
		reply.put("userintegral", text(account, "integral").isEmpty() ? "0" : text(account, "integral"));
		reply.put("icon", server.fileUrl(text(account, "icon")));
		reply.put("name", text(account, "name"));
		reply.put("vip", member(user(p)) ? "1" : "0");
		reply.put("starttime", text(m, "starttime"));
		reply.put("endtime", text(m, "endtime"));
		return reply;
	}

	/** One list entry of a product or package; sum is the given count. */
	private Map<String, Object> entry(Map<String, Object> g, String user, String sum) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("messageid", text(g, "id"));
		e.put("miniature", server.fileUrl(text(g, "picture")));
		e.put("name", text(g, "name"));
		e.put("text", text(g, "text"));
		e.put("oldprice", text(g, "oldprice").isEmpty() ? text(g, "price") : text(g, "oldprice"));
		e.put("price", text(g, "price"));
		e.put("status", bought(user, text(g, "id")) ? "1" : "0");
		e.put("sum", sum);
		e.put("type", text(g, "type"));
		e.put("playnember", text(g, "playnember").isEmpty() ? "0" : text(g, "playnember"));
		return e;
	}

	/**
	 * Goods by type: 0 all goods, 1-4 products of that type, 5 bought (goodstype 1 reading, 2 toys), 6 recently
	 * read, 7 trolley, 99 packages; a name keeps those whose name holds it. Pages of 10: sizetype 1 the first, 0
	 * those after the messageid.
	 */
	private Map<String, Object> productList(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		String type = p.getOrDefault("type", "");
		String name = p.getOrDefault("name", "").trim();
		List<Map<String, Object>> all = new ArrayList<>();
		switch (type) {
		case "0":
			server.list("products").forEach(g -> all.add(entry(g, user, "1")));
			server.list("packages").forEach(g -> all.add(entry(g, user, "1")));
			break;
		case "1": case "2": case "3": case "4":
			server.list("products").stream().filter(g -> text(g, "type").equals(type)).forEach(g -> all.add(entry(g, user, "1")));
			break;
		case "5":
			String kind = p.getOrDefault("goodstype", "");
			for (Map<String, Object> b : server.list("purchases")) {
				Map<String, Object> g = server.find("products", "id", text(b, "productid"));
				boolean toy = "4".equals(text(g, "type"));
				if (text(b, "userid").equals(user) && g != null && (kind.equals("1") ? !toy : !kind.equals("2") || toy)) {
					all.add(entry(g, user, "1"));
				}
			}
			break;
		case "6":
			server.list("plays").stream().filter(r -> text(r, "userid").equals(user))
					.forEach(r -> all.add(entry(goods(text(r, "productid")), user, "1")));
			break;
		case "7":
			server.list("trolley").stream().filter(t -> text(t, "userid").equals(user))
					.forEach(t -> all.add(entry(goods(text(t, "productid")), user, text(t, "sum"))));
			break;
		case "99":
			server.list("packages").forEach(g -> all.add(entry(g, user, "1")));
			break;
		default:
			return Endpoint.fail("参数错误");
		}
		all.removeIf(e -> !text(e, "name").contains(name));
		List<Map<String, Object>> page = page(all, "messageid", p);
		if (page.isEmpty()) {
			Map<String, Object> reply = Endpoint.ok();
			reply.put("describe", NONE);
			return reply;
		}
		Map<String, Object> reply = Endpoint.ok(page);
		if (type.equals("4")) {
			List<String> ads = new ArrayList<>();
			server.list("products").stream().filter(g -> text(g, "type").equals("4"))
					.forEach(g -> ads.add(server.fileUrl(text(g, "picture"))));
			reply.put("packageshow", ads);
		}
		return reply;
	}

	/** The page of a list that sizetype and messageid ask for: the first, or the one after the entry with that id. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, String idKey, Map<String, String> p) {
		int from = 0;
		if ("0".equals(p.get("sizetype"))) {
			String cursor = p.getOrDefault("messageid", "0");
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (text(all.get(i), idKey).equals(cursor)) {
					from = i + 1;
				}
			}
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	/** A product's details; pageateuser is 1 when a monthly member gets it free, ispay 1 when it was bought. */
	private Map<String, Object> productDetail(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		Map<String, Object> g = goods(p.getOrDefault("messageid", ""));
		if (g == null) {
			return Endpoint.fail("商品不存在");
		}
		boolean toy = "4".equals(text(g, "type"));
		boolean freeForMembers = !toy && text(g, "monthprice").equals("0.00");
		Map<String, Object> reply = Endpoint.ok();
		reply.put("messageid", text(g, "id"));
		reply.put("name", text(g, "name"));
		reply.put("author", text(g, "author"));
		reply.put("images", List.of(server.fileUrl(text(g, "picture"))));
		reply.put("price", text(g, "price"));
		reply.put("oldprice", text(g, "oldprice").isEmpty() ? text(g, "price") : text(g, "oldprice"));
		reply.put("isinex", text(g, "monthprice").isEmpty() ? "0" : "1");
		reply.put("inexcontent", toy ? "包月会员价：￥" + text(g, "monthprice") : "包月会员免费");
		reply.put("size", text(g, "size"));
		reply.put("stars", text(g, "stars").isEmpty() ? "0" : text(g, "stars"));
		reply.put("text", text(g, "text"));
		reply.put("url", server.fileUrl(text(g, "url")));
		reply.put("pageateuser", freeForMembers && member(user) ? "1" : "0");
		reply.put("ispay", bought(user, text(g, "id")) ? "1" : "0");
		reply.put("content", text(g, "content"));
		return reply;
	}

	/** A product's comments, newest first, in pages of 10 after the commentid given as messageid. */
	private Map<String, Object> comments(Map<String, String> p, Map<String, String> files) {
		String productid = p.getOrDefault("productid", "");
		if (goods(productid) == null) {
			return Endpoint.fail("商品不存在");
		}
		List<Map<String, Object>> all = new ArrayList<>();
		List<Map<String, Object>> list = server.list("productcomments");
		for (int i = list.size() - 1; i >= 0; i--) {
			Map<String, Object> c = list.get(i);
			if (text(c, "productid").equals(productid)) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("commentid", text(c, "id"));
				e.put("name", text(c, "name"));
				e.put("schoolname", text(c, "schoolname"));
				e.put("text", text(c, "text"));
				e.put("date", text(c, "date"));
				e.put("icon", server.fileUrl(text(c, "icon")));
				all.add(e);
			}
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("commentsnumber", String.valueOf(all.size()));
		reply.put("comments", page(all, "commentid", p));
		return reply;
	}

	/** Counts a play or read and puts the goods first in the user's recently read. */
	private Map<String, Object> addPlay(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		String id = p.getOrDefault("messageid", "");
		Map<String, Object> g = server.find("products", "id", id);
		if (g == null) {
			return Endpoint.fail("商品不存在");
		}
		g.put("playnember", String.valueOf(Integer.parseInt(text(g, "playnember").isEmpty() ? "0" : text(g, "playnember")) + 1));
		List<Map<String, Object>> plays = server.list("plays");
		plays.removeIf(r -> text(r, "userid").equals(user) && text(r, "productid").equals(id));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("userid", user);
		r.put("productid", id);
		plays.add(0, r);
		return Endpoint.ok();
	}

	/** Puts sum (default 1) of a toy into the user's trolley. */
	private Map<String, Object> addTrolley(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		String id = p.getOrDefault("messageid", "");
		if (server.find("products", "id", id) == null) {
			return Endpoint.fail("商品不存在");
		}
		int sum = Integer.parseInt(p.getOrDefault("sum", "1"));
		Map<String, Object> t = null;
		for (Map<String, Object> r : server.list("trolley")) {
			if (text(r, "userid").equals(user) && text(r, "productid").equals(id)) {
				t = r;
			}
		}
		if (t == null) {
			t = new LinkedHashMap<>();
			t.put("userid", user);
			t.put("productid", id);
			t.put("sum", "0");
			server.list("trolley").add(t);
		}
		t.put("sum", String.valueOf(Integer.parseInt(text(t, "sum")) + sum));
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "已加入购物车");
		return reply;
	}

	private Map<String, Object> deleteTrolley(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		String id = p.getOrDefault("messageid", "");
		if (!server.list("trolley").removeIf(t -> text(t, "userid").equals(user) && text(t, "productid").equals(id))) {
			return Endpoint.fail("购物车中没有该商品");
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "删除成功");
		return reply;
	}

	/** The user's delivery addresses (saved with toy orders). */
	private Map<String, Object> addresses(Map<String, String> p, Map<String, String> files) {
		List<Map<String, Object>> info = new ArrayList<>();
		for (Map<String, Object> a : server.list("addresses")) {
			if (text(a, "userid").equals(user(p))) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("messageid", text(a, "id"));
				e.put("name", text(a, "name"));
				e.put("tel", text(a, "tel"));
				e.put("address", text(a, "address"));
				e.put("postalcode", text(a, "postalcode"));
				info.add(e);
			}
		}
		return Endpoint.ok(info);
	}

	private Map<String, Object> orderCode(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> reply = Endpoint.ok();
		reply.put("ordercode", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + server.newId());
		return reply;
	}

	/**
	 * Saves an unpaid order of the goods (messageid, comma-separated); a toy order's new delivery address is kept
	 * in the user's addresses.
	 */
	private Map<String, Object> saveOrder(Map<String, String> p, Map<String, String> files) {
		String user = user(p);
		boolean toy = false;
		for (String id : p.getOrDefault("messageid", "").split(",")) {
			Map<String, Object> g = goods(id);
			if (g == null) {
				return Endpoint.fail("商品不存在");
			}
			toy |= "4".equals(text(g, "type"));
		}
		if (toy && p.getOrDefault("receivingid", "").isEmpty()) {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", server.newId());
			a.put("userid", user);
			a.put("name", p.getOrDefault("name", "").trim());
			a.put("tel", p.getOrDefault("tel", "").trim());
			a.put("address", p.getOrDefault("address", "").trim());
			a.put("postalcode", p.getOrDefault("postalcode", ""));
			server.list("addresses").add(a);
		}
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("ordercode", p.getOrDefault("out_trade_no", ""));
		order.put("userid", user);
		order.put("messageid", p.getOrDefault("messageid", ""));
		order.put("paid", "0");
		server.list("orders").add(order);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "订单已保存");
		return reply;
	}

	/** Whether the user's order was paid (the provider's answer to the server). */
	private Map<String, Object> orderDetail(Map<String, String> p, Map<String, String> files) {
		Map<String, Object> order = server.find("orders", "ordercode", p.getOrDefault("ordercode", ""));
		if (order == null || !text(order, "userid").equals(user(p))) {
			return Endpoint.fail("订单不存在");
		}
		if (!"1".equals(text(order, "paid"))) {
			return Endpoint.fail("订单未支付");
		}
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "支付成功");
		return reply;
	}
}
