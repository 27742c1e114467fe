/*
 * Wraps the app's HTTP endpoints behind one lazily created instance. Each method builds a request
 * URL, mostly through ServiceRequestFactory, and sends it with HttpUtils as a GET stream or a
 * form-encoded POST. It then maps the JSON reply onto a data class with a shared Gson parser.
 * getInstance must be called before anything else, because that is where the parser is created.
 * The per-instance formatters feed the search dates and the ad timestamp. The ad lookup is the one
 * exception to this flow: it opens its own connection and reads an XML reply through the DOM
 * parser instead of Gson.
 */
package pl.mivelio.evderex.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.mivelio.evderex.data.AdvancedSearchData;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.evderex.player.data.SortParam;
import pl.mivelio.evderex.data.json.ArticleDetailed;
import pl.mivelio.evderex.data.json.Bands;
import pl.mivelio.evderex.data.json.Categories;
import pl.mivelio.evderex.data.json.CategoryMessages;
import pl.mivelio.evderex.data.json.ChannelSchedule;
import pl.mivelio.evderex.data.json.GamificationInfo;
import pl.mivelio.evderex.data.json.LoginData;
import pl.mivelio.evderex.data.json.LoginDataLp3;
import pl.mivelio.evderex.data.json.Lp3SongsList;
import pl.mivelio.evderex.data.json.Lp3SongsList.Lp3Song;
import pl.mivelio.evderex.data.json.Programs;
import pl.mivelio.evderex.data.json.ResultStatus;
import pl.mivelio.evderex.data.json.ScheduleItem;
import pl.mivelio.evderex.data.json.SearchResult;
import pl.evderex.player.data.json.ServiceCategories;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.data.json.SurveyResults;
import pl.evderex.player.data.json.VersionCheck;
import pl.evderex.player.http.HttpUtils;
import pl.evderex.player.rest.ServiceRequestFactory;

public class RestServiceManager {
	
	private static final String TAG = "RestServiceManager";
	private static RestServiceManager restServiceManager = null;
	/**
	 * Static and built together with the instance in getInstance; every parsing method depends on
	 * it, so it stays null until that first call.
	 */
	private static Gson jsonParser = null;
	private ServiceRequestFactory serviceRequestFactory = new ServiceRequestFactory();
	/**
	 * Formats the date_from and date_to search filters as four-digit year, month and day separated
	 * by dashes.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Stamps the ad request with the current time, down to milliseconds, as one unbroken run of
	 * digits.
	 */
	private DateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.getDefault());
	
	
	private RestServiceManager() {
	}
	
	
	/**
	 * On the first call, creates the single instance and configures the shared Gson to write out
	 * null fields and to use a fixed date pattern; later calls return the same object without
	 * touching the parser.
	 */
	public static RestServiceManager getInstance() {
		if (restServiceManager==null) {
			restServiceManager = new RestServiceManager();
			GsonBuilder jsonParserBuilder = new GsonBuilder();
			jsonParserBuilder.serializeNulls();
			// Day comes before month in this pattern, so date strings in the JSON must follow that
			// order to be parsed or written.
			jsonParserBuilder.setDateFormat("yyyy-dd-MM HH:mm:ss");
			jsonParser = jsonParserBuilder.create();
		}
		return restServiceManager;
	}
	
	/**
	 * Opens a GET stream for the URL via HttpUtils and wraps it in a reader using the platform
	 * default charset; callers hand the reader straight to Gson.
	 */
	private Reader getUrlReader(String url) throws Exception {
		InputStream source = HttpUtils.retrieveStreamWithUrlConnection(url);
		return new InputStreamReader(source);
	}
	
	//gamification info 
	public ResultStatus addGamificationInfo(GamificationInfo gamificationInfo ) throws Exception{
		// The object is serialized to JSON and placed after data=, next to the fixed action name,
		// as the form body; the reply string is then read as a ResultStatus.
		String url = serviceRequestFactory.createPostGamificationInfo();
		String gamificationInfoJson = jsonParser.toJson(gamificationInfo );
		gamificationInfoJson = "action=AddGamification&data="+gamificationInfoJson;
		String response = HttpUtils.postWtihUrlConnection(url, gamificationInfoJson,"application/x-www-form-urlencoded","application/json");
		Type collectionType = new TypeToken<ResultStatus>(){}.getType();
		ResultStatus resultStatus = jsonParser.fromJson(response,collectionType);
		return resultStatus;
	}
	
	/**
	 * Requests one preroll ad over a plain URLConnection and parses the XML reply. It returns the
	 * text of the first MediaFile element, or null when there is none. Parser setup and parse
	 * errors are logged and also give null, while network failures propagate as IOException.
	 */
	public String getAdVideo() throws IOException {
		String currentTimeStamp = timeStampFormat.format(new Date());
		String adsUrl = "http://ad.adview.pl/ad/GetReklamyMultimediaVast?dir=/adtest/&jsp=30&dx=96450&adType=PREROLL&quantity=1&t=" + currentTimeStamp;
        URL u = null;
        String mediafileResult = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder builder;
        Document doc = null;
        URLConnection c = null;
        InputStream xmlinputStream = null;
        try {
            u = new URL(adsUrl);

            c = u.openConnection();
            builder = factory.newDocumentBuilder();
            xmlinputStream = c.getInputStream();
            doc = builder.parse(xmlinputStream);
            NodeList mediafileList = doc.getElementsByTagName("MediaFile");
            if (mediafileList.getLength() > 0) {
                Node n = mediafileList.item(0);
                mediafileResult = n.getTextContent();
            }

        } catch (ParserConfigurationException e) {
            Log.d(TAG, e.toString());
        } catch (SAXException e) {
            Log.d(TAG, e.toString());
        }

        return mediafileResult;

	}
	
	//netsprint search
	public SearchResult getSearchResult(String query, AdvancedSearchData data,String typeReturn, String type, SortParam sortParam,int page, int pageSize) throws Exception{
		// Builds the URL in two parts: typeReturn goes in as it is, while all filters are joined
		// into one string that is URL-encoded as a whole into the single params value.
		String url = new String();
		
		url+="http://api.evderex.pl/netsprint.search";
		String urlParams = new String();
		url+="?type="+typeReturn;
		url+="&params=";
		
		urlParams+="query=" + query;
		if(type != null)
			urlParams+="&type="+type;
		if(sortParam != null)
		{
			// Enum names are lowercased, so a sort type DATE with order DESC would give
			// sort_by=date&sort_order=desc.
			urlParams+="&sort_by="+sortParam.getType().name().toLowerCase(Locale.getDefault());
			urlParams+="&sort_order="+sortParam.getOrder().name().toLowerCase(Locale.getDefault());
		}
		if(data != null)
		{
			if(data.type != null)
			{
				// Only the exact value Audio selects the audio file type; any other non-null type
				// selects the MP4 video filter.
				if(data.type.equals("Audio"))
					urlParams+="&file_type=Plik dźwiękowy";
				else
					urlParams+="&file_type=MP4 wideo";
			}
			if(data.dateFrom != null)
			{
				urlParams+="&date_from="+dateFormat.format(data.dateFrom);
			}
			if(data.dateTo != null)
			{
				urlParams+="&date_to="+dateFormat.format(data.dateTo);
			}
		}
		urlParams+="&limit="+pageSize;
		// Pages count from zero: page 0 gives offset 0, and page 2 with pageSize 20 gives offset
		// 40, skipping the first 40 results.
		urlParams+="&offset="+pageSize*page;
		Log.d("url", url + URLEncoder.encode(urlParams, "UTF-8"));
		// Because the whole params string is encoded, its & and = separators become %26 and %3D,
		// so the server receives query, filters and paging as one value of params.
		Reader r = getUrlReader(url + URLEncoder.encode(urlParams, "UTF-8"));

		
        Type collectionType = new TypeToken<SearchResult>(){}.getType();
        SearchResult sr = jsonParser.fromJson(r, collectionType);
		return sr;
	}
	
	public ServiceCategories getServiceCategories() throws Exception {
		String serviceRequest = serviceRequestFactory.createGetServicesCategories();
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<ServiceCategories>(){}.getType();
        ServiceCategories sc = jsonParser.fromJson(r, collectionType);
		return sc;		
	}
	
	public ServiceCategories getTopServiceCategories() throws Exception {
		String serviceRequest = serviceRequestFactory.createGetTopServicesCategory();
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<ServiceCategories>(){}.getType();
        ServiceCategories sc = jsonParser.fromJson(r, collectionType);
		return sc;		
	}

	public CategoryMessages getMessagesForTypeItems(NewsType newsType, int id, int page) throws Exception {
		String serviceRequest = null;

		// Picks the factory call by news type; for a value not listed here, serviceRequest stays
		// null and is still passed to getUrlReader.
		switch (newsType) {
		case audycja:
			serviceRequest = serviceRequestFactory.createGetMessagesForAudycja(id, page);
			break;
		case kategoria:
			serviceRequest = serviceRequestFactory.createGetMessagesForCategory(id, page);
			break;
		case program:
			serviceRequest = serviceRequestFactory.createGetMessagesForProgram(id, page);
			break;
		}
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<CategoryMessages>(){}.getType();
        CategoryMessages cm = jsonParser.fromJson(r, collectionType);
		return cm;		
	}
	
	public CategoryMessages getRecomendedData(String uuid) throws Exception{
		String serviceRequest = null;
		serviceRequest = serviceRequestFactory.createGetRecommendedMessages(uuid);
		Reader r = getUrlReader(serviceRequest);
		
        Type collectionType = new TypeToken<CategoryMessages>(){}.getType();
        CategoryMessages cm = jsonParser.fromJson(r, collectionType);
		return cm;		
	}
	
	public ArticleDetailed getArticle(int id) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetArticle(id);
		Reader r = getUrlReader(serviceRequest);
        Type collectionType = new TypeToken<ArticleDetailed>(){}.getType();
        ArticleDetailed article = jsonParser.fromJson(r, collectionType);
		return article;		
	}
	
	public Programs getProgramsItems() throws Exception {
		String serviceRequest = serviceRequestFactory.createGetProgramyItems();
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Programs>(){}.getType();
        Programs programy = jsonParser.fromJson(r, collectionType);
		return programy;		
	}
	
	public Programs getCategoryItems(String categoryname) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetCategoryItems(categoryname);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Programs>(){}.getType();
        Programs programy = jsonParser.fromJson(r, collectionType);
		return programy;		
	}

	public Categories getCategories() throws Exception {
		String serviceRequest = serviceRequestFactory.createGetCategories();
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Categories>(){}.getType();
        Categories categories = jsonParser.fromJson(r, collectionType);
		return categories;		
	}

	/**
	 * Custom categories are fetched by numeric id and, like getCategoryItems and
	 * getSimilarChannels, arrive as a Programs object.
	 */
	public Programs getCustomCategory(int categoryId) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetCustomCategoryItems(categoryId);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Programs>(){}.getType();
        Programs categories = jsonParser.fromJson(r, collectionType);
		return categories;		
	}

	/**
	 * Reads the reply as Bands and returns only the program list of the first band; a reply whose
	 * bands list is empty makes get(0) throw IndexOutOfBoundsException.
	 */
	public List<ScheduleItem> getProgramSchedule(int id) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetScheduleForProgram(id);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Bands>(){}.getType();
        Bands bands = jsonParser.fromJson(r, collectionType);
		return bands.bands.get(0).programlist;		
	}

	public ChannelSchedule getScheduleForChannel(int id, boolean isLive) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetScheduleForChannel(id, isLive);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<ChannelSchedule>(){}.getType();
        ChannelSchedule channel = jsonParser.fromJson(r, collectionType);
		return channel;		
	}

	public Programs getSimilarChannels(int channelId) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetRequestForSimilarChannels(channelId);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Programs>(){}.getType();
        Programs programs = jsonParser.fromJson(r, collectionType);
		return programs;		
	}
	
	public Lp3SongsList getLP3Songs() throws Exception {
		String serviceRequest = serviceRequestFactory.createGetSongsForLP3();
		Reader r = getUrlReader(serviceRequest);
        Type collectionType = new TypeToken<Lp3SongsList>(){}.getType();
        Lp3SongsList results = jsonParser.fromJson(r, collectionType);
		return results;		
	} 
	
	/**
	 * Posts the credentials as a form body with both values URL-encoded in UTF-8, so characters
	 * like & or + in a password stay inside their field; the raw reply is logged before it is
	 * mapped to LoginDataLp3.
	 */
	public LoginDataLp3 loginLP3(String email,String password) throws Exception{
		String serviceRequest = serviceRequestFactory.createLoginUserLP3();
		String content = "login="+URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
		String r = HttpUtils.postWtihUrlConnection(serviceRequest, content, "application/x-www-form-urlencoded","application/json");
		Log.d("tag", r);
        Type collectionType = new TypeToken<LoginDataLp3>(){}.getType();
        LoginDataLp3 results = jsonParser.fromJson(r, collectionType);
		return results;	
	}
	
	/**
	 * Same form post as loginLP3, but sent to the general login endpoint and mapped to LoginData.
	 */
	public LoginData login(String email,String password) throws Exception{
		String serviceRequest = serviceRequestFactory.createLoginUser();
		String content = "login="+URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
		String r = HttpUtils.postWtihUrlConnection(serviceRequest, content, "application/x-www-form-urlencoded","application/json");
		Log.d("tag", r);
        Type collectionType = new TypeToken<LoginData>(){}.getType();
        LoginData results = jsonParser.fromJson(r, collectionType);
		return results;	
	}
	
	/**
	 * Facebook login is a GET whose URL the factory builds from the id; the parsed result is
	 * logged through its toString.
	 */
	public LoginData loginFacebook(String id) throws Exception{
		String serviceRequest = serviceRequestFactory.createFacebookLogin(id);
		Reader r = getUrlReader(serviceRequest);
        Type collectionType = new TypeToken<LoginData>(){}.getType();
        LoginData results = jsonParser.fromJson(r, collectionType);
        Log.d("Login result", results.toString());
		return results;		
	}
	
	public LoginData joinAccounts(String email, String password, String accessToken)  throws Exception{
		String serviceRequest = serviceRequestFactory.createJoinAccounts();
		// The login, password and access token are all URL-encoded; the token field name is
		// accestoken, spelled exactly as the request sends it.
		String content = "login="+URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8")+"&accestoken="+URLEncoder.encode(accessToken, "UTF-8");
		String r = HttpUtils.postWtihUrlConnection(serviceRequest, content, "application/x-www-form-urlencoded","application/json");
        Type collectionType = new TypeToken<LoginData>(){}.getType();
        LoginData results = jsonParser.fromJson(r, collectionType);
		return results;	
	}
	
	public ResultStatus lp3Vote(UUID userSessionId,int votingId,List<Lp3Song> songs) throws Exception{
		String serviceRequest = serviceRequestFactory.createVoteLP3();
		// The session id and voting id go in first, followed by the chosen songs' track ids as one
		// comma-separated votes value.
		String content = "userid="+userSessionId.toString()+"&notowanieid="+votingId+"&votes=";
		for(Lp3Song song: songs){
			content += ""+song.trackId+",";
		}
		// Drops the comma left after the last id, so songs with ids 12 and 40 give votes=12,40;
		// with an empty list the body ends in votes= and is left as it is.
		if(content.endsWith(",")){
			content = content.substring(0, content.length()-1);
		}
		String r = HttpUtils.postWtihUrlConnection(serviceRequest, content, "application/x-www-form-urlencoded","application/json");
        Type collectionType = new TypeToken<ResultStatus>(){}.getType();
        ResultStatus results = jsonParser.fromJson(r, collectionType);
		return results;	
	}

	public Survey getSurvey(int surveyId) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetSurvey(surveyId);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<Survey>(){}.getType();
        Survey results = jsonParser.fromJson(r, collectionType);
		return results;	
	}

	/**
	 * The caller supplies the already formatted form body; the raw reply string is returned
	 * without parsing.
	 */
	public String voteSurvey(String content) throws Exception{
		String serviceRequest = serviceRequestFactory.createSurveyVote();
		String r = HttpUtils.postWtihUrlConnection(serviceRequest, content, "application/x-www-form-urlencoded","application/json");
		return r;	
	}
	
	public SurveyResults getSurveyResults(int surveyId) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetSurveyVotes(surveyId);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<SurveyResults>(){}.getType();
        SurveyResults results = jsonParser.fromJson(r, collectionType);
		return results;	
	}

	public VersionCheck checkVersion(String version) throws Exception{
		// Only the dots of the version are escaped, by hand, so 1.4.2 becomes 1%2E4%2E2; every
		// other character is inserted unchanged.
		String serviceRequest = String.format("http://mobileapi.evderex.pl/api/vesrioncheck?version=%s&platform=android", version.replace(".", "%2E"));
		// Uses the HttpUtils overload with the extra true flag instead of getUrlReader, then wraps
		// the stream in a reader the same way.
		InputStream source = HttpUtils.retrieveStreamWithUrlConnection(serviceRequest, true);
		Reader r = new InputStreamReader(source);
        Type collectionType = new TypeToken<VersionCheck>(){}.getType();
        VersionCheck results = jsonParser.fromJson(r, collectionType);
		return results;	
	}	
	
	public List<PlaylistItem> getUserPlayList(int userId) throws Exception {
		String serviceRequest = serviceRequestFactory.createGetUserPlaylist(userId);
		Reader r = getUrlReader(serviceRequest);

        Type collectionType = new TypeToken<List<PlaylistItem>>(){}.getType();
        List<PlaylistItem> results = jsonParser.fromJson(r, collectionType);
        // Every parsed item is marked as an Article favourite, replacing whatever type the JSON
        // held.
        for (PlaylistItem playlistItem : results) {
        	playlistItem.type = FavouriteType.Article;
		}
		return results;	
	}

	public void addToFavourites(int userId, int articleId) throws Exception {
		String serviceRequest = serviceRequestFactory.createAddToPlaylist(userId, articleId);
		// The request happens only by opening the stream; the reply is neither read nor parsed, so
		// failures surface only as exceptions thrown while opening.
		getUrlReader(serviceRequest);
	}

	public void removeFromFavourites(int userId, int articleId) throws Exception {
		String serviceRequest = serviceRequestFactory.createRemoveFromPlaylist(userId, articleId);
		// Same open-and-ignore pattern as addToFavourites, against the remove endpoint.
		getUrlReader(serviceRequest);
	}
}
