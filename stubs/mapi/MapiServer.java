/*
 * Stands in for the "mapi" web service behind api.service.example that RemoteTask posts to,
 * which can't be had: a small server that stores and returns rows.
 * Run: java -cp <classes>:<jackson-core.jar> mapi.MapiServer <port> [products.json]
 */
package mapi;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MapiServer {

	/** Product and Wiki rows are shared by all accounts; other tables' rows belong to one. */
	static final List<String> SHARED = Arrays.asList("Product", "Wiki");

	/** Request fields that are not columns of the row. */
	static final List<String> REQUEST = Arrays.asList("mapi", "action", "authId", "authPass",
			"authHash", "ver", "l", "authLatitude", "authLongitude", "stamp", "q");

	/** Columns a search looks in. */
	static final String[] SEARCHED = { "_pageid", "name", "_page", "productDesc", "productContent" };

	protected final JsonFactory json = new JsonFactory();

	/** table -> (owner + " " + _id) -> row; the owner of a shared row is "". */
	protected final Map<String, Map<String, Map<String, String>>> tables =
			new HashMap<String, Map<String, Map<String, String>>>();

	/** account id -> password. */
	protected final Map<String, String> accounts = new HashMap<String, String>();

	protected HttpServer server;

	protected int seq;

	/** Starts serving on the port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
		return (server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Stores the rows of a data file shaped like a reply: {"Product":[{...}],...}. A row of a table
	 * that is not shared belongs to the account its userOwnerId names.
	 */
	public synchronized void load(File file) throws IOException {
		JsonParser p = json.createParser(file);
		p.nextToken();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String table = p.getCurrentName();
			p.nextToken();
			while (p.nextToken() == JsonToken.START_OBJECT) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				while (p.nextToken() == JsonToken.FIELD_NAME) {
					String col = p.getCurrentName();
					p.nextToken();
					row.put(col, p.getText());
				}
				store(table, SHARED.contains(table) ? "" : value(row, "userOwnerId"), row);
			}
		}
		p.close();
	}

	/** All stored rows of a table, of every account. */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table).values())
			list.add(new LinkedHashMap<String, String>(row));
		return (list);
	}

	protected Map<String, Map<String, String>> table(String name) {
		Map<String, Map<String, String>> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new LinkedHashMap<String, Map<String, String>>());
		return (t);
	}

	protected void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; )
			body.write(buf, 0, n);
		String form = body.toString("ISO-8859-1");
		if (ex.getRequestURI().getRawQuery() != null)
			form = ex.getRequestURI().getRawQuery() + "&" + form;

		// a key may repeat: the last value counts
		Map<String, String> req = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				req.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}

		List<Map<String, String>> reply;
		synchronized (this) {
			reply = answer(req);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JsonGenerator g = json.createGenerator(out);
		g.writeStartObject();
		if (reply != null) {
			g.writeArrayFieldStart(req.get("mapi"));
			for (Map<String, String> row : reply) {
				g.writeStartObject();
				for (Map.Entry<String, String> col : row.entrySet())
					g.writeStringField(col.getKey(), col.getValue());
				g.writeEndObject();
			}
			g.writeEndArray();
		}
		g.writeEndObject();
		g.close();

		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.size());
		OutputStream os = ex.getResponseBody();
		out.writeTo(os);
		os.close();
	}

	/** The rows to answer with under the request's table, or null for none. */
	protected List<Map<String, String>> answer(Map<String, String> req) {
		String table = value(req, "mapi");
		String action = value(req, "action");
		String owner = "";

		if (!SHARED.contains(table)) {
			owner = value(req, "authId");
			String pass = accounts.get(owner);
			if (pass == null && table.equals("Account"))
				return (register());
			if (pass == null || !pass.equals(value(req, "authPass")))
				return (null);
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (action.equals("")) {
			String q = value(req, "q").toLowerCase();
			String pageId = value(req, "_pageid");
			for (Map.Entry<String, Map<String, String>> e : table(table).entrySet()) {
				Map<String, String> row = e.getValue();
				if (!e.getKey().startsWith(owner + " "))
					continue;
				if (!q.equals("")) {
					for (String col : SEARCHED) {
						if (value(row, col).toLowerCase().contains(q)) {
							list.add(new LinkedHashMap<String, String>(row));
							break;
						}
					}
				} else if (pageId.equals("") || pageId.equals(value(row, "_pageid"))) {
					list.add(new LinkedHashMap<String, String>(row));
				}
			}
			return (list);
		}

		Map<String, String> row = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : req.entrySet()) {
			if (!REQUEST.contains(e.getKey()))
				row.put(e.getKey(), e.getValue());
		}
		String key = owner + " " + value(row, "_id");

		if (action.equals("remove")) {
			if (table(table).containsKey(key))
				row = table(table).remove(key);
			row.put("_create", "-1");
			list.add(row);
			return (list);
		}

		// a new scan: its code is its page id, its code name its page
		if (value(row, "_pageid").equals(""))
			row.put("_pageid", value(row, "_id"));
		if (value(row, "_page").equals("") && !value(row, "codeName").equals(""))
			row.put("_page", value(row, "codeName"));

		// a wiki page's key is "<table>/<code>", e.g. "barcode/036000291452"
		int slash = value(row, "_id").indexOf('/');
		if (table.equals("Wiki") && value(row, "_table").equals("") && slash > 0)
			row.put("_table", value(row, "_id").substring(0, 1).toUpperCase()
					+ value(row, "_id").substring(1, slash));

		// comments and contacts post a shared key: each new one is a record of its own
		if (action.equals("create") && table(table).containsKey(key)
				&& !value(row, "_pageid").equals(value(row, "_id")))
			row.put("_id", value(row, "_id") + "/" + (++seq));

		// Mark Location and the map warning's Yes: where the user is
		String lat = value(req, "authLatitude"), lon = value(req, "authLongitude");
		if (action.equals("create") && (table.equals("Scans") || table.equals("Favorite"))
				&& !lat.equals("") && !(Double.parseDouble(lat) == -90 && Double.parseDouble(lon) == 114)) {
			row.put("scanLatitude", lat);
			row.put("scanLongitude", lon);
		}

		list.add(store(table, owner, row));
		return (list);
	}

	/** Creates an account and answers its row. */
	protected List<Map<String, String>> register() {
		String id = String.valueOf(1000 + (++seq));
		String pass = UUID.randomUUID().toString().replace("-", "");
		accounts.put(id, pass);

		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("_id", id);
		row.put("_page", "Account");
		row.put("_pageid", id);
		row.put("userPass", pass);
		row.put("scavengePoints", "0");

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(store("Account", id, row));
		return (list);
	}

	/** Merges the columns into the owner's row with that _id, stamps it and returns a copy. */
	protected Map<String, String> store(String table, String owner, Map<String, String> cols) {
		String now = String.valueOf(System.currentTimeMillis() / 1000L);
		String key = owner + " " + value(cols, "_id");

		Map<String, String> row = table(table).get(key);
		String created = (row == null) ? now : row.get("_create");
		if (row == null)
			table(table).put(key, row = new LinkedHashMap<String, String>());
		row.putAll(cols);
		row.put("_create", created);
		row.put("_modify", now);
		return (new LinkedHashMap<String, String>(row));
	}

	static String value(Map<String, String> map, String key) {
		String v = map.get(key);
		return (v == null ? "" : v);
	}

	public static void main(String[] args) throws IOException {
		MapiServer s = new MapiServer();
		if (args.length > 1)
			s.load(new File(args[1]));
		int port = s.start(Integer.parseInt(args[0]));
		System.out.println("mapi server on port " + port);
	}

}
