// Stand-in for the site search service (netsprint.search): filters, scores, sorts and pages the
// documents of data/search.json and suggests a spelling when a query matches nothing.
package standin.server;

import static standin.server.ContentServer.IMG;
import static standin.server.ContentServer.MEDIA;
import static standin.server.ContentServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Answers a search from the documents in search.json: the query string is split on "&" and each
 * pair's first "=", documents are filtered by tab, type, file kind and creation-date range, and
 * the lowercased query words must each begin some word of the title, lead, text or tags. Each
 * matching word adds 3, 2 or 1 to the score. An empty query keeps every filtered document with
 * score 0. When no document matches, words that begin nothing are swapped for a vocabulary word
 * within 1 edit (4 letters or fewer) or 2 edits, and the new query is offered if it matches
 * something. Results are sorted by score, then by date (or by date alone), descending unless
 * sort_order is asc. They are paged by offset and limit, which default to 0 and 20, and the facet
 * counts cover every match, not only the page.
 */
class Search {

	private static final Locale PL = new Locale("pl");
	private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The program's Gson date format. */
	private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-dd-MM HH:mm:ss");
	private static final String AUDIO = "Plik d\u017awi\u0119kowy", VIDEO = "MP4 wideo";

	private final JsonArray docs = (JsonArray) ContentServer.load("search.json");

	/** tab: Radio or Sklep; params: the query string the program builds (its values unencoded). */
	JsonObject search(String tab, String params) {
		long started = System.nanoTime();
		Map<String, String> p = new HashMap<>();
		for (String pair : (params == null ? "" : params).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		List<JsonObject> pool = new ArrayList<>();
		for (JsonElement e : docs) {
			JsonObject d = e.getAsJsonObject();
			LocalDate created = LocalDateTime.parse(d.get("created").getAsString(), STORED).toLocalDate();
			if ((tab == null || tab.equals(d.get("tab").getAsString()))
					&& (p.get("type") == null || p.get("type").equals(d.get("type").getAsString()))
					&& (p.get("file_type") == null || fileTypes(d).contains(p.get("file_type")))
					&& (p.get("date_from") == null || !created.isBefore(LocalDate.parse(p.get("date_from"))))
					&& (p.get("date_to") == null || !created.isAfter(LocalDate.parse(p.get("date_to"))))) {
				pool.add(d);
			}
		}
		String query = p.getOrDefault("query", "").trim();
		List<String> tokens = words(query);
		Map<JsonObject, Integer> hits = match(pool, tokens);
		JsonObject misspelling = null;
		if (hits.isEmpty() && !tokens.isEmpty()) {
			List<String> fixed = correct(pool, tokens);
			int count = match(pool, fixed).size();
			if (!fixed.equals(tokens) && count > 0) {
				misspelling = obj("answer", String.join(" ", fixed), "count", String.valueOf(count));
			}
		}
		List<JsonObject> found = new ArrayList<>(hits.keySet());
		Comparator<JsonObject> byDate = Comparator.comparing(d -> d.get("created").getAsString());
		Comparator<JsonObject> order = "date".equals(p.get("sort_by")) ? byDate
				: Comparator.<JsonObject>comparingInt(hits::get).thenComparing(byDate);
		found.sort("asc".equals(p.get("sort_order")) ? order : order.reversed());

		int offset = parse(p.get("offset"), 0), limit = parse(p.get("limit"), 20);
		JsonArray results = new JsonArray();
		for (int i = Math.max(0, offset); i < Math.min(found.size(), offset + limit); i++) {
			results.add(item(found.get(i), hits.get(found.get(i))));
		}
		JsonObject countings = new JsonObject();
		countings.add("ns_category", count(found, d -> List.of(d.getAsJsonArray("ns_category_path").get(0).getAsString())));
		countings.add("file_type", count(found, Search::fileTypes));
		countings.add("ns_source", count(found, d -> List.of(d.get("ns_source").getAsString())));
		countings.add("type", count(found, d -> List.of(d.get("type").getAsString())));
		JsonObject context = obj("encoding", "UTF-8", "query", query, "response-time", (System.nanoTime() - started) / 1e9,
				"total-results", found.size());
		return obj("response", obj("context", context, "countings", countings, "misspelling", misspelling, "results", results));
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String w : text.toLowerCase(PL).split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}

	/** Title words count 3, lead 2, text and tags 1; a token matches words it begins. */
	private static Map<JsonObject, Integer> match(List<JsonObject> pool, List<String> tokens) {
		Map<JsonObject, Integer> hits = new LinkedHashMap<>();
		for (JsonObject d : pool) {
			int total = 0;
			boolean all = true;
			for (String t : tokens) {
				int score = 3 * hits(d.get("title").getAsString(), t) + 2 * hits(lead(d), t)
						+ hits(d.get("text").getAsString(), t) + hits(d.get("tag").toString(), t);
				all &= score > 0;
				total += score;
			}
			if (all) {
				hits.put(d, total);
			}
		}
		return hits;
	}

	/** A document may have no lead (null). */
	private static String lead(JsonObject d) {
		return d.get("lead").isJsonNull() ? "" : d.get("lead").getAsString();
	}

	private static int hits(String text, String token) {
		int n = 0;
		for (String w : words(text)) {
			n += w.startsWith(token) ? 1 : 0;
		}
		return n;
	}

	/** Each token that begins no word is replaced by the nearest word (1 edit for short, 2 for long). */
	private static List<String> correct(List<JsonObject> pool, List<String> tokens) {
		TreeSet<String> vocabulary = new TreeSet<>();
		for (JsonObject d : pool) {
			vocabulary.addAll(words(d.get("title").getAsString() + " " + lead(d) + " "
					+ d.get("text").getAsString() + " " + d.get("tag").toString()));
		}
		List<String> fixed = new ArrayList<>();
		for (String t : tokens) {
			String best = t;
			int bestDistance = t.length() <= 4 ? 2 : 3;
			if (vocabulary.ceiling(t) == null || !vocabulary.ceiling(t).startsWith(t)) {
				for (String w : vocabulary) {
					int distance = distance(t, w);
					if (distance < bestDistance) {
						best = w;
						bestDistance = distance;
					}
				}
			}
			fixed.add(best);
		}
		return fixed;
	}

	private static int distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int up = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = up;
			}
		}
		return row[b.length()];
	}

	private static List<String> fileTypes(JsonObject d) {
		List<String> types = new ArrayList<>();
		for (JsonElement f : d.getAsJsonArray("files")) {
			types.add(f.getAsJsonObject().get("kind").getAsString().equals("audio") ? AUDIO : VIDEO);
		}
		return types;
	}

	private static JsonArray count(List<JsonObject> found, java.util.function.Function<JsonObject, List<String>> facet) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject d : found) {
			for (String name : new TreeSet<>(facet.apply(d))) {
				counts.merge(name, 1, Integer::sum);
			}
		}
		JsonArray a = new JsonArray();
		counts.forEach((name, n) -> a.add(obj("name", name, "count", n)));
		return a;
	}

	private static JsonObject item(JsonObject d, int relevancy) {
		String created = LocalDateTime.parse(d.get("created").getAsString(), STORED).format(SENT);
		JsonArray files = new JsonArray();
		String audioUrl = null, videoUrl = null;
		int length = 0;
		for (JsonElement fe : d.getAsJsonArray("files")) {
			JsonObject f = fe.getAsJsonObject();
			boolean audio = f.get("kind").getAsString().equals("audio");
			String name = "file" + f.get("id").getAsString() + (audio ? ".wav" : ".mp4");
			String path = MEDIA + (audio ? "audio/" : "video/") + name;
			audioUrl = audio && audioUrl == null ? path : audioUrl;
			videoUrl = !audio && videoUrl == null ? path : videoUrl;
			length += parse(f.get("audiolength").getAsString(), 0);
			files.add(obj("audiolength", f.get("audiolength"), "description", f.get("description"), "id", f.get("id"),
					"name", name, "path", path, "type", audio ? AUDIO : VIDEO));
		}
		return obj("doc_id", d.get("doc_id"), "section_id", d.get("section").getAsString().toLowerCase(PL), "section", d.get("section"),
				"ns_push_date", created, "created", created, "ns_source", d.get("ns_source"), "tag", d.get("tag"),
				"totalaudiolength", String.valueOf(length), "title", d.get("title"), "lead", d.get("lead"), "text", d.get("text"),
				"type", d.get("type"), "AudioUrl", audioUrl, "VideoUrl", videoUrl, "ns_category_path", d.get("ns_category_path"),
				"doc_url", d.get("doc_url"), "files", files, "relevancy", String.valueOf(relevancy), "updated", d.get("created"),
				"thumbnail_url", IMG + "doc" + d.get("doc_id").getAsString() + ".png");
	}

	/** Title and lead of the document at this address, or null. */
	String[] pageTitle(String url) {
		for (JsonElement e : docs) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("doc_url").getAsString().equals(url)) {
				return new String[] { d.get("title").getAsString(), lead(d) };
			}
		}
		return null;
	}
}
