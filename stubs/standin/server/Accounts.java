// Stand-in for the broadcaster's account, favourites, voting, survey, gamification and push
// registration services; users and surveys start from data/accounts.json and surveys.json and
// every write is kept for the life of the server.
package standin.server;

import static standin.server.ContentServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps an in-memory store of users, favourites, chart votes, survey tallies, gamification events
 * and push registrations, seeded from accounts.json and surveys.json through ContentServer.load.
 * Handlers take a ContentServer.Request or a raw body and answer with a JsonObject carrying Result
 * and Message, or a plain string for survey votes. Users are looked up by login, email or id, and
 * passwords are compared as MD5 hex strings. Answer tallies live in surveyCounts, apart from the
 * survey JSON, so served surveys carry no votes while results read the live counts. Catalogue
 * supplies track and audio file lookups and the id of the chart list open for voting.
 */
class Accounts {

	private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	/**
	 * Group 2 is the survey id, 3 the question id, 4 the answer id, 5 whether it is checked:
	 * "radio~3_7_21:true" checks answer 21 of question 7 in survey 3.
	 */
	private static final Pattern VOTE = Pattern.compile("(radio|checkbox)~(\\d+)_(\\d+)_(\\d+):(true|false)");

	private final Catalogue catalogue;
	private final JsonArray users = ((JsonObject) ContentServer.load("accounts.json")).getAsJsonArray("users");
	private final JsonArray surveys = (JsonArray) ContentServer.load("surveys.json");
	/**
	 * Keyed by answer Id across all surveys, so answer ids must be unique over every survey or a
	 * later seed overwrites an earlier one.
	 */
	private final Map<Integer, Integer> surveyCounts = new HashMap<>();
	/**
	 * Entries are "lower-cased lp3Id/list id", so each user votes once per chart list, whatever
	 * the case of the id sent.
	 */
	private final Set<String> lp3Voted = new HashSet<>();
	final Map<Integer, Integer> lp3Counts = new LinkedHashMap<>();
	/**
	 * Parsed events in arrival order; openedArticles scans the whole list on each call.
	 */
	final List<JsonObject> gamification = new ArrayList<>();
	final List<Map<String, String>> pushRegistrations = new ArrayList<>();

	Accounts(Catalogue catalogue) {
		this.catalogue = catalogue;
		for (JsonElement s : surveys) {
			for (JsonElement q : s.getAsJsonObject().getAsJsonArray("Questions")) {
				for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
					// Seeds each answer's count from its "votes" field; an answer without one
					// makes get return null and the constructor throw.
					surveyCounts.put(a.getAsJsonObject().get("Id").getAsInt(), a.getAsJsonObject().get("votes").getAsInt());
				}
			}
		}
	}

	// ---- accounts

	private JsonObject user(String key, String value) {
		for (JsonElement e : users) {
			JsonElement v = e.getAsJsonObject().get(key);
			// Compared ignoring case; a user lacking the key is skipped and a null value never
			// matches, so both give null.
			if (v != null && value != null && v.getAsString().equalsIgnoreCase(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(int id) {
		return Catalogue.find(users, "UserId", id);
	}

	/** The user whose login and password hash (MD5 hex) match, or null. */
	private JsonObject check(String login, String md5) {
		JsonObject u = user("login", login);
		// The hash is compared ignoring case, so upper- and lower-case hex both pass; a null hash
		// never matches.
		return u != null && md5 != null && u.get("password").getAsString().equalsIgnoreCase(md5) ? u : null;
	}

	private static JsonObject loginData(JsonObject user, String error) {
		// UserId is 0 when there is no user; Message holds the error code, or null on success.
		return obj("Result", error == null ? "ok" : "error", "UserId", user == null ? 0 : user.get("UserId").getAsInt(), "Message", error);
	}

	JsonObject login(String login, String md5) {
		JsonObject u = check(login, md5);
		return loginData(u, u == null ? "INVALID_LOGIN_OR_PASSWORD" : null);
	}

	JsonObject loginFacebook(String token) {
		for (JsonElement e : users) {
			if (e.getAsJsonObject().getAsJsonArray("fbTokens").contains(new JsonPrimitive(token))) {
				return loginData(e.getAsJsonObject(), null);
			}
		}
		return loginData(null, "NO_USER_WITH_THISFBID_OR_USER_IS_NOT_ACTIVATED");
	}

	/** RegisterNewAccount (password plain) or AccountJoin (joins a Facebook token to a user). */
	JsonObject register(ContentServer.Request r) {
		String login = r.get("login"), password = r.get("password"), email = r.get("email");
		if ("AccountJoin".equals(r.get("action"))) {
			// AccountJoin receives the plain password and hashes it here, unlike login, which
			// receives the hash already.
			JsonObject u = check(login, password == null ? null : md5(password));
			String token = r.get("accestoken");
			if (u == null || token == null || token.isEmpty()) {
				return loginData(null, "INVALID_LOGIN_OR_PASSWORD");
			}
			// Added only when absent, so joining the same token twice leaves one entry.
			if (!u.getAsJsonArray("fbTokens").contains(new JsonPrimitive(token))) {
				u.getAsJsonArray("fbTokens").add(token);
			}
			return loginData(u, null);
		}
		if (!"RegisterNewAccount".equals(r.get("action"))) {
			return loginData(null, "UNKNOWN_ACTION");
		}
		// Checks run in order format, uniqueness, password, so a weak password on a taken login
		// reports the in-use error.
		if (login == null || login.trim().isEmpty() || email == null || !EMAIL.matcher(email).matches()) {
			return loginData(null, "INVALID_LOGIN_OR_EMAIL");
		}
		boolean loginUsed = user("login", login) != null, emailUsed = user("email", email) != null;
		if (loginUsed || emailUsed) {
			return loginData(null, loginUsed && emailUsed ? "LOGIN_EMAIL_ALREADY_IN_USE" : loginUsed ? "LOGIN_ALREADY_IN_USE" : "EMAIL_ALREADY_IN_USE");
		}
		// Needs six or more characters with at least one letter and one digit: "abc123" passes,
		// "abcdef" fails.
		if (password == null || password.length() < 6 || !password.matches(".*\\p{L}.*") || !password.matches(".*\\d.*")) {
			return loginData(null, "PASSWORD_REQUIREMENTS_ERROR");
		}
		// New id is the highest existing id plus one: ids 1 and 4 give 5, no users give 1.
		int id = 0;
		for (JsonElement e : users) {
			id = Math.max(id, e.getAsJsonObject().get("UserId").getAsInt());
		}
		JsonObject u = obj("UserId", id + 1, "login", login, "email", email, "password", md5(password),
				"lp3Id", UUID.randomUUID().toString(), "fbTokens", new JsonArray(), "favourites", new JsonArray());
		users.add(u);
		return loginData(u, null);
	}

	static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// %032x pads to 32 hex digits, since the BigInteger drops leading zero bytes of the
			// digest.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- favourites

	JsonArray favourites(int userId) {
		JsonObject u = user(userId);
		// Null for an unknown user, unlike an empty array for a user with no favourites.
		if (u == null) {
			return null;
		}
		JsonArray list = new JsonArray();
		for (JsonElement id : u.getAsJsonArray("favourites")) {
			list.add(catalogue.audioFile(id.getAsInt()));
		}
		return list;
	}

	JsonObject changeFavourites(ContentServer.Request r) {
		JsonObject u = user(r.getInt("id", -1));
		if (u == null) {
			return status("NO_USER");
		}
		JsonArray favourites = u.getAsJsonArray("favourites");
		if (r.get("addTrackId") != null) {
			int track = r.getInt("addTrackId", -1);
			// Only files the catalogue knows can be added; an id already listed is not added
			// again.
			if (catalogue.audioFile(track) == null) {
				return status("NO_FILE");
			}
			if (!favourites.contains(new JsonPrimitive(track))) {
				favourites.add(track);
			}
		} else if (r.get("deleteTrackId") != null) {
			// Consulted only without addTrackId; removing an id that is not listed changes nothing
			// and still answers ok.
			favourites.remove(new JsonPrimitive(r.getInt("deleteTrackId", -1)));
		}
		return status(null);
	}

	private static JsonObject status(String error) {
		// The same code goes in both Message and Error; both are null on success.
		return obj("Result", error == null ? "ok" : "error", "Message", error, "Error", error);
	}

	// ---- chart (LP3) login and vote

	JsonObject loginLp3(String login, String md5) {
		JsonObject u = check(login, md5);
		String error = u == null ? "INVALID_LOGIN_OR_PASSWORD"
				: lp3Voted.contains(u.get("lp3Id").getAsString().toLowerCase(Locale.ROOT) + "/" + catalogue.currentVoteId()) ? "ALLREADY_VOTED" : null;
		return obj("Result", error == null ? "ok" : "error", "UserId", error == null ? u.get("lp3Id") : null, "Message", error);
	}

	/** Counts up to ten distinct tracks of the open list, once per user and list. */
	JsonObject voteLp3(ContentServer.Request r) {
		String userId = r.get("userid");
		if (user("lp3Id", userId) == null) {
			return status("INVALID_USER");
		}
		// A missing list id reads as -1 and is treated as closed.
		if (r.getInt("notowanieid", -1) != catalogue.currentVoteId()) {
			return status("VOTING_CLOSED");
		}
		String key = userId.toLowerCase(Locale.ROOT) + "/" + catalogue.currentVoteId();
		if (lp3Voted.contains(key)) {
			return status("ALLREADY_VOTED");
		}
		Set<Integer> tracks = new HashSet<>();
		// A missing votes parameter splits to one empty piece, which fails parsing; duplicates
		// collapse in the set, so "5,5,7" counts two tracks.
		for (String t : (r.get("votes") == null ? "" : r.get("votes")).split(",")) {
			try {
				tracks.add(Integer.parseInt(t.trim()));
			} catch (NumberFormatException e) {
				return status("INVALID_VOTES");
			}
		}
		if (tracks.isEmpty() || tracks.size() > 10 || !tracks.stream().allMatch(catalogue::isTrack)) {
			return status("INVALID_VOTES");
		}
		// The user is marked only after every check passes, so a refused ballot can be sent again.
		lp3Voted.add(key);
		for (int t : tracks) {
			lp3Counts.merge(t, 1, Integer::sum);
		}
		return status(null);
	}

	// ---- surveys

	JsonObject survey(int id) {
		JsonObject s = Catalogue.find(surveys, "Id", id);
		if (s == null) {
			return null;
		}
		// Votes are stripped from a deep copy so the stored survey keeps its seed data.
		s = s.deepCopy();
		for (JsonElement q : s.getAsJsonArray("Questions")) {
			for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
				a.getAsJsonObject().remove("votes");
			}
		}
		return s;
	}

	/**
	 * Body "id=N&glosy[]=type~survey_question_answer:true||,||..."; counts the checked answers and refuses a
	 * piece between separators that is not exactly one answer.
	 */
	String voteSurvey(String body) {
		Map<String, String> params = new HashMap<>();
		int start = body.indexOf("glosy[]=");
		// Only the part before glosy[] is parsed as form parameters; the rest stays raw because
		// its pieces hold the separator and colons.
		ContentServer.addParams(params, start < 0 ? body : body.substring(0, start));
		JsonObject s;
		try {
			s = Catalogue.find(surveys, "Id", Integer.parseInt(params.get("id")));
		} catch (RuntimeException e) {
			s = null;
		}
		if (s == null || start < 0) {
			return "error: no such survey";
		}
		List<Integer> chosen = new ArrayList<>();
		Map<Integer, Integer> perQuestion = new HashMap<>();
		// Pieces are separated by "||,||", e.g. "radio~3_7_21:true||,||radio~3_7_22:false".
		for (String piece : body.substring(start + "glosy[]=".length()).split("\\|\\|,\\|\\|")) {
			Matcher m = VOTE.matcher(piece);
			if (!m.matches()) {
				return "error: malformed answer";
			}
			JsonObject q = Catalogue.find(s.getAsJsonArray("Questions"), "Id", Integer.parseInt(m.group(3)));
			int answer = Integer.parseInt(m.group(4));
			// The piece's survey id must equal the id parameter, and its answer must belong to its
			// question.
			if (Integer.parseInt(m.group(2)) != s.get("Id").getAsInt() || q == null
					|| Catalogue.find(q.getAsJsonArray("Answers"), "Id", answer) == null) {
				return "error: unknown answer";
			}
			if (m.group(5).equals("true")) {
				chosen.add(answer);
				int n = perQuestion.merge(q.get("Id").getAsInt(), 1, Integer::sum);
				// A second checked answer in a question whose IsCheckbox is false refuses the
				// whole body; unchecked pieces are validated but not counted.
				if (n > 1 && !q.get("IsCheckbox").getAsBoolean()) {
					return "error: one answer only";
				}
			}
		}
		if (chosen.isEmpty()) {
			return "error: no answer chosen";
		}
		// Counts change only after every piece is validated, so a refused body leaves the tallies
		// untouched.
		for (int a : chosen) {
			surveyCounts.merge(a, 1, Integer::sum);
		}
		return "ok";
	}

	/** Each answer's share of the votes in its question, in percent with a decimal comma. */
	JsonObject surveyResults(int id) {
		JsonObject s = Catalogue.find(surveys, "Id", id);
		if (s == null) {
			return null;
		}
		JsonArray questions = new JsonArray();
		for (JsonElement qe : s.getAsJsonArray("Questions")) {
			JsonObject q = qe.getAsJsonObject();
			int total = 0;
			for (JsonElement a : q.getAsJsonArray("Answers")) {
				// Every answer was seeded in the constructor, so get finds a count for each.
				total += surveyCounts.get(a.getAsJsonObject().get("Id").getAsInt());
			}
			JsonArray answers = new JsonArray();
			for (JsonElement ae : q.getAsJsonArray("Answers")) {
				int count = surveyCounts.get(ae.getAsJsonObject().get("Id").getAsInt());
				// The Polish locale gives a decimal comma: 1 vote out of 3 yields "33,3"; a
				// question with no votes yields "0,0" for each answer.
				answers.add(obj("Count", String.format(new Locale("pl"), "%.1f", total == 0 ? 0.0 : 100.0 * count / total),
						"Content", ae.getAsJsonObject().get("Content")));
			}
			questions.add(obj("Content", q.get("Content"), "Answers", answers));
		}
		return obj("Id", s.get("Id"), "Title", s.get("Title"), "Question", questions);
	}

	// ---- gamification and push

	/** Body "action=AddGamification&data=<GamificationInfo JSON>" (the JSON is sent unencoded). */
	JsonObject gamification(ContentServer.Request r) {
		// The data is located by raw index rather than as a parameter, because unencoded JSON may
		// contain & or =.
		int start = r.body.indexOf("data=");
		if (!"AddGamification".equals(r.get("action")) || start < 0) {
			return status("UNKNOWN_ACTION");
		}
		String data = r.body.substring(start + 5);
		// Data not starting with a brace is taken as URL-encoded and decoded first.
		if (!data.startsWith("{")) {
			data = ContentServer.decode(data);
		}
		try {
			gamification.add(JsonParser.parseString(data).getAsJsonObject());
		} catch (RuntimeException e) {
			return status("INVALID_DATA");
		}
		return status(null);
	}

	/** Ids of the articles a device has opened (ArticleOpened events). */
	Set<Integer> openedArticles(String device) {
		Set<Integer> opened = new HashSet<>();
		for (JsonObject e : gamification) {
			// EvenTypeId 1 marks an opened article; a DeviceGuid that is not a primitive is
			// skipped, as is an EntityId that is not a number.
			if (e.has("EvenTypeId") && e.get("EvenTypeId").getAsInt() == 1 && e.get("DeviceGuid").isJsonPrimitive()
					&& e.get("DeviceGuid").getAsString().equals(device)) {
				try {
					opened.add(Integer.parseInt(e.get("EntityId").getAsString()));
				} catch (RuntimeException ignored) {
				}
			}
		}
		return opened;
	}

	JsonObject registerPush(ContentServer.Request r) {
		// The parameters are copied into a new map, so later changes to the request's map do not
		// reach the stored entry.
		pushRegistrations.add(new LinkedHashMap<>(r.params));
		return status(null);
	}
}
