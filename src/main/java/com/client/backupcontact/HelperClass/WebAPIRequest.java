package com.client.backupcontact.HelperClass;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Posts parameters to the backend as a URL-encoded form.
 */
public class WebAPIRequest {

    /**
     * Returns the body of a 200 answer, or "" for any other answer or a failed connection.
     */
    public String performPostCall(String requestURL, HashMap<String, String> postDataParams, Context context) {
        String response = "";
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder urlParameters = new StringBuilder();
            for (String key : postDataParams.keySet()) {
                if (urlParameters.length() > 0) {
                    urlParameters.append("&");
                }
                urlParameters.append(URLEncoder.encode(key, "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(postDataParams.get(key)), "UTF-8"));
            }

            urlConnection = (HttpURLConnection) new URL(requestURL).openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(urlParameters.toString());
            wr.flush();
            wr.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
                response = body.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }
}
