// Stand-in for the program's content servers (broadcaster APIs, version check, search, ad VAST,
// push registration, pictures and media files). A loopback HTTP server that the JVM reaches as
// its HTTP proxy; every answer is computed from the data files in data/.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	static final String IMG = "http://static.broadcaster.example/img/";
	static final String MEDIA = "http://media.broadcaster.example/";
	static final String WWW = "http://www.broadcaster.example/";

	private final HttpServer http;
	final Catalogue catalogue;
	final Accounts accounts;
	final Search search;
	final JsonObject app = (JsonObject) load("app.json");
	private int adRequests;

	/** One request: host, path without a trailing slash, query and form parameters, raw body. */
	static class Request {
		String host, path, body = "";
		Map<String, String> params = new HashMap<>();

		String get(String name) {
			return params.get(name);
		}

		int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	/** One answer: status, content type and bytes. */
	static class Response {
		final int status;
		final String type;
		final byte[] bytes;

		Response(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		static Response json(Object o) {
			String text = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
			return text(text, "application/json; charset=utf-8");
		}

		static Response text(String s, String type) {
			return new Response(200, type, s.getBytes(StandardCharsets.UTF_8));
		}

		static Response notFound() {
			return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private ContentServer() throws IOException {
		catalogue = new Catalogue(app);
		accounts = new Accounts(catalogue);
		search = new Search();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread, whose daemon state the dispatcher thread takes on, so the
		// server never keeps the JVM alive
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts a fresh server on a free loopback port and makes it the JVM's HTTP proxy. */
	public static ContentServer startAsProxy() {
		try {
			ContentServer server = new ContentServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			System.clearProperty("http.nonProxyHosts");
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Makes the version check name this one as the newest version. */
	public synchronized void setNewestVersion(String version) {
		app.addProperty("newestVersion", version);
	}

	/** Gamification events received, each the JSON object the program sent. */
	public synchronized List<JsonObject> getGamificationEvents() {
		return new ArrayList<>(accounts.gamification);
	}

	/** Push registrations received, each the parameters of the request. */
	public synchronized List<Map<String, String>> getPushRegistrations() {
		return new ArrayList<>(accounts.pushRegistrations);
	}

	/** Sets the advert flag the server answers from now on (data/app.json holds false). */
	public synchronized void setAdvertEnabled(boolean enabled) {
		app.addProperty("advertEnabled", enabled);
	}

	/** Makes the chart list these years from now on, whether or not it holds editions of them. */
	public synchronized void setLp3Years(int... years) {
		JsonArray list = new JsonArray();
		for (int year : years) {
			list.add(year);
		}
		catalogue.setYears(list);
	}

	/** Chart votes counted so far, track id to number of votes. */
	public synchronized Map<Integer, Integer> getLp3Votes() {
		return new HashMap<>(accounts.lp3Counts);
	}

	static JsonElement load(String name) {
		try (InputStream in = ContentServer.class.getResourceAsStream("data/" + name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = parse(exchange);
			if (request.host.startsWith("static.") || request.host.startsWith("media.")) {
				response = media(request);
			} else {
				synchronized (this) {
					response = route(request);
				}
			}
		} catch (RuntimeException e) {
			response = new Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(response.status, head ? -1 : response.bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(response.bytes);
			}
		}
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request r = new Request();
		URI uri = exchange.getRequestURI();
		r.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		r.host = r.host == null ? "" : r.host.replaceAll(":\\d+$", "").toLowerCase();
		r.path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceAll("/+$", "");
		addParams(r.params, uri.getRawQuery());
		r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			addParams(r.params, r.body);
		}
		return r;
	}

	static void addParams(Map<String, String> params, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private Response route(Request r) {
		final String mob = "mobileapi.broadcaster.example";
		final String ch = "channels.broadcaster.example";
		switch (r.host + r.path) {
		case mob + "/api/advert":
			return Response.json(obj("AdvertEnabled", app.get("advertEnabled")));
		case mob + "/api/languages":
			return Response.json(app.get("languages"));
		case mob + "/api/categories":
			return Response.json(catalogue.serviceCategories("true".equals(r.get("top"))));
		case mob + "/api/lists":
			return Response.json(catalogue.messages(r.get("type"), r.getInt("id", 0), r.getInt("page", 0)));
		case mob + "/gamificationperdevicedata.aspx":
			return Response.json(catalogue.recommended(accounts.openedArticles(r.get("devUid"))));
		case mob + "/articlehtml.aspx":
			return found(catalogue.article(r.getInt("id", 0)));
		case mob + "/api/gamification/default.aspx":
			return Response.json(accounts.gamification(r));
		case mob + "/api/lp3":
			return Response.json(catalogue.voteList());
		case mob + "/api/lp3/notowania":
			if (r.get("years") != null) {
				return Response.json(catalogue.years());
			}
			return found(r.get("year") != null ? catalogue.editions(r.getInt("year", 0)) : catalogue.edition(r.getInt("id", 0)));
		case mob + "/api/lp3/login.aspx":
			return Response.json(accounts.loginLp3(r.get("login"), r.get("password")));
		case mob + "/api/lp3/vote.aspx":
			return Response.json(accounts.voteLp3(r));
		case mob + "/login.aspx":
			if (r.get("accestoken") != null) {
				return Response.json(accounts.loginFacebook(r.get("accestoken")));
			}
			return Response.json(accounts.login(r.get("login"), r.get("password")));
		case mob + "/register.aspx":
			return Response.json(accounts.register(r));
		case mob + "/api/userplaylist/get.aspx":
			return found(accounts.favourites(r.getInt("id", -1)));
		case mob + "/api/userplaylist/myplaylist.aspx":
			return Response.json(accounts.changeFavourites(r));
		case mob + "/api/survey/getsurvey.aspx":
			return found(accounts.survey(r.getInt("surveyId", 0)));
		case mob + "/api/survey/getsurveyvotes.aspx":
			return found(accounts.surveyResults(r.getInt("surveyId", 0)));
		case "www.broadcaster.example/Portal/Surveys/Vote.aspx":
			return Response.text(accounts.voteSurvey(r.body), "text/plain; charset=utf-8");
		case "mobileapi.evderex.pl/api/vesrioncheck":
			return Response.json(versionCheck(r.get("version")));
		case ch + "/api":
			return Response.json(catalogue.stations(r));
		case ch + "/api/categories":
			return Response.json(catalogue.categories());
		case ch + "/api/playlist":
			return Response.json(catalogue.channelPlaylist(r.getInt("channel", 0), "true".equals(r.get("onAir"))));
		case ch + "/api/channel/similar.aspx":
			return Response.json(catalogue.similar(r.getInt("channel", 0)));
		case "schedule.broadcaster.example/api/schedule":
			return Response.json(catalogue.schedule(r.getInt("program", 0), r.get("SelectedDate")));
		case "api.evderex.pl/netsprint.search":
			return Response.json(search.search(r.get("type"), r.get("params")));
		case "ad.adview.pl/ad/GetReklamyMultimediaVast":
			return Response.text(vast(), "text/xml; charset=utf-8");
		case "mobileapi.radio-app.example/api/notifications/default.aspx":
			return Response.json(accounts.registerPush(r));
		default:
			if (r.host.equals("www.broadcaster.example")) {
				return page(r.path);
			}
			return Response.notFound();
		}
	}

	private static Response found(Object answer) {
		return answer == null ? Response.notFound() : Response.json(answer);
	}

	/** "OK" while the program's version is not older than the newest one, else the newest. */
	private JsonObject versionCheck(String version) {
		String newest = app.get("newestVersion").getAsString();
		String[] have = (version == null ? "0" : version).split("\\.");
		String[] want = newest.split("\\.");
		int cmp = 0;
		for (int i = 0; i < Math.max(have.length, want.length) && cmp == 0; i++) {
			cmp = Integer.compare(part(have, i), part(want, i));
		}
		return obj("version", cmp >= 0 ? "OK" : newest);
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A VAST answer for the next pre-roll advert in turn. */
	private String vast() {
		JsonArray ads = app.getAsJsonArray("preroll");
		JsonObject ad = ads.get(adRequests++ % ads.size()).getAsJsonObject();
		int id = ad.get("id").getAsInt();
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"" + id + "\"><InLine>"
				+ "<AdSystem>adview</AdSystem><AdTitle>" + ad.get("title").getAsString() + "</AdTitle><Creatives><Creative><Linear>"
				+ "<Duration>" + ad.get("duration").getAsString() + "</Duration><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"180\">" + MEDIA + "video/ad" + id + ".mp4</MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
	}

	/** The web page behind an article, person, broadcast or shop address. */
	private Response page(String path) {
		String[] title = catalogue.pageTitle(path);
		if (title == null) {
			title = search.pageTitle(WWW + path.substring(1));
		}
		if (title == null) {
			return Response.notFound();
		}
		return Response.text("<html><head><meta charset=\"utf-8\"><title>" + title[0] + "</title></head><body><h1>" + title[0]
				+ "</h1><p>" + title[1] + "</p></body></html>", "text/html; charset=utf-8");
	}

	/** Pictures, audio, video and the stream descriptions of media files. */
	private Response media(Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		if (r.path.startsWith("/img/")) {
			return new Response(200, "image/png", png(name.hashCode()));
		}
		if (r.path.startsWith("/audio/")) {
			return new Response(200, "audio/wav", wav(name.hashCode()));
		}
		if (r.path.startsWith("/video/")) {
			return new Response(200, "video/mp4", mp4());
		}
		if (r.path.startsWith("/hls/")) {
			return Response.text("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\n" + MEDIA + "audio/" + base + ".wav\n#EXT-X-ENDLIST\n",
					"application/vnd.apple.mpegurl");
		}
		if (r.path.startsWith("/streams/")) {
			synchronized (this) {
				return found(catalogue.streamData(base));
			}
		}
		return Response.notFound();
	}

	/** A 48x48 PNG of one colour chosen from the seed, mid-dark so light text stays readable. */
	static byte[] png(int seed) {
		int w = 48, row = 1 + w * 3;
		byte[] raw = new byte[w * row];
		for (int i = 0; i < raw.length; i++) {
			int c = i % row - 1;
			raw[i] = c < 0 ? 0 : (byte) (60 + ((seed >> (8 * (c % 3))) & 0x7f));
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] idat = new byte[raw.length + 64];
		idat = Arrays.copyOf(idat, deflater.deflate(idat));
		ByteBuffer b = ByteBuffer.allocate(8 + 25 + 12 + idat.length + 12);
		b.put(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(b, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(b, "IDAT", idat);
		chunk(b, "IEND", new byte[0]);
		return b.array();
	}

	private static void chunk(ByteBuffer b, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		b.putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
	}

	/** One second of a sine tone (8 kHz, 8 bit, mono) whose pitch follows the seed. */
	static byte[] wav(int seed) {
		int rate = 8000;
		double freq = 330 + Math.floorMod(seed, 8) * 55;
		ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
		for (int i = 0; i < rate; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
		}
		return b.array();
	}

	/** The smallest MP4 file: a file-type box. */
	static byte[] mp4() {
		return ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512)
				.put("isommp41".getBytes(StandardCharsets.US_ASCII)).array();
	}

	/** A JSON object of key, value pairs (strings, numbers, booleans, JSON elements or null). */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}
}
