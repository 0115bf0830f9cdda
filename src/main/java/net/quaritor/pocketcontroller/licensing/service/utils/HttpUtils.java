/*
 * Static helpers that send GET, DELETE and POST requests with Apache HttpClient and return the
 * response body as a string. Every public method funnels into request, which runs the call and
 * reads the body line by line. POST bodies are built either as URL-encoded form pairs or as a
 * UTF-8 string, and headers are set on the request before it runs. postJSON adds JSON Accept and
 * Content-Type headers to a string body.
 */
package net.quaritor.pocketcontroller.licensing.service.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

    /**
     * Appended after every line read, including the last, so a body "a\r\nb" comes back as
     * "a\nb\n" and an empty body as "".
     */
    private static final String NEW_LINE_SEPARATOR = "\n";

    public static String delete(String url) throws IOException {
        HttpDelete httpDelete = new HttpDelete(url);
        return request(httpDelete);
    }

    public static String get(String url) throws IOException {
        HttpGet httpGet = new HttpGet(url);
        return request(httpGet);
    }

    /**
     * The payload is sent unchanged as a UTF-8 string; only the two JSON headers are added.
     */
    public static String postJSON(String url, String payload) throws IOException {
        return post(url, jsonHeaders(), payload);
    }

    public static String post(String url, List<NameValuePair> headers, List<NameValuePair> payload) throws IOException {
        // The pairs are encoded as an application/x-www-form-urlencoded body.
        HttpEntity entity = new UrlEncodedFormEntity(payload);
        return post(url, headers, entity);
    }

    public static String post(String url, List<NameValuePair> headers, String payload) throws IOException {
        StringEntity entity = new StringEntity(payload, "utf-8");
        return post(url, headers, entity);
    }

    private static String post(String url, List<NameValuePair> headers, HttpEntity entity) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        // setHeader replaces an earlier header of the same name, so if the list repeats a name the
        // last value wins.
        addHeaders(httpPost, headers);
        httpPost.setEntity(entity);
        return request(httpPost);
    }

    //Converts InputStream to String
    private static String streamToString(InputStream is) throws IOException {
        // No charset is given, so bytes are decoded with the platform default charset, whatever
        // the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            // readLine strips both "\n" and "\r\n" endings, which is why each line's ending is
            // rebuilt from NEW_LINE_SEPARATOR.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(NEW_LINE_SEPARATOR);
            }
        } finally {
            try {
                // The content stream is closed even when reading fails; a failure to close is
                // swallowed, so the text read so far is still returned.
                is.close();
            } catch (IOException e) {
                // DO Nothing
            }
        }
        return sb.toString();
    }

    /*
    Generic request for any HTTP method(GET, POST, DELETE, etc.)
    */
    private static String request(HttpRequestBase request) throws IOException {
        // A new client is made for every call, and the status code is not checked, so error pages
        // come back as ordinary body text.
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(request);
        String responseString = streamToString(response.getEntity().getContent());
        return responseString;
    }

    /* Return header list for body JSON*/
    private static List<NameValuePair> jsonHeaders() {
        // Sized for exactly the two headers added below.
        List<NameValuePair> jsonHeaders = new ArrayList<NameValuePair>(2);
        jsonHeaders.add(new BasicNameValuePair(HTTP.ACCEPT_HEADER, HTTP.JSON_CONTENT_TYPE));
        jsonHeaders.add(new BasicNameValuePair(HTTP.CONTENT_TYPE_HEADER, HTTP.JSON_CONTENT_TYPE));
        return jsonHeaders;
    }

    /* Adds list of headers to request */
    private static void addHeaders(HttpRequestBase request, List<NameValuePair> headers) {
        for (NameValuePair pair : headers) request.setHeader(pair.getName(), pair.getValue());
    }

    /*Defines strings special for HTTP*/
    private static class HTTP {
        private static final String ACCEPT_HEADER = "Accept";
        private static final String CONTENT_TYPE_HEADER = "Content-Type";
        private static final String JSON_CONTENT_TYPE = "application/json";

    }

}
