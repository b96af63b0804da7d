// Part of the stand-in for the kindergarten server that can't be had: the account actions UserService calls.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login, identity query, password reset and change. Accounts live in the data file's lists by role:
 * {@code parents} ("1"), {@code teachers} ("2") and {@code deans} ("3"); the request's {@code roletype}
 * picks the list (all of them when it is blank).
 */
public final class Accounts {
	private static final String[][] ROLES = { { "1", "parents" }, { "2", "teachers" }, { "3", "deans" } };

	private final KindergartenServer server;

	/** An account record and its role code. */
	private record Account(Map<String, Object> record, String role) {
	}

	private Accounts(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the account actions to the server. */
	public static void register(KindergartenServer server) {
		Accounts a = new Accounts(server);
		server.add("loginUserApp.action", a::login);
		server.add("loginqueryObjectApp.action", a::loginQuery);
		server.add("resetPasswordApp.action", a::resetPassword);
		server.add("savePasswordApp.action", a::savePassword);
	}

	/** Checks the account and password and answers the user and address book. */
	private Map<String, Object> login(Map<String, String> p, Map<String, String> files) {
		String pwd = p.getOrDefault("pwd", "");
		if (userid(p).isEmpty() || pwd.isEmpty()) {
			return Endpoint.fail("用户名或密码不能为空");
		}
		Account account = find(p);
		if (account == null || !text(account.record(), "password").equals(pwd)) {
			return Endpoint.fail("用户名或密码错误");
		}
		List<Map<String, Object>> identities = identities(account);
		String businessid = p.getOrDefault("businessid", "");
		if (!businessid.isEmpty() && !businessid.equals(text(server.school(), "businessid"))) {
			return Endpoint.fail("该账号不属于所选学校");
		}
		Map<String, Object> first = identities.isEmpty() ? new LinkedHashMap<>() : identities.get(0);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "登录成功");
		reply.put("mobile", userid(p));
		reply.put("icon", server.fileUrl(text(account.record(), "icon")));
		reply.put("name", text(account.record(), "name"));
		reply.put("schoolname", text(server.school(), "name"));
		reply.put("gradename", text(first, "gradename"));
		reply.put("classname", text(first, "classname"));
		reply.put("khusertel", text(server.school(), "tel"));
		reply.put("roletype", account.role());
		reply.put("className", text(first, "classname"));
		reply.put("addressbook", addressBook(account));
		return reply;
	}

	/** The schools, classes and children an account logs in as, after checking its password. */
	private Map<String, Object> loginQuery(Map<String, String> p, Map<String, String> files) {
		Account account = find(p);
		if (account == null || !text(account.record(), "password").equals(p.getOrDefault("pwd", ""))) {
			return Endpoint.fail("用户名或密码错误");
		}
		List<Map<String, Object>> identities = identities(account);
		if (identities.isEmpty()) {
			return Endpoint.fail("该账号没有关联的学校");
		}
		return Endpoint.ok(identities);
	}

	/** Resets the password to the last six digits of the phone, when the name matches the account. */
	private Map<String, Object> resetPassword(Map<String, String> p, Map<String, String> files) {
		Account account = find(p);
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		String name = p.getOrDefault("studentname", "").trim();
		if (name.isEmpty()) {
			return Endpoint.fail("请输入姓名");
		}
		boolean matches = "1".equals(account.role())
				? children(account.record()).stream().anyMatch(s -> text(s, "name").equals(name))
				: text(account.record(), "name").equals(name);
		if (!matches) {
			return Endpoint.fail("姓名与账号不符");
		}
		String phone = userid(p);
		String pwd = phone.length() > 6 ? phone.substring(phone.length() - 6) : phone;
		account.record().put("password", pwd);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "密码已重置为手机号后六位：" + pwd + "，请登录后修改密码");
		return reply;
	}

	/** Changes the password when the old one matches. */
	private Map<String, Object> savePassword(Map<String, String> p, Map<String, String> files) {
		Account account = find(p);
		if (account == null) {
			return Endpoint.fail("该账号不存在");
		}
		if (!text(account.record(), "password").equals(p.getOrDefault("oldpwd", ""))) {
			return Endpoint.fail("原密码错误");
		}
		String newpwd = p.getOrDefault("newpwd", "");
		if (newpwd.isEmpty()) {
			return Endpoint.fail("新密码不能为空");
		}
		account.record().put("password", newpwd);
		Map<String, Object> reply = Endpoint.ok();
		reply.put("describe", "密码修改成功");
		return reply;
	}

	private static String userid(Map<String, String> p) {
		return p.getOrDefault("userid", "").trim();
	}

	/** The account of the request's userid in the list of its roletype, or in any list when that is blank. */
	private Account find(Map<String, String> p) {
		String userid = userid(p);
		String role = p.getOrDefault("roletype", "");
		if (userid.isEmpty()) {
			return null;
		}
		for (String[] r : ROLES) {
			if (role.isEmpty() || role.equals(r[0])) {
				Map<String, Object> record = server.find(r[1], "userid", userid);
				if (record != null) {
					return new Account(record, r[0]);
				}
			}
		}
		return null;
	}

	/** One entry per child for a parent, else one for the account's class (if any). */
	private List<Map<String, Object>> identities(Account account) {
		List<Map<String, Object>> out = new ArrayList<>();
		if ("1".equals(account.role())) {
			for (Map<String, Object> child : children(account.record())) {
				out.add(identity(text(child, "class"), text(child, "name")));
			}
		} else {
			out.add(identity(text(account.record(), "class"), ""));
		}
		return out;
	}

	private Map<String, Object> identity(String classId, String studentname) {
		Map<String, Object> c = server.find("classes", "id", classId);
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("businessid", text(server.school(), "businessid"));
		entry.put("classname", text(c, "name"));
		entry.put("gradename", text(c, "grade"));
		entry.put("schoolname", text(server.school(), "name"));
		entry.put("studentname", studentname);
		return entry;
	}

	private List<Map<String, Object>> children(Map<String, Object> parent) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : server.list("students")) {
			if (text(s, "parentphone").equals(text(parent, "userid"))) {
				out.add(s);
			}
		}
		return out;
	}

	/** Teachers and deans of the school but the user; for staff also every parent, for a parent not. */
	private List<Map<String, Object>> addressBook(Account account) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String[] r : ROLES) {
			if ("1".equals(r[0]) && "1".equals(account.role())) {
				continue;
			}
			for (Map<String, Object> person : server.list(r[1])) {
				if (person == account.record()) {
					continue;
				}
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("mobile", text(person, "userid"));
				entry.put("head", server.fileUrl(text(person, "icon")));
				entry.put("name", text(person, "name"));
				out.add(entry);
			}
		}
		return out;
	}
}
