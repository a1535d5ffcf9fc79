/*
 * Static HTTP helpers that return a response body as a String, each opening and closing its own
 * connection per call so nothing is shared between calls. getSearchData POSTs UTF-8 form fields
 * and getData sends a GET, both through Apache DefaultHttpClient with 10-second timeouts, and each
 * returns the body for status 200 and an empty string otherwise. The two getServiceObjectString
 * overloads use HttpURLConnection and report failure with a sentinel string: "error" for the
 * overload taking seconds, and "0" for the fixed 30-second one, which also trims the body.
 */
package com.torvenix.bll;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DataRetrieve {

    /**
     * Returns the body decoded as UTF-8 only for status 200. A non-200 status, a timeout or any
     * exception leaves the initial empty string, which looks the same as an empty 200 body.
     */
    public static String getSearchData(String url, List<NameValuePair> mParams) {
        String mResult = "";
        DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
        try {
            HttpPost mHttpPost = new HttpPost(url);
            mHttpPost.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
            // Values are in milliseconds: 10 s to connect and 10 s of socket inactivity per read.
            mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse mHttpResponse = mDefaultHttpClient
                    .execute(mHttpPost);
            if (mHttpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                mResult = EntityUtils.toString(mHttpResponse.getEntity(), HTTP.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, and releases the client's
            // connections.
            mDefaultHttpClient.getConnectionManager().shutdown();
        }
        return mResult;
    }
    /**
     * timeOut is in seconds, so 5 becomes 5000 ms for both connect and read. Returns the untrimmed
     * UTF-8 body, or "error" for a status of 400 or more, a refused connection, a malformed URL or
     * any other I/O failure.
     */
    public static String getServiceObjectString(String path, int timeOut) {
        String rString = "";
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        StringBuffer result_buffer = null;
        int post = timeOut * 1000;

        try {
		/*
		 * 取得网络资源
		 */
            URL url = new URL(path);

		/*
		 * 打开连接资源
		 */
            connection = (HttpURLConnection) url.openConnection();

            // Starts at 404 so that, when the ConnectException below is caught, the >= 400 branch
            // still runs and returns "error" without reading.
            int responseCode = 404;

            try {
                // Timeouts must be set before getResponseCode, which opens the connection and
                // sends the request.
                connection.setConnectTimeout(post);
                connection.setReadTimeout(timeOut * 1000);
                responseCode = connection.getResponseCode();
            } catch (ConnectException e) {
                e.printStackTrace();
            }

            if (responseCode >= 400) {
                rString = "error";
            } else {

			/*
			 * 获得输入流
			 */
                connection.connect();
                inputStream = connection.getInputStream();
                result_buffer = new StringBuffer();

			/*
			 * 标准读取方式
			 */
                InputStreamReader reader = new InputStreamReader(inputStream, HTTP.UTF_8);
                // Each call allocates a 1,048,576-char buffer; read may fill less of it, and len
                // bounds the append.
                char[] chars = new char[1024 * 1024];
                int len = 0;
                // The stream is decoded as UTF-8 across chunk boundaries.
                while ((len = reader.read(chars)) != -1) {
                    result_buffer.append(chars, 0, len);
                }

			/*
			 * 返回获取到的String值
			 */
                rString = result_buffer.toString();

            }
        } catch (MalformedURLException e) {
            // Every catch maps to the same "error" sentinel. A read timeout lands in the
            // IOException catch, since the inner try handles only ConnectException.
            e.printStackTrace();
            rString = "error";

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            rString = "error";

        } catch (IOException e) {
            e.printStackTrace();
            rString = "error";

        } finally {
            // The stream is closed before disconnecting; a failure while closing is only logged
            // and leaves rString as already set.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != connection) {
                    connection.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return rString;
    }


    /**
     * Same flow as the timed overload but with fixed 30-second timeouts, "0" instead of "error" on
     * every failure path, and the body trimmed, so " 12\n" returns "12".
     */
    public static String getServiceObjectString(String path) {
        String rString = "";
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        StringBuffer result_buffer = null;

        try {
		/*
		 * 取得网络资源
		 */
            URL url = new URL(path);

		/*
		 * 打开连接资源
		 */
            connection = (HttpURLConnection) url.openConnection();

            int responseCode = 404;

            try {
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                responseCode = connection.getResponseCode();
            } catch (ConnectException e) {
                e.printStackTrace();
            }

            if (responseCode >= 400) {
                rString = "0";
            } else {

			/*
			 * 获得输入流
			 */
                connection.connect();
                inputStream = connection.getInputStream();
                result_buffer = new StringBuffer();

			/*
			 * 标准读取方式
			 */
                InputStreamReader reader = new InputStreamReader(inputStream, HTTP.UTF_8);
                char[] chars = new char[1024 * 1024];
                int len = 0;
                while ((len = reader.read(chars)) != -1) {
                    result_buffer.append(chars, 0, len);
                }

			/*
			 * 返回获取到的String值
			 */
                rString = result_buffer.toString().trim();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            rString = "0";

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            rString = "0";

        } catch (IOException e) {
            e.printStackTrace();
            rString = "0";

        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != connection) {
                    connection.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return rString;
    }

    /**
     * Returns the UTF-8 body for status 200. Any other status is logged under the "status code
     * error" tag and, like an IOException, yields an empty string. The finally block shuts the
     * client down on each of these paths.
     */
    public static String getData(String url) {
        String mResult = "";
        HttpClient mHttpClient = new DefaultHttpClient();
        mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        HttpGet mHttpGet = new HttpGet(url);
        HttpResponse mHttpResponse;
        try {
            mHttpResponse = mHttpClient.execute(mHttpGet);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                mResult = EntityUtils.toString(mHttpResponse.getEntity(), HTTP.UTF_8);

            } else {
                Log.i("status code error", ""
                        + mHttpResponse.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }

        return mResult;
    }
}
