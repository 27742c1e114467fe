/*
 * Client for the app's HTTP backend, exposed as a lazily created singleton. Most methods build a
 * URL, either through ServiceRequestFactory or inline, and fetch it with HttpUtils as a GET stream
 * or a form POST. The shared Gson instance then decodes the JSON reply into the matching data
 * class. The constructor is private, so every instance comes from getInstance, which builds the
 * Gson before returning; jsonParser is therefore set whenever an instance method runs. getAdVideo
 * is the one method that reads XML with a DOM parser instead of Gson.
 */
package pl.evderex.player.rest;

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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.evderex.player.data.AdvancedSearchData;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SortParam;
import pl.evderex.player.data.json.AdvertInformation;
import pl.evderex.player.data.json.ArticleDetailed;
import pl.evderex.player.data.json.Categories;
import pl.evderex.player.data.json.CategoryMessages;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.data.json.FileStreamData;
import pl.evderex.player.data.json.GamificationInfo;
import pl.evderex.player.data.json.Languages;
import pl.evderex.player.data.json.LoginData;
import pl.evderex.player.data.json.LoginDataLp3;
import pl.evderex.player.data.json.Lp3Record;
import pl.evderex.player.data.json.Lp3RecordList;
import pl.evderex.player.data.json.Lp3SongsList;
import pl.evderex.player.data.json.Lp3YearsList;
import pl.evderex.player.data.json.ProgramSchedule;
import pl.evderex.player.data.json.Programs;
import pl.evderex.player.data.json.ResultStatus;
import pl.evderex.player.data.json.ScheduleItem;
import pl.evderex.player.data.json.SearchResult;
import pl.evderex.player.data.json.ServiceCategories;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.data.json.SurveyResults;
import pl.evderex.player.data.json.VersionCheck;
import pl.evderex.player.http.HttpUtils;

public class RestServiceManager {

    /**
     * Null until the first getInstance call, then the same object for the rest of the process.
     */
    private static RestServiceManager restServiceManager = null;
    /**
     * Static and shared by every request method, but created only inside getInstance alongside the
     * instance.
     */
    private static Gson jsonParser = null;
    /**
     * Supplies the endpoint URLs for most methods through its create methods, so path and query
     * layout live there rather than here.
     */
    private ServiceRequestFactory serviceRequestFactory = new ServiceRequestFactory();
    /**
     * Formats the optional search date bounds as four-digit year, month and day joined by dashes,
     * in the device's default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final static String TAG = "RestServiceManager";
    /**
     * Pattern down to milliseconds, with SSSS zero-padding them to four digits, so 45 ms prints as
     * 0045. The result is appended to the ad request, so the query string changes between calls
     * made in different milliseconds.
     */
    private DateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS",
            Locale.getDefault());

    private RestServiceManager() {
        // do nothing
    }

    /**
     * Builds the instance and the Gson together on the first call and returns the stored instance
     * afterwards. The Gson writes null fields when serializing, which shapes the body sent by
     * addGamificationInfo. It uses the given pattern for Date fields when both reading and
     * writing.
     */
    public static RestServiceManager getInstance() {
        if (restServiceManager == null) {
            restServiceManager = new RestServiceManager();
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            builder.setDateFormat("yyyy-dd-MM HH:mm:ss");
            jsonParser = builder.create();
        }
        return restServiceManager;
    }

    /**
     * Opens a GET stream through HttpUtils and wraps it in a reader using the platform default
     * charset. Any exception from HttpUtils propagates to the calling request method.
     */
    private Reader getUrlReader(String url) throws Exception {
        InputStream source = HttpUtils.retrieveStreamWithUrlConnection(url);
        return new InputStreamReader(source);
    }

    /**
     * Sends the GamificationInfo serialized to JSON as the form field data, next to
     * action=AddGamification. The reply text, not a stream, is then decoded into a ResultStatus.
     */
    public ResultStatus addGamificationInfo(GamificationInfo gamificationInfo) throws Exception {
        String url = serviceRequestFactory.createPostGamificationInfo();
        String response = HttpUtils.postWtihUrlConnection(url, "action=AddGamification&data=" + jsonParser.toJson(gamificationInfo),
                "application/x-www-form-urlencoded", "application/json");
        Type collectionType = new TypeToken<ResultStatus>() {
        }.getType();
        ResultStatus status = jsonParser.fromJson(response, collectionType);

        return status;
    }

    /**
     * @return media file url from the VAST response, or null
     * @throws IOException
     */
    public String getAdVideo() throws IOException {
        // Timestamp for the t query parameter, built from timeStampFormat at call time.
        String timestamp = timeStampFormat.format(new Date());
        String urlString = "http://ad.adview.pl/ad/GetReklamyMultimediaVast?dir=/adtest/&jsp=30&dx=96450&adType=PREROLL&quantity=1&t=" + timestamp;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        DocumentBuilderFactory factory
                = DocumentBuilderFactory.newInstance();
        // With expansion off, entity references in the reply stay as reference nodes in the DOM
        // instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlResponseDocument = builder.parse(conn.getInputStream());
            // Only the first MediaFile element counts, and its full text content is returned,
            // including any surrounding whitespace. If there is none, control falls through to
            // return null.
            NodeList mediafileList = xmlResponseDocument.getElementsByTagName("MediaFile");
            if (mediafileList.getLength() > 0) {
                return mediafileList.item(0).getTextContent();
            }
        } catch (ParserConfigurationException e) {
            // Parser setup and XML errors are logged and turned into a null result. IOExceptions
            // from opening or reading the connection still propagate.
            Log.d(TAG, e.toString());
        } catch (SAXException e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Builds the base URL with type unencoded, then collects every search criterion into one
     * params string. That string is URL-encoded as a whole, so the server receives it as the
     * single value of params. The page is zero-based: page 2 with pageSize 20 gives
     * limit=20&offset=40.
     */
    public SearchResult getSearchResult(String query, AdvancedSearchData searchData, String type, String searchItemType, SortParam sortParams, int page, int pageSize) throws Exception {
        String url = new String();

        url += "http://api.evderex.pl/netsprint.search";
        String urlParams = new String();
        url += "?type=" + type;
        url += "&params=";

        urlParams += "query=" + query;
        // The item type is optional and is left out entirely when null.
        if (searchItemType != null) {
            urlParams += "&type=" + searchItemType;
        }

        if (sortParams != null) {
            // Sort field and direction are sent as their enum constant names in lower case.
            urlParams += "&sort_by=" + sortParams.getType().name().toLowerCase(Locale.getDefault());
            urlParams += "&sort_order=" + sortParams.getOrder().name().toLowerCase(Locale.getDefault());
        }

        if (searchData != null) {
            if (searchData.type != null) {
                // The comparison is exact and case-sensitive, so any non-null type other than
                // "Audio" selects the video file_type value.
                if (searchData.type.equals("Audio")) {
                    urlParams += "&file_type=Plik dźwiękowy";
                } else {
                    urlParams += "&file_type=MP4 wideo";
                }
            }
            // Either date bound may be omitted independently, and each is formatted with
            // dateFormat.
            if (searchData.dateFrom != null) {
                urlParams += "&date_from=" + dateFormat.format(searchData.dateFrom);
            }
            if (searchData.dateTo != null) {
                urlParams += "&date_to=" + dateFormat.format(searchData.dateTo);
            }
        }

        urlParams += "&limit=" + pageSize;

        urlParams += "&offset=" + pageSize * page;

        // Logs exactly the URL requested on the next line.
        Log.d("url", url + URLEncoder.encode(urlParams, "UTF-8"));

        Reader reader = getUrlReader(url + URLEncoder.encode(urlParams, "UTF-8"));
        Type collectionType = new TypeToken<SearchResult>() {
        }.getType();
        SearchResult response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * Same fetch-and-decode pattern as most methods below: a factory URL, a GET reader, then a
     * Gson decode into one wrapper type.
     */
    public ServiceCategories getServiceCategories() throws Exception {
        String url = serviceRequestFactory.createGetServicesCategories();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ServiceCategories>() {
        }.getType();
        ServiceCategories response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public ServiceCategories getTopServiceCategories() throws Exception {
        String url = serviceRequestFactory.createGetTopServicesCategory();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ServiceCategories>() {
        }.getType();
        ServiceCategories response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Languages getLanguages() throws Exception {
        String url = serviceRequestFactory.createGetLanguages();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Languages>() {
        }.getType();
        Languages response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * Chooses the factory method by news type, passing the same id and page to each. A null type
     * throws NullPointerException at the switch. A constant not listed here leaves url null, and
     * that null is handed to getUrlReader.
     */
    public CategoryMessages getMessagesForTypeItems(NewsType type, int categoryId, int page) throws Exception {

        String url = null;

        switch (type) {
            case audycja:
                url = serviceRequestFactory.createGetMessagesForAudycja(categoryId, page);
                break;
            case kategoria:
                url = serviceRequestFactory.createGetMessagesForCategory(categoryId, page);
                break;
            case program:
                url = serviceRequestFactory.createGetMessagesForProgram(categoryId, page);
                break;
        }

        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<CategoryMessages>() {
        }.getType();
        CategoryMessages response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * Recommendations are requested per device ID, which the factory places into the URL.
     */
    public CategoryMessages getRecomendedData(String deviceID) throws Exception {
        Reader reader = getUrlReader(serviceRequestFactory.createGetRecommendedMessages(deviceID));
        Type collectionType = new TypeToken<CategoryMessages>() {
        }.getType();
        CategoryMessages response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public ArticleDetailed getArticle(int articleId) throws Exception {
        String url = serviceRequestFactory.createGetArticle(articleId);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ArticleDetailed>() {
        }.getType();
        ArticleDetailed response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * Unlike most methods, the caller supplies the complete URL, and the reply is decoded as a
     * JSON array.
     */
    public FileStreamData[] getFileStreamData(String getStreamDataUrl) throws Exception {
        Reader reader = getUrlReader(getStreamDataUrl);
        Type collectionType = new TypeToken<FileStreamData[]>() {
        }.getType();
        FileStreamData[] response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Programs getProgramsItems() throws Exception {
        String url = serviceRequestFactory.createGetProgramyItems();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Programs>() {
        }.getType();
        Programs response = jsonParser.fromJson(reader, collectionType);

        return response;
    }

    public Programs getCategoryItems(String category) throws Exception {
        String url = serviceRequestFactory.createGetCategoryItems(category);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Programs>() {
        }.getType();
        Programs response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Categories getCategories() throws Exception {
        String url = serviceRequestFactory.createGetCategories();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Categories>() {
        }.getType();
        Categories response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Programs getCustomCategory(int id) throws Exception {
        String url = serviceRequestFactory.createGetCustomCategoryItems(id);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Programs>() {
        }.getType();
        Programs response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * Returns only the schedules list from the wrapper. The wrapper is dereferenced directly, so
     * the reply must decode to a non-null object.
     */
    public List<ScheduleItem> getProgramSchedule(int programId) throws Exception {
        String url = serviceRequestFactory.createGetScheduleForProgram(programId);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ProgramSchedule>() {
        }.getType();
        ProgramSchedule response = jsonParser.fromJson(reader, collectionType);
        return response.schedules;
    }

    /**
     * Same as the single-argument overload, but the date string is passed unchanged to the factory
     * for the URL.
     */
    public List<ScheduleItem> getProgramSchedule(int programId, String date) throws Exception {
        String url = serviceRequestFactory.createGetScheduleForProgram(programId, date);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ProgramSchedule>() {
        }.getType();
        ProgramSchedule response = jsonParser.fromJson(reader, collectionType);
        return response.schedules;
    }

    /**
     * The onAir flag is only forwarded to the factory, which decides how it shapes the request.
     */
    public ChannelSchedule getScheduleForChannel(int channelId, boolean onAir) throws Exception {
        String url = serviceRequestFactory.createGetScheduleForChannel(channelId, onAir);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<ChannelSchedule>() {
        }.getType();
        ChannelSchedule response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Programs getSimilarChannels(int channelId) throws Exception {
        String url = serviceRequestFactory.createGetRequestForSimilarChannels(channelId);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Programs>() {
        }.getType();
        Programs response = jsonParser.fromJson(reader, collectionType);
        return response;
    }



    /**************************************************
     * Methods for LP3 start.
     * All methods here will work with LP3 rest api
     * ************************************************/

    public Lp3SongsList getLP3Songs() throws Exception {
        // LP3 reads below follow the same GET-then-decode pattern as the methods above.
        String url = serviceRequestFactory.createGetSongsForLP3();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Lp3SongsList>() {
        }.getType();
        Lp3SongsList response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Lp3YearsList getLP3Years() throws Exception {
        String url = serviceRequestFactory.createGetYearsForLP3();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Lp3YearsList>() {
        }.getType();
        Lp3YearsList response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Lp3RecordList getLP3RecordList(int year) throws Exception {
        String url = serviceRequestFactory.createGetRecordListForLP3(year);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Lp3RecordList>() {
        }.getType();
        Lp3RecordList response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    public Lp3Record getLP3Record(int recordId) throws Exception {
        String url = serviceRequestFactory.createGetRecordForLP3(recordId);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Lp3Record>() {
        }.getType();
        Lp3Record response = jsonParser.fromJson(reader, collectionType);
        return response;
    }


    /**
     * Form-encodes login and password as UTF-8, posts them, and logs the full reply text under the
     * tag "tag" before decoding it.
     */
    public LoginDataLp3 loginLP3(String login, String password) throws Exception {
        String url = serviceRequestFactory.createLoginUserLP3();
        String postText = "login=" + URLEncoder.encode(login, "UTF-8") + "&" + "password=" + URLEncoder.encode(password, "UTF-8");

        String response = HttpUtils.postWtihUrlConnection(url, postText,
                "application/x-www-form-urlencoded", "application/json");
        Log.d("tag", response);
        Type collectionType = new TypeToken<LoginDataLp3>() {
        }.getType();
        LoginDataLp3 loginData = jsonParser.fromJson(response, collectionType);

        return loginData;
    }

    /**************************************************
     * Methods for PR user authorization.
     * ************************************************/

    public LoginData login(String login, String password) throws Exception {
        // Same flow as loginLP3, but against the factory's main login URL and decoded into
        // LoginData.
        String url = serviceRequestFactory.createLoginUser();
        String postText = "login=" + URLEncoder.encode(login, "UTF-8") + "&" + "password=" + URLEncoder.encode(password, "UTF-8");

        String response = HttpUtils.postWtihUrlConnection(url, postText,
                "application/x-www-form-urlencoded", "application/json");

        Log.d("tag", response);
        Type collectionType = new TypeToken<LoginData>() {
        }.getType();
        LoginData loginData = jsonParser.fromJson(response, collectionType);

        return loginData;
    }

    /**
     * Encodes all three fields up front, so a null login, password or email throws
     * NullPointerException from URLEncoder before any request. withFacebook is auto-unboxed, so
     * null throws as well. True appends the AccountJoin action to the factory URL and false
     * appends RegisterNewAccount; the form body is the same in both cases.
     */
    public LoginData register(Boolean withFacebook, String login, String password, String email) throws Exception {
        String url = serviceRequestFactory.createRegister();

        String encodedLogin = URLEncoder.encode(login, "UTF-8");
        String encodedPassword = URLEncoder.encode(password, "UTF-8");
        String encodedEmail = URLEncoder.encode(email, "UTF-8");

        if (withFacebook) {
            url += "/?action=AccountJoin";

        } else {
            url += "/?action=RegisterNewAccount";

        }
        String postText = "login=" + encodedLogin + "&password=" + encodedPassword + "&email=" + encodedEmail;
        String response = HttpUtils.postWtihUrlConnection(url, postText,
                "application/x-www-form-urlencoded", "application/json");

        Log.d("tag", response);
        Type collectionType = new TypeToken<LoginData>() {
        }.getType();
        LoginData loginData = jsonParser.fromJson(response, collectionType);

        return loginData;
    }

    /**
     * Signs in with a GET whose URL the factory builds from the token. The decoded result is
     * logged with toString, so a null decode throws here.
     */
    public LoginData loginFacebook(String token) throws Exception {
        String url = serviceRequestFactory.createFacebookLogin(token);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<LoginData>() {
        }.getType();
        LoginData loginData = jsonParser.fromJson(reader, collectionType);

        Log.d("Login result", loginData.toString());

        return loginData;
    }

    /**
     * Posts the credentials plus the token, each URL-encoded, with the token under the field name
     * accestoken exactly as spelled.
     */
    public LoginData joinAccounts(String login, String password, String accessToken) throws Exception {
        String url = serviceRequestFactory.createJoinAccounts();
        String postText = "login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&accestoken=" + URLEncoder.encode(accessToken, "UTF-8");
        String response = HttpUtils.postWtihUrlConnection(url, postText,
                "application/x-www-form-urlencoded", "application/json");
        Type collectionType = new TypeToken<LoginData>() {
        }.getType();
        LoginData loginData = jsonParser.fromJson(response, collectionType);

        return loginData;
    }

    /**
     * Sends the user's UUID string, the vote id and the chosen songs' track ids as one
     * comma-joined votes field.
     */
    public ResultStatus lp3Vote(UUID userId, int voteId, List<Lp3SongsList.Lp3Song> songs) throws Exception {
        String url = serviceRequestFactory.createVoteLP3();
        String postText = "userid" + "=" + userId.toString() + "&notowanieid" + "=" + voteId + "&votes=";
        for (Lp3SongsList.Lp3Song song : songs) {
            postText += song.trackId + ",";
        }

        // remove last ","
        if (postText.endsWith(",")) {
            // Tracks 5, 9 and 12 first build votes=5,9,12, and the trailing comma is cut here. An
            // empty list leaves votes= with nothing to cut, because the string then ends in "=".
            postText = postText.substring(0, postText.length() - 1);
        }

        String response = HttpUtils.postWtihUrlConnection(url, postText,
                "application/x-www-form-urlencoded", "application/json");
        Type collectionType = new TypeToken<ResultStatus>() {
        }.getType();
        ResultStatus status = jsonParser.fromJson(response, collectionType);

        return status;
    }

    /**
     * Surveys
     */
    public Survey getSurvey(int id) throws Exception {

        String url = serviceRequestFactory.createGetSurvey(id);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<Survey>() {
        }.getType();
        Survey response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * The caller must pass an already form-encoded body. The reply text is returned raw, without
     * decoding.
     */
    public String voteSurvey(String body) throws Exception {
        String response = HttpUtils.postWtihUrlConnection(serviceRequestFactory.createSurveyVote(), body,
                "application/x-www-form-urlencoded", "application/json");

        return response;
    }

    public SurveyResults getSurveyResults(int id) throws Exception {
        String url = serviceRequestFactory.createGetSurveyVotes(id);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<SurveyResults>() {
        }.getType();
        SurveyResults response = jsonParser.fromJson(reader, collectionType);
        return response;
    }

    /**
     * App version check
     */
    public VersionCheck checkVersion(String version) throws Exception {

        // Only the dots in the version are percent-encoded, so "2.1.3" becomes 2%2E1%2E3; other
        // characters go into the URL as given.
        String url = String.format("http://mobileapi.evderex.pl/api/vesrioncheck?version=%s&platform=android",
                version.replace(".", "%2E"));
        // Uses the HttpUtils overload with an extra true argument instead of getUrlReader, then
        // wraps the stream in the same default-charset reader.
        InputStream source = HttpUtils.retrieveStreamWithUrlConnection(url, true);
        Reader reader = new InputStreamReader(source);
        Type collectionType = new TypeToken<VersionCheck>() {
        }.getType();
        VersionCheck response = jsonParser.fromJson(reader, collectionType);

        return response;
    }

    /**
     * Favourites
     */

    public List<PlaylistItem> getUserPlayList(int userId) throws Exception {
        // Every returned item is marked as an Article favourite, whatever the server sent. The
        // loop dereferences the list, so the reply must decode to a non-null array.
        String url = serviceRequestFactory.createGetUserPlaylist(userId);
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<List<PlaylistItem>>() {
        }.getType();
        List<PlaylistItem> response = jsonParser.fromJson(reader, collectionType);

        for (PlaylistItem item : response) {
            item.type = FavouriteType.Article;
        }

        return response;
    }

    /**
     * The request itself is the whole effect: the reader is opened and discarded without reading
     * the reply. Errors from HttpUtils still propagate.
     */
    public void addToFavourites(int userId, int trackId) throws Exception {
        String url = serviceRequestFactory.createAddToPlaylist(userId, trackId);
        getUrlReader(url);
    }

    public void removeFromFavourites(int userId, int trackId) throws Exception {
        // Mirrors addToFavourites with the factory's removal URL, again ignoring the reply.
        String url = serviceRequestFactory.createRemoveFromPlaylist(userId, trackId);
        getUrlReader(url);
    }

    /**
     * Fetches advert settings with the same GET-then-decode flow as the other read methods.
     */
    public AdvertInformation getAdvertInfo() throws Exception {
        String url = serviceRequestFactory.createAdvertInformationURL();
        Reader reader = getUrlReader(url);
        Type collectionType = new TypeToken<AdvertInformation>() {
        }.getType();
        AdvertInformation advertInformation = jsonParser.fromJson(reader, collectionType);
        return advertInformation;
    }
}
