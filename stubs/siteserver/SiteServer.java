package siteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the site's API server, which can't be had here: a small HTTP server on 127.0.0.1
 * that holds its items in memory, read at start from data.json beside it, answers the app's
 * api.php requests and serves the pictures under /pic/.
 */
public class SiteServer implements HttpHandler {
	private static final String DIR = "stubs/siteserver/";
	private final HttpServer server;
	private final String address;
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Set<String> loves = new HashSet<String>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final JSONObject articles;
	private final JSONObject questions;
	private int nextId = 100;

	public SiteServer() throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), "UTF-8"));
		JSONArray list = data.getJSONArray("items");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			for (String key : new String[] { "pic_url", "user_pic" }) {
				if (!item.isNull(key)) {
					pictures.put(item.getString(key), Files.readAllBytes(Paths.get(DIR + item.getString(key))));
					item.put(key, address + "/pic/" + item.getString(key));
				}
			}
			items.add(item);
		}
		articles = data.getJSONObject("articles");
		questions = data.getJSONObject("questions");
		server.createContext("/", this);
		server.start();
	}

	public String getAddress() {
		return address;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/pic/")) {
			body = pictures.get(path.substring(5));
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} else {
			Map<String, String> args = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int i = pair.indexOf('=');
				args.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
			String answer;
			try {
				answer = answer(args.get("m") + "/" + args.get("a"), args, exchange.getRequestBody().readAllBytes());
			} catch (JSONException e) {
				answer = refuse(e.getMessage());
			} catch (RuntimeException e) {
				answer = refuse("参数错误");
			}
			body = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String api, Map<String, String> args, byte[] upload) throws JSONException {
		String uid = args.get("uid");
		JSONObject item = find(args.get("msgid"));
		JSONObject question = questions.optJSONObject(String.valueOf(args.get("qid")));
		if (api.equals("shaiwu/hotlist_details")) {
			String type = args.get("type");
			return page(sorted(items, "mostforward".equals(type) ? "share_count"
					: "hotvote".equals(type) ? "fav_count" : "time"), args);
		} else if (api.equals("shaiwu/mylist")) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject each : items) {
				if (each.getString("uid").equals(uid)) {
					mine.add(each);
				}
			}
			return page(sorted(mine, "time"), args);
		} else if (api.equals("shaiwu/love")) {
			if (item == null) {
				return refuse("晒物不存在");
			} else if (!loves.add(item.getString("msgid") + "/" + uid)) {
				return refuse("你已经喜欢过了");
			}
			item.put("fav_count", item.getInt("fav_count") + 1);
			return ok(item.getInt("fav_count"), "喜欢成功");
		} else if (api.equals("shaiwu/delete")) {
			if (item == null || !item.getString("uid").equals(uid)) {
				return refuse("只能删除自己的晒物");
			}
			items.remove(item);
			return ok(null, "删除成功");
		} else if (api.equals("shaiwu/upload")) {
			String msgid = String.valueOf(nextId++);
			pictures.put(msgid + ".jpg", upload);
			JSONObject added = new JSONObject().put("msgid", msgid).put("uid", uid).put("time", now())
					.put("pic_url", address + "/pic/" + msgid + ".jpg").put("fav_count", 0)
					.put("share_count", 0).put("taobao_price", "").put("taobao_url", "")
					.put("source_url", "").put("description", "手机晒物").put("user_pic", JSONObject.NULL);
			items.add(added);
			return ok(added, "上传成功");
		} else if (api.equals("article/view")) {
			JSONObject article = articles.optJSONObject(String.valueOf(args.get("art_id")));
			return article == null ? refuse("文章不存在") : ok(article, "");
		} else if (api.equals("wenda/answerlist")) {
			return question == null ? refuse("问题不存在") : ok(question, "");
		} else if (api.equals("wenda/answer")) {
			if (question == null) {
				return refuse("问题不存在");
			} else if (args.get("answer").trim().isEmpty()) {
				return refuse("回答不能为空");
			}
			String nick = "游客";
			for (Map.Entry<String, String> user : users.entrySet()) {
				if (user.getValue().equals(uid)) {
					nick = user.getKey();
				}
			}
			question.getJSONArray("answers").put(new JSONObject().put("answer_nick", nick)
					.put("answer", args.get("answer")).put("referer", "手机").put("answer_time", now()));
			return ok(null, "回答成功");
		} else if (api.equals("user/login")) {
			String name = args.get("name");
			if (name.trim().isEmpty()) {
				return refuse("用户名不能为空");
			}
			if (!users.containsKey(name)) {
				users.put(name, String.valueOf(nextId++));
			}
			return ok(new JSONObject().put("uid", users.get(name)), "登录成功");
		}
		return refuse("未知接口");
	}

	private JSONObject find(String msgid) throws JSONException {
		for (JSONObject each : items) {
			if (each.getString("msgid").equals(msgid)) {
				return each;
			}
		}
		return null;
	}

	/** The items most first by key; newest first for "time". A stable sort keeps ties in order. */
	private static List<JSONObject> sorted(List<JSONObject> list, final String key) {
		List<JSONObject> copy = new ArrayList<JSONObject>(list);
		Collections.sort(copy, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return key.equals("time") ? b.optString(key).compareTo(a.optString(key))
						: b.optInt(key) - a.optInt(key);
			}
		});
		return copy;
	}

	private static String page(List<JSONObject> list, Map<String, String> args) throws JSONException {
		int count = Integer.parseInt(args.get("count"));
		int from = Math.min((Integer.parseInt(args.get("page")) - 1) * count, list.size());
		return ok(new JSONObject().put("result", new JSONArray(list.subList(from,
				Math.min(from + count, list.size())))), "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String ok(Object value, String msg) throws JSONException {
		return new JSONObject().put("status", 1).put("msg", msg).put("value", value).toString();
	}

	private static String refuse(String msg) {
		return "{\"status\":0,\"msg\":" + JSONObject.quote(msg) + "}";
	}
}
