/*
 * Downloads a URL over HTTP, turns the JSON body into an ApiResponse and hands it to a callback.
 * When started, run calls the static fetch. fetch opens the connection, reads the whole body
 * through readStream as UTF-8, parses it as a JSON object or else an array, and sets success, data
 * or an error code. fetch can also be called directly and then blocks the calling thread.
 */
package com.syteza.weather.data;

import android.text.TextUtils;
import android.util.Log;

import com.syteza.weather.forecast.ApiResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求天气数据的线程
 */
public class WeatherRequestThread extends Thread {
    private String url;

    public interface ResponseCallback {
        public void onResponse(ApiResponse resp);
    }

    private ResponseCallback listener = null;

    public WeatherRequestThread(String url, ResponseCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no listener the request is not made at all, since nothing would receive the result.
        if (listener != null) {
            ApiResponse response = fetch(url);
            listener.onResponse(response);
        }
    }



    /**
     * Returns null for a malformed URL, for a non-200 status, or for any failure before the body
     * has been read; otherwise it returns an ApiResponse.
     */
    public static ApiResponse fetch(String urlString) {
        URL url = null;
        ApiResponse response = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 30 seconds.
            urlConnection.setConnectTimeout(30 * 1000);

            if (urlConnection.getResponseCode() == 200) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String dataString = readStream(in);
                Log.d("weather", "source get: " + dataString);
                if (TextUtils.isEmpty(dataString)) {
                    Log.d("weather", "request url: " + urlString);
                }
                in.close();
                // An empty body or the literal text null is reported as a failure carrying the
                // HTTP status, which inside this branch is always 200.
                if(dataString != null && !TextUtils.isEmpty(dataString)&& !dataString.equals("null")){
                    response = new ApiResponse();
                }else{
                    response = new ApiResponse();
                    response.setSuccess(false);
                    response.setCode(String.valueOf(urlConnection.getResponseCode()));
                    return response;
                }

                Object data;
                // Tries an object first and falls back to an array. If neither parses, the
                // exception is caught below and the new response is returned with no success flag
                // or data set.
                try{
                    data=new JSONObject(dataString);
                }catch (Exception e){
                    Log.d("weather","It is a JSONArray");
                    data=new JSONArray(dataString);
                }

                if (data instanceof JSONObject) {
                    if(((JSONObject) data).has("ret")){
                        int retError=((JSONObject) data).getInt("ret");
                        //ret值为0代表成功
                        if(retError == 0 || retError == 1002){
                            response.setSuccess(true);
                            response.setData(data);
                        }else{
                            response.setSuccess(false);
                            response.setCode(String.valueOf(retError));
                        }
                    }else{//没有ret字段
                        response.setSuccess(true);
                        response.setData(data);
                    }
                }

                if (data instanceof JSONArray) {
                    response.setSuccess(true);
                    response.setData(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path once the connection is opened, including the early return
            // for an empty body.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Collects all bytes in 1024-byte chunks before decoding, so a multi-byte UTF-8 character
     * split across two chunks is still decoded whole.
     */
    private static String readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        String result = new String(outStream.toByteArray(), "UTF-8");
        outStream.close();
        return result;
    }
}
