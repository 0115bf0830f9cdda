/*
 * Fetches an app catalog as JSON over HTTP or HTTPS, turns it into AppCatalogEntry objects, and
 * also fetches single descriptions, configuration URIs and files such as icons. Every network call
 * goes through getNewHttpClient, which builds a new client whose HTTPS scheme uses a TLS context
 * with the trust manager the provider creates for the target host. getJsonObject uses that client
 * to read a response body into one string, which createAppCatList, getDescription and
 * getConfigureUri then parse with org.json. While parsing, each entry's installed state is looked
 * up from the installation info service. Network and JSON failures are logged and become null,
 * empty strings, partial lists or no file, and are not thrown.
 */
package net.quaritor.mobicontrol.appcatalog;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.UiSSLSocketFactory;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.ssl.AppCatalogX509TrustManagerProvider;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.net.io.Util;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCatJsonProcessor {

    /**
     * Only status 200 counts as success, so any other code, including other 2xx codes, is handled
     * as a failed download.
     */
    private static final int HTTP_OK = 200;
    /**
     * Scheme names and default ports registered in getNewHttpClient, plain sockets for http on 80
     * and the TLS socket factory for https on 443.
     */
    private static final java.lang.String HTTP_SCHEME = "http";
    private static final java.lang.String HTTPS_SCHEME = "https";
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    private final Logger logger;
    @NotNull
    private final Environment environment;
    private final ApplicationInstallationInfoService applicationInstallationInfoService;
    private final AppCatalogX509TrustManagerProvider trustManagerProvider;

    /**
     * Keys read from each element of the top-level "Apps" array by createAppCatList and
     * getDescription.
     */
    public static final String DESCRIPTION = "Description";
    public static final String TYPE = "Type";
    public static final String APP_ID = "AppID";
    public static final String SCREENSHOT_URLS = "ScreenshotURLs";
    public static final String ICON_URL = "IconURL";
    public static final String VENDOR = "Vendor";

    public static final String MANDATORY = "Mandatory";
    public static final String INSTALL_URL = "InstallURL";
    public static final String VERSION = "Version";
    public static final String NAME = "Name";
    public static final String PRICE = "Price";

    /**
     * Only checked for being present and non-empty in a catalog element; CONFIGURATION_URI is read
     * instead from the separate document fetched by getConfigureUri.
     */
    public static final java.lang.String CONFIGURATION_URI_TEMPLATE = "ConfigurationUriTemplate";
    public static final String CONFIGURATION_URI = "ConfigurationUri";

    @Inject
    public AppCatJsonProcessor(@NotNull Logger logger,
                               @NotNull Environment environment,
                               @NotNull ApplicationInstallationInfoService applicationInstallationInfoService,
                               @NotNull AppCatalogX509TrustManagerProvider trustManagerProvider) {
        this.environment = environment;
        this.logger = logger;
        this.applicationInstallationInfoService = applicationInstallationInfoService;
        this.trustManagerProvider = trustManagerProvider;
    }

    /**
     * Returns null only when the URL validator rejects the URL; any later failure still returns a
     * string. For example a 404 response returns "" because nothing was appended. Callers that
     * parse the result must expect an empty string as well as null.
     */
    @Nullable
    public String getJsonObject(@NotNull String jsonUrl) {
        if (!UrlValidator.getInstance().isValid(jsonUrl)) {
            return null;
        }

        // On a failed request the content read so far is returned (empty if nothing was read)
        StringBuilder builder = new StringBuilder();
        InputStreamReader streamReader = null;
        try {
            // The host is passed so the trust manager can be created for that host before the
            // client exists.
            final HttpClient httpClient = getNewHttpClient(Uri.parse(jsonUrl).getHost());

            // URI.create throws IllegalArgumentException on bad syntax, which the catch below
            // logs.
            HttpGet httpGet = new HttpGet(URI.create(jsonUrl));

            logger.debug("[AppCatJsonProcessor][getJsonObject]Connecting to: %s", jsonUrl);
            long initialTime = System.currentTimeMillis();
            HttpResponse response = httpClient.execute(httpGet);
            logger.debug("[AppCatJsonProcessor][getJsonObject]Total Network Transfer Time: %dms", System.currentTimeMillis() - initialTime);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == HTTP_OK) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent(); //Get the Response Body
                streamReader = new InputStreamReader(inputStream); //Create a reader

                BufferedReader reader = new BufferedReader(streamReader); //Wrap in BufferedReader to prevent multiple read action

                try {
                    // readLine drops line terminators, so the body lines are joined with no
                    // separator; a body of "{" and "}" on two lines becomes "{}", which JSON
                    // parsing accepts because whitespace between tokens is optional.
                    for (String aux = reader.readLine(); aux != null; aux = reader.readLine()) {
                        builder.append(aux);
                    }
                } finally {
                    reader.close();
                }
            } else {
                logger.error("[Application Catalog][JSON]Failed to download JSON");
            }
        } catch (ClientProtocolException e) {
            logJsonError(e);
        } catch (IOException e) {
            logJsonError(e);
        } catch (IllegalArgumentException e) {
            logJsonError(e); // invalid url (mailformed url)
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    logJsonError(e);
                }
            }
        }

        return builder.toString();
    }

    private void logJsonError(Exception e) {
        logger.error("[AppCatJsonProcessor] Exception", e);
    }

    /**
     * Expects a top-level object holding an "Apps" array. A JSONException, from unparsable text, a
     * missing "Apps" or an element without Name, ends the loop, and the entries added before it
     * are still returned, so the result may be partial or empty.
     */
    public List<AppCatalogEntry> createAppCatList(String str) {
        List<AppCatalogEntry> list = new ArrayList<AppCatalogEntry>();

        try {
            JSONObject obj = new JSONObject(str);
            JSONArray jsonArray = obj.getJSONArray("Apps");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject categoryObj = jsonArray.getJSONObject(i);
                // optString with a null fallback gives null for an absent key, so entries can
                // carry null fields.
                String description = categoryObj.optString(DESCRIPTION, null);
                String typeStr = categoryObj.optString(TYPE, null);
                // A missing or unknown Type falls back to the consumer type, which
                // AppCatalogEntry.isMarketApp counts as a market app.
                AppCatalogType type = getItemTypeOrDefault(typeStr, AppCatalogType.APP_TYPE_CONSUMER);
                String appId = categoryObj.optString(APP_ID, null);

                final AppCatalogEntryState state;
                // The installed state is decided once here; later changes are made through
                // AppCatalogEntry.setState.
                if (applicationInstallationInfoService.isApplicationInstalled(appId)) {
                    state = AppCatalogEntryState.INSTALLED;
                } else {
                    state = AppCatalogEntryState.INSTALL;
                }

                JSONArray screenShotUrlsJson;
                List<String> screenShotUrls = new ArrayList<String>();
                // A missing or non-array ScreenshotURLs value gives the entry no screenshots and
                // does not stop parsing.
                try {
                    screenShotUrlsJson = categoryObj.getJSONArray(SCREENSHOT_URLS);
                } catch (JSONException e) {
                    screenShotUrlsJson = new JSONArray();
                }

                int screenShotNumberUrls = screenShotUrlsJson.length();
                for (int index = 0; index < screenShotNumberUrls; index++) {
                    // Each element is converted with toString, so a number element such as 5
                    // becomes the string "5".
                    screenShotUrls.add(screenShotUrlsJson.get(index).toString());
                }

                String iconUrls = categoryObj.optString(ICON_URL, null);
                String vendor = categoryObj.optString(VENDOR, null);
                String version = categoryObj.optString(VERSION, null);
                // Name is the only required key; getString throws JSONException when it is absent,
                // which stops the whole loop.
                String name = categoryObj.getString(NAME);
                String installUrl = categoryObj.optString(INSTALL_URL, null);
                boolean mandatory = categoryObj.optBoolean(MANDATORY, false);
                // The price text is parsed; when parseDouble yields no value, for a missing key or
                // unparsable text, the price is 0.0, which AppCatalogEntry.isFree treats as free.
                Double price = ParseUtils.parseDouble(categoryObj.optString(PRICE, null)).or(0.0d);
                // Only the presence of a non-empty template matters; for a missing key the ""
                // fallback has length 0, so the flag is false.
                boolean hasConfigureUriFlag = categoryObj.optString(CONFIGURATION_URI_TEMPLATE, "").length() > 0;

                AppCatalogEntry tmp = new AppCatalogEntry(environment,
                        description, type, appId, screenShotUrls, iconUrls, vendor, mandatory,
                        price, installUrl, version, name, hasConfigureUriFlag, state);
                list.add(tmp);
            }
        } catch (JSONException e) {
            logger.error("[AppCatJsonProcessor][createAppCatList] unable to update AppCatalog, JSON is corrupt or not available");
        }

        logger.debug("[AppCatJsonProcessor][createAppCatList] Numbe of Entries: %d", list.size());
        return list;
    }

    /**
     * Logs any type string AppCatalogType.fromString cannot map, including null, and returns the
     * given default.
     */
    private AppCatalogType getItemTypeOrDefault(String typeStr, AppCatalogType defaultValue) {
        AppCatalogType res = AppCatalogType.fromString(typeStr);

        if (res == null) {
            logger.error("[AppCatalog] unsupported type [%s]", typeStr);
            res = defaultValue;
        }

        return res;
    }
    
    /**
     * Requests the catalog URL with "?appId=" and the id appended, then returns the Description of
     * the first "Apps" element whose AppID equals appId. It returns "" when the URL is rejected,
     * when no element matches, or when parsing fails; a failed download yields "", which
     * JSONObject rejects, so that case also ends in "".
     */
    public String getDescription(String appId, AppCatalogStorage appCatStorage) throws AppCatalogStorageException {
        String description = "";
        String json = getJsonObject(appCatStorage.getJsonAppCatUrl() + "?appId=" + appId);
        if (json == null) {
            return description;
        }
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jsonArray = jObject.getJSONArray("Apps");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String id = jsonObj.optString(APP_ID, null);
                // Elements without an AppID give a null id, which never equals appId.
                if (appId.equals(id)) {
                    description = jsonObj.optString(DESCRIPTION, "");
                    return description;
                }
            } //end of for loop
        } catch (JSONException e) {
            logJsonError(e);
        }
        return description;
    }

    @Nullable
    public Uri getConfigureUri(final String json) {
        try {
            String jsonObject = getJsonObject(json);
            if (jsonObject == null) {
                return null;
            }
            String uriStr = new JSONObject(jsonObject).getString(CONFIGURATION_URI);

            // Java escape sequences left in the value after JSON decoding are turned into
            // characters before parsing, so text holding a backslash followed by u003d becomes
            // "=".
            return Uri.parse(parseConfigString(uriStr));
        } catch (JSONException e) {
            logger.debug(e.getMessage());
        } catch (IOException e) {
            logger.debug(e.getMessage());
        }

        return null;
    }

    /**
     * Writes the unescaped form of str into a StringWriter and returns it; IOException comes from
     * the Writer overload of unescapeJava.
     */
    @VisibleForTesting
    public static String parseConfigString(String str) throws IOException {
        Writer writer = new StringWriter();
        StringEscapeUtils.unescapeJava(writer, str);
        return writer.toString();
    }

    /**
     * Streams the body of a 200 response into the destination file, which FileOutputStream creates
     * or truncates. Other status codes are only logged and leave the file alone. Nothing is
     * returned, so callers cannot tell from this call whether the file was written.
     */
    public void downloadViaHttp(String downloadUrl, String destinationFilePath) {
        try {
            final HttpClient httpClient = getNewHttpClient(Uri.parse(downloadUrl).getHost());
            // HttpGet(String) throws IllegalArgumentException for an invalid URI, which the last
            // catch logs.
            HttpGet httpGet = new HttpGet(downloadUrl);
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HTTP_OK) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent(); //Get the Response Body

                File file = new File(destinationFilePath);
                OutputStream outputStream = new FileOutputStream(file);
                // Copies until the input stream reaches its end.
                Util.copyStream(inputStream, outputStream);
                outputStream.close();
            } else {
                logger.error("Web server retruned error code when downloading icon: " + statusCode);
            }
        } catch (MalformedURLException e) {
            logger.error("[AppCat]Mallformed URL downloading Icon", e);
        } catch (IOException e) {
            logger.error("[AppCat]IOException downloading Icon", e);
        } catch (NullPointerException e) {
            logger.error("[AppCat]NullPointerException downloading Icon", e);
        } catch (IllegalArgumentException e) {
            logger.error("[AppCat]Invalid URL downloading Icon", e);
        }
    }

    /**
     * Builds a new client on each call, with HTTP/1.1, UTF-8 content charset, and a thread-safe
     * connection manager over the http and https schemes. If any of the listed security exceptions
     * is thrown while building the TLS context or socket factory, it is logged and a plain
     * DefaultHttpClient with the library's default setup is returned.
     */
    public HttpClient getNewHttpClient(String host) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            final X509TrustManager trustmanager = trustManagerProvider.createForHost(host);
            // Null key managers make SSLContext use the installed providers' default key manager
            // factory; only the trust side is customised per host.
            sslContext.init(null, new TrustManager[]{trustmanager}, new SecureRandom());

            UiSSLSocketFactory sf = new UiSSLSocketFactory(sslContext);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme(HTTP_SCHEME,
                    PlainSocketFactory.getSocketFactory(), HTTP_PORT));
            registry.register(new Scheme(HTTPS_SCHEME, sf, HTTPS_PORT));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (UnrecoverableKeyException e) {
            logger.error("[AppCatJsonProcessor][getNewHttpClient]UnrecoverableKeyException");
        } catch (NoSuchAlgorithmException e) {
            logger.error("[AppCatJsonProcessor][getNewHttpClient]NoSuchAlgorithmException");
        } catch (KeyStoreException e) {
            logger.error("[AppCatJsonProcessor][getNewHttpClient]KeyStoreException");
        } catch (KeyManagementException e) {
            logger.error("[AppCatJsonProcessor][getNewHttpClient]KeyManagementException");
        }

        return new DefaultHttpClient();
    }
}
