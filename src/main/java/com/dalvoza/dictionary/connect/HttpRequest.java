/*
 * Sends a form-encoded POST and returns the response body as a string, or a small JSON error
 * object when the request fails. The static username and password are read only when authorize is
 * true, so they must be set before such a call. Callers tell the two outcomes apart by content: an
 * error reply has a status field equal to CONNECTION_ERROR and a desc message, while a successful
 * body is passed through unchanged.
 */
package com.dalvoza.dictionary.connect;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * Shared by every call, and sent together as Basic credentials in the form username:password.
     */
    public static String username;
    public static String password;

    public static String CONNECTION_ERROR = "E100";

    /**
     * urlParameters is written as the request body unchanged, so it must already be URL-encoded in
     * key=value&key=value form.
     */
    public static String Post(String urlString, String urlParameters, boolean authorize) {

        JSONObject response = new JSONObject();
        HttpURLConnection connection = null;
        String str = null;

        try {
            //Create connection
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            if(authorize) {
                // NO_WRAP keeps the encoded value on one line, as a header value must be.
                String basicAuth = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + basicAuth);
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestProperty("Content-Length",
                    Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);

            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            // getInputStream throws an IOException for HTTP error statuses such as 404 or 500, so
            // those replies take the network error path below instead of returning the server's
            // body.
            InputStream in = connection.getInputStream();
            DataInputStream datastream = new DataInputStream(new BufferedInputStream(in));
            ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
            byte[] b = new byte[32];
            int read;
            while ((read = datastream.read(b)) != -1){
                // The bytes are decoded once at the end, so a character split across chunks stays
                // whole.
                responseBytes.write(b, 0, read);
            }
            datastream.close();
            // toString decodes the collected bytes with the platform default charset.
            str = responseBytes.toString();


        } catch (MalformedURLException e){
            // Each catch builds the same JSON shape, differing only in desc, and returns it
            // directly. The finally block still disconnects before that return takes effect.
            str = "Error: Network:101";
            e.printStackTrace();
            try {
                response.put("status", CONNECTION_ERROR);
                response.put("desc", str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return response.toString();

        } catch (ProtocolException e){
            str = "Error: Network:102";
            e.printStackTrace();
            try {
                response.put("status", CONNECTION_ERROR);
                response.put("desc", str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return response.toString();
        } catch (IOException e){
            // This desc carries HTML markup, so it is meant to be shown through Html.fromHtml.
            str = "<font color='red'>Network error, Please see your internet connection</font>";
            e.printStackTrace();
            try {
                response.put("status", CONNECTION_ERROR);
                response.put("desc", str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return response.toString();
        } finally {
            if(connection != null) {
                connection.disconnect();
            }

        }
        // Reached only after the whole body was read without an exception.
        return str;
    }
}
