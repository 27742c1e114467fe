// Stand-in content for the broadcaster servers: stations, news lists, articles, schedules, chart
// editions and stream descriptions, computed from data/stations.json, news.json, schedule.json
// and lp3.json.
package standin.server;

import static standin.server.ContentServer.IMG;
import static standin.server.ContentServer.MEDIA;
import static standin.server.ContentServer.WWW;
import static standin.server.ContentServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

class Catalogue {

	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final JsonObject app;
	private final JsonObject stationData = (JsonObject) ContentServer.load("stations.json");
	private final JsonObject news = (JsonObject) ContentServer.load("news.json");
	private final JsonArray broadcasts = ((JsonObject) ContentServer.load("schedule.json")).getAsJsonArray("broadcasts");
	private final JsonObject lp3 = (JsonObject) ContentServer.load("lp3.json");
	private final int pageSize = news.get("pageSize").getAsInt();

	Catalogue(JsonObject app) {
		this.app = app;
	}

	// ---- stations (channels server)

	private JsonObject station(int id) {
		return find(stationData.getAsJsonArray("stations"), "id", id);
	}

	/** Stations of a type (programy), a category (muzyka, slowo), a subcategory or one channel. */
	JsonObject stations(ContentServer.Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement e : stationData.getAsJsonArray("stations")) {
			JsonObject s = e.getAsJsonObject();
			String category = s.get("category").getAsString();
			if ((r.get("type") == null || r.get("type").equalsIgnoreCase(category))
					&& (r.get("category") == null || r.get("category").equalsIgnoreCase(category))
					&& (r.get("subcategory") == null || s.getAsJsonArray("subcategories").contains(new JsonPrimitive(r.getInt("subcategory", -1))))
					&& (r.get("channel") == null || s.get("id").getAsInt() == r.getInt("channel", -1))) {
				list.add(program(s));
			}
		}
		return obj("channel", list);
	}

	JsonObject similar(int channel) {
		JsonArray list = new JsonArray();
		JsonObject s = station(channel);
		if (s != null) {
			for (JsonElement id : s.getAsJsonArray("similar")) {
				list.add(program(station(id.getAsInt())));
			}
		}
		return obj("channel", list);
	}

	private JsonObject program(JsonObject s) {
		int id = s.get("id").getAsInt();
		boolean video = s.has("isVideoChannel") && s.get("isVideoChannel").getAsBoolean();
		String audio = MEDIA + "audio/live" + id + ".wav";
		String mobile = video ? MEDIA + "video/live" + id + ".mp4" : MEDIA + "hls/live" + id + ".m3u8";
		JsonArray streams = new JsonArray();
		streams.add(obj("name", "iPhone", "link", mobile));
		streams.add(obj("name", "RTSP", "link", video ? mobile : audio));
		streams.add(obj("name", "MP3", "link", audio));
		return obj("id", id, "streaming_channel", "live" + id, "category", s.get("category"), "description", s.get("description"),
				"streaming_uri", audio, "AlternateStationsStreams", streams, "image", IMG + "station" + id + ".png",
				"rating", s.get("rating"), "link", WWW + "kanal/" + id, "title", s.get("title"), "languageId", s.get("languageId"),
				"gsid", s.get("gsid"), "programId", s.get("programId"), "isVideoChannel", video);
	}

	JsonObject categories() {
		return obj("category", stationData.getAsJsonArray("categories"));
	}

	/** What a channel plays: its playlist rotates all day; onAir gives only the current item. */
	JsonObject channelPlaylist(int channel, boolean onAir) {
		JsonObject s = station(channel);
		if (s == null) {
			return null;
		}
		JsonArray tracks = stationData.getAsJsonArray("tracks");
		JsonArray order = s.getAsJsonArray("playlist");
		JsonArray playlist = new JsonArray();
		if (order.size() > 0) {
			int[] durations = new int[order.size()];
			int cycle = 0;
			for (int i = 0; i < durations.length; i++) {
				durations[i] = tracks.get(order.get(i).getAsInt()).getAsJsonObject().get("duration").getAsInt();
				cycle += durations[i];
			}
			int secs = LocalTime.now().toSecondOfDay(), pos = secs % cycle, current = 0;
			while (pos >= durations[current]) {
				pos -= durations[current++];
			}
			int played = secs / cycle * order.size() + current;
			for (int n = onAir ? played : played - 4; n <= (onAir ? played : played + 2); n++) {
				int index = order.get(Math.floorMod(n, order.size())).getAsInt();
				JsonObject t = tracks.get(index).getAsJsonObject();
				playlist.add(obj("title", t.get("title"), "lyricist", t.get("lyricist"), "image", IMG + "track" + index + ".png",
						"album", t.get("album"), "description", t.get("description"), "vocalist", t.get("vocalist"),
						"programmeId", s.get("programId"), "duration", t.get("duration"), "status", n == played ? 1 : 0));
			}
		}
		return obj("channel", obj("id", channel, "image", IMG + "station" + channel + ".png", "title", s.get("title")), "playlist", playlist);
	}

	// ---- news (mobile server)

	JsonObject serviceCategories(boolean top) {
		JsonArray list = new JsonArray();
		for (JsonElement e : news.getAsJsonArray("services")) {
			JsonObject c = e.getAsJsonObject();
			if (!top || c.has("top") && c.get("top").getAsBoolean()) {
				list.add(obj("categoryId", c.get("categoryId"), "categoryTitle", c.get("categoryTitle"),
						"pictureUrl", IMG + "service" + c.get("categoryId").getAsInt() + ".png"));
			}
		}
		return obj("categories", list);
	}

	/** A page of the messages of a category, programme or broadcast; page -1 gives the description. */
	JsonObject messages(String type, int id, int page) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : news.getAsJsonArray("messages")) {
			if (e.getAsJsonObject().getAsJsonArray("lists").contains(new JsonPrimitive(type + "/" + id))) {
				all.add(e.getAsJsonObject());
			}
		}
		JsonObject info = typeInfo(type, id);
		JsonArray messages = new JsonArray();
		if (info != null) {
			info.addProperty("messageCount", all.size());
			for (int i = page * pageSize; page >= 0 && i < Math.min(all.size(), (page + 1) * pageSize); i++) {
				messages.add(message(all.get(i)));
			}
		}
		return obj("typeInfo", info, "messages", messages, "promotionMessages", null);
	}

	private JsonObject typeInfo(String type, int id) {
		JsonObject o = obj("id", String.valueOf(id), "url", WWW + type + "/" + id);
		if ("kategoria".equals(type)) {
			JsonObject c = find(news.getAsJsonArray("services"), "categoryId", id);
			if (c == null) {
				return null;
			}
			o.addProperty("categoryId", id);
			o.add("category", c.get("categoryTitle"));
		} else if ("program".equals(type)) {
			JsonObject s = find(stationData.getAsJsonArray("stations"), "programId", id);
			if (s == null || id == 0) {
				return null;
			}
			o.add("desc", s.get("description"));
			o.addProperty("objectId", s.has("surveyId") ? s.get("surveyId").getAsInt() : 0);
			o.add("category", s.get("title"));
			o.add("program", s.get("title"));
			o.add("mail", s.get("mail"));
			o.add("sms", s.get("sms"));
		} else if ("audycja".equals(type)) {
			JsonObject b = find(broadcasts, "id", id);
			if (b == null) {
				return null;
			}
			o.add("desc", b.get("desc"));
			o.add("category", b.get("title"));
			o.add("program", find(stationData.getAsJsonArray("stations"), "programId", b.get("programme").getAsInt()).get("title"));
		} else {
			return null;
		}
		return o;
	}

	/** A message with its picture, audio and video taken from the article it leads to. */
	private JsonObject message(JsonObject m) {
		int articleId = m.get("articleId").getAsInt();
		JsonObject a = find(news.getAsJsonArray("articles"), "Id", articleId);
		JsonObject picture = file(a, 1), audio = file(a, 2), video = file(a, 7);
		return obj("title", m.get("title"), "description", m.get("description"),
				"pictureUrl", picture == null ? null : filePath(picture),
				"widePictureUrl", picture == null ? null : IMG + "file" + picture.get("id").getAsInt() + "w.png",
				"sourcePictureUrl", picture == null ? null : filePath(picture),
				"audioUrl", audio == null ? null : filePath(audio),
				"audioStreamUrl", audio == null ? null : MEDIA + "streams/" + audio.get("id").getAsInt(),
				"videoUrl", video == null ? null : filePath(video),
				"videoStreamUrl", video == null ? null : MEDIA + "streams/" + video.get("id").getAsInt(),
				"articleId", articleId, "articleUrl", WWW + "artykul/" + articleId,
				"audioId", audio == null ? 0 : audio.get("id").getAsInt(), "audioLength", audio == null ? 0 : audio.get("length").getAsInt());
	}

	/** Messages of articles the device has not opened, those in lists it read from first. */
	JsonObject recommended(Set<Integer> opened) {
		Set<JsonElement> liked = new HashSet<>();
		List<JsonObject> near = new ArrayList<>(), rest = new ArrayList<>();
		JsonArray all = news.getAsJsonArray("messages");
		for (JsonElement e : all) {
			if (opened.contains(e.getAsJsonObject().get("articleId").getAsInt())) {
				e.getAsJsonObject().getAsJsonArray("lists").forEach(liked::add);
			}
		}
		for (JsonElement e : all) {
			JsonObject m = e.getAsJsonObject();
			if (!opened.contains(m.get("articleId").getAsInt())) {
				boolean isNear = false;
				for (JsonElement l : m.getAsJsonArray("lists")) {
					isNear |= liked.contains(l);
				}
				(isNear ? near : rest).add(m);
			}
		}
		near.addAll(rest);
		JsonArray messages = new JsonArray();
		for (int i = 0; i < Math.min(pageSize, near.size()); i++) {
			messages.add(message(near.get(i)));
		}
		return obj("typeInfo", obj("category", "Polecane", "messageCount", messages.size()), "messages", messages, "promotionMessages", null);
	}

	/** An article with its attachments and its related articles. */
	JsonObject article(int id) {
		JsonObject a = find(news.getAsJsonArray("articles"), "Id", id);
		if (a == null) {
			return null;
		}
		JsonArray files = new JsonArray();
		for (JsonElement f : a.getAsJsonArray("files")) {
			files.add(articleFile(f.getAsJsonObject()));
		}
		JsonArray related = new JsonArray();
		for (JsonElement r : a.getAsJsonArray("related")) {
			JsonObject b = find(news.getAsJsonArray("articles"), "Id", r.getAsInt());
			related.add(obj("Id", b.get("Id"), "HasVideo", file(b, 7) != null, "HasAudio", file(b, 2) != null, "Title", b.get("Title"),
					"Lead", b.get("Lead"), "ThumbNail", file(b, 1) == null ? null : articleFile(file(b, 1))));
		}
		return obj("Id", id, "Title", a.get("Title"), "languageId", a.get("languageId"), "Lead", a.get("Lead"), "Content", a.get("Content"),
				"Attachments", files, "RelatedArticles", related, "Source", a.get("Source"),
				"FriendlyDatePublic", a.get("FriendlyDatePublic"), "articleUrl", WWW + "artykul/" + id);
	}

	private static JsonObject articleFile(JsonObject f) {
		int type = f.get("type").getAsInt();
		return obj("IdRepositoryFile", f.get("id"), "FilePath", filePath(f),
				"StreamFilePath", type == 1 ? null : MEDIA + "streams/" + f.get("id").getAsInt(), "FileType", type, "Author", f.get("author"));
	}

	private static String filePath(JsonObject f) {
		int id = f.get("id").getAsInt(), type = f.get("type").getAsInt();
		return type == 1 ? IMG + "file" + id + ".png" : type == 2 ? MEDIA + "audio/file" + id + ".wav" : MEDIA + "video/file" + id + ".mp4";
	}

	private static JsonObject file(JsonObject article, int type) {
		return find(article.getAsJsonArray("files"), "type", type);
	}

	/** An article's audio file as a favourites entry (with the article's title and picture), or null. */
	JsonObject audioFile(int fileId) {
		for (JsonElement e : news.getAsJsonArray("articles")) {
			JsonObject a = e.getAsJsonObject(), audio = file(a, 2);
			if (audio != null && audio.get("id").getAsInt() == fileId) {
				return obj("FullAddress", filePath(audio), "Description", a.get("Title"), "IdRepositoryFile", fileId,
						"audioStreamUrl", MEDIA + "streams/" + fileId, "imageUrl", file(a, 1) == null ? null : filePath(file(a, 1)), "isFile", true);
			}
		}
		return null;
	}

	/** The stream variants of an article's audio or video file or of a broadcast's recording. */
	JsonArray streamData(String name) {
		int id;
		try {
			id = Integer.parseInt(name);
		} catch (NumberFormatException e) {
			return null;
		}
		JsonArray variants = new JsonArray();
		for (JsonElement e : news.getAsJsonArray("articles")) {
			JsonObject file = find(e.getAsJsonObject().getAsJsonArray("files"), "id", id);
			if (file != null && file.get("type").getAsInt() != 1) {
				variants.add(obj("Type", "PartialContentHttp", "Path", filePath(file)));
				if (file.get("type").getAsInt() == 2) {
					variants.add(obj("Type", "iPhone", "Path", MEDIA + "hls/file" + id + ".m3u8"));
				}
				return variants;
			}
		}
		if (find(broadcasts, "id", id / 100000) == null) {
			return null;
		}
		variants.add(obj("Type", "PartialContentHttp", "Path", MEDIA + "audio/" + id + ".wav"));
		variants.add(obj("Type", "iPhone", "Path", MEDIA + "hls/" + id + ".m3u8"));
		return variants;
	}

	// ---- schedule server

	/** A programme's day (today unless SelectedDate names one), for the week before and after today. */
	JsonObject schedule(int programme, String selectedDate) {
		LocalDate today = LocalDate.now();
		LocalDate day = selectedDate == null || selectedDate.isEmpty() ? today : LocalDate.parse(selectedDate);
		List<JsonObject> list = new ArrayList<>();
		if (!day.isBefore(today.minusDays(7)) && day.isBefore(today.plusDays(7))) {
			for (JsonElement e : broadcasts) {
				if (e.getAsJsonObject().get("programme").getAsInt() == programme) {
					list.add(e.getAsJsonObject());
				}
			}
		}
		list.sort((a, b) -> a.get("start").getAsString().compareTo(b.get("start").getAsString()));
		JsonArray items = new JsonArray();
		for (JsonObject b : list) {
			LocalDateTime start = at(day, b.get("start").getAsString()), stop = at(day, b.get("stop").getAsString());
			int id = b.get("id").getAsInt();
			JsonArray sounds = null;
			if (!stop.isAfter(LocalDateTime.now())) {
				int soundId = id * 100000 + (int) (day.toEpochDay() % 100000);
				sounds = new JsonArray();
				sounds.add(obj("id", soundId, "mediaStreams", MEDIA + "streams/" + soundId));
			}
			items.add(obj("Id", id, "AntenaId", programme, "StartHour", start.format(HOUR), "StopHour", stop.format(HOUR),
					"Title", b.get("title"), "Description", !b.get("desc").isJsonNull(), "Photo", IMG + "broadcast" + id + ".png",
					"Sounds", sounds, "Category", b.get("category"), "Leaders", b.get("leaders")));
		}
		JsonObject labels = app.getAsJsonArray("languages").get(0).getAsJsonObject().getAsJsonObject("Labels");
		String weekDay = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
		return obj("WeekDay", labels.get(weekDay), "ScheduleDay", day.toString(), "Schedule", items);
	}

	private static LocalDateTime at(LocalDate day, String hhmm) {
		return hhmm.equals("24:00") ? day.plusDays(1).atStartOfDay() : day.atTime(LocalTime.parse(hhmm));
	}

	// ---- chart (LP3)

	/** The chart's years: those set with setYears, else the years of its editions. */
	JsonArray years() {
		if (lp3.has("years")) {
			return lp3.getAsJsonArray("years");
		}
		TreeSet<Integer> years = new TreeSet<>();
		for (JsonElement e : lp3.getAsJsonArray("editions")) {
			years.add(year(e.getAsJsonObject()));
		}
		JsonArray a = new JsonArray();
		years.forEach(a::add);
		return a;
	}

	void setYears(JsonArray years) {
		lp3.add("years", years);
	}

	private static int year(JsonObject edition) {
		return Integer.parseInt(edition.get("data").getAsString().substring(0, 4));
	}

	JsonObject editions(int year) {
		JsonArray list = new JsonArray();
		JsonArray all = lp3.getAsJsonArray("editions");
		for (int i = 0; i < all.size(); i++) {
			if (year(all.get(i).getAsJsonObject()) == year) {
				list.add(editionInfo(i));
			}
		}
		return obj("year", year, "listInfo", list);
	}

	/** An edition's header; ilosc counts the tracks placed, waiting and dropped since the edition before. */
	private JsonObject editionInfo(int index) {
		JsonObject e = lp3.getAsJsonArray("editions").get(index).getAsJsonObject().deepCopy();
		JsonArray ranking = (JsonArray) e.remove("ranking");
		int dropped = 0;
		for (JsonElement t : index > 0 ? ranking(index - 1) : new JsonArray()) {
			dropped += ranking.contains(t) ? 0 : 1;
		}
		e.add("ilosc", obj("notowanie", ranking.size(), "poczekalnia", lp3.getAsJsonArray("tracks").size() - ranking.size(), "unhappy", dropped));
		return e;
	}

	private JsonArray ranking(int index) {
		return lp3.getAsJsonArray("editions").get(index).getAsJsonObject().getAsJsonArray("ranking");
	}

	/** An edition with each track's place, last place, best place, weeks on the chart and trend. */
	JsonObject edition(int id) {
		JsonArray all = lp3.getAsJsonArray("editions");
		int index = all.asList().indexOf(find(all, "notowanieId", id));
		if (index < 0) {
			return null;
		}
		JsonArray results = new JsonArray();
		JsonArray ranking = ranking(index);
		for (int place = 1; place <= ranking.size(); place++) {
			JsonElement track = ranking.get(place - 1);
			int best = place, weeks = 0, last = 0;
			for (int i = 0; i <= index; i++) {
				int p = ranking(i).asList().indexOf(track) + 1;
				weeks += p > 0 ? 1 : 0;
				best = p > 0 ? Math.min(best, p) : best;
				last = i == index - 1 ? p : last;
			}
			results.add(obj("track", track(find(lp3.getAsJsonArray("tracks"), "trackId", track.getAsInt())), "curent", place, "max", best,
					"last", last == 0 ? "-" : String.valueOf(last), "weaks", weeks,
					"trend", last == 0 ? "new" : last > place ? "up" : last < place ? "down" : "same"));
		}
		return obj("notowanieInfo", editionInfo(index), "results", results);
	}

	private static JsonObject track(JsonObject t) {
		int id = t.get("trackId").getAsInt();
		return obj("trackId", id, "trackTitle", t.get("trackTitle"), "trackPicture", IMG + "lp3track" + id + ".png",
				"trackAudioUrl", MEDIA + "audio/lp3track" + id + ".wav", "trackAuthor", t.get("trackAuthor"));
	}

	/** The list now open for voting: every track, for the edition after the newest one. */
	JsonObject voteList() {
		JsonArray songs = new JsonArray();
		for (JsonElement t : lp3.getAsJsonArray("tracks")) {
			songs.add(track(t.getAsJsonObject()));
		}
		JsonArray all = lp3.getAsJsonArray("editions");
		int next = Integer.parseInt(all.get(all.size() - 1).getAsJsonObject().get("notowanie").getAsString()) + 1;
		return obj("lp3", songs, "listinfo", obj("notowanieId", currentVoteId(), "notowanie", next));
	}

	int currentVoteId() {
		JsonArray all = lp3.getAsJsonArray("editions");
		return all.get(all.size() - 1).getAsJsonObject().get("notowanieId").getAsInt() + 1;
	}

	boolean isTrack(int trackId) {
		return find(lp3.getAsJsonArray("tracks"), "trackId", trackId) != null;
	}

	// ---- web pages

	/** Title and text of the page behind an article, channel or list address, or null. */
	String[] pageTitle(String path) {
		String[] parts = path.split("/");
		int id;
		try {
			id = Integer.parseInt(parts[2]);
		} catch (RuntimeException e) {
			return null;
		}
		if (parts[1].equals("artykul") && article(id) != null) {
			return new String[] { article(id).get("Title").getAsString(), article(id).get("Lead").getAsString() };
		}
		if (parts[1].equals("kanal") && station(id) != null) {
			return new String[] { station(id).get("title").getAsString(), station(id).get("description").getAsString() };
		}
		JsonObject info = typeInfo(parts[1], id);
		if (info == null) {
			return null;
		}
		JsonElement desc = info.get("desc");
		return new String[] { info.get("category").getAsString(), desc == null || desc.isJsonNull() ? "" : desc.getAsString() };
	}

	static JsonObject find(JsonArray array, String key, int value) {
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsInt() == value) {
				return o;
			}
		}
		return null;
	}
}
