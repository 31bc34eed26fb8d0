/*
 * Runs one form-encoded HTTPS POST on a background thread and passes the outcome to a
 * ResponseResolver. Callers add parameters with addParam, then call execute with a path.
 * doInBackground resolves that path against the configured base, writes the encoded parameters and
 * reads the body, storing any failure in lastException. onPostExecute then calls onFailed with
 * that exception, or onSucceeded with the body, on the main thread.
 */
package com.selnevia.jcall.net;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.selnevia.jcall.net.resolver.ResponseResolver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class UcallHttpClient extends AsyncTask<String, Object, String> {

    private static final String TAG = "WebAPI";

    /**
     * Sent in insertion order; a repeated name is sent again as a separate pair.
     */
    ArrayList<Pair<String, String>> params = new ArrayList<>();

    public void addParam(String name, String value) {
        params.add(Pair.create(name, value));
    }

    UcallClientConfiguration config;
    final ResponseResolver resolver;

    public UcallHttpClient(UcallClientConfiguration config, ResponseResolver resolver) {
        this.config = config;
        this.resolver = resolver;
    }

    /**
     * Joins name=value pairs with ampersands, URL-encoding both sides as UTF-8; for example
     * phonenumber with 0123 and oem_id with 1 give phonenumber=0123&oem_id=1, and no parameters
     * give an empty string.
     */
    String parameterString() throws UnsupportedEncodingException {
        String parameter = "";

        for (Pair<String, String> param : params) {
            parameter += URLEncoder.encode(param.first, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(param.second), "UTF-8");
            parameter += "&";
        }

        if (parameter.isEmpty()) {
            return "";
        }

        // Drops the separator added after the last pair.
        return parameter.substring(0, parameter.length() - 1);
    }

    /**
     * Written by doInBackground and read in onPostExecute; it is reset at the start of each run,
     * so null here means success.
     */
    Exception lastException;

    @Override
    protected String doInBackground(String... args) {
        String resultText = null;

        lastException = null;

        InputStream is = null;
        StringBuilder result = new StringBuilder();

        HttpsURLConnection con = null;

        try {
            URL baseURL = new URL(config.path);
            // args[0] is resolved relative to the base, so with a base ending in a slash the path
            // is appended after it.
            URL endPoint = new URL(baseURL, args[0]);

            con = makeHttpsURLConnection(endPoint);

            con.setRequestMethod("POST");
            con.setDoOutput(true);

            PrintWriter printWriter = new PrintWriter(con.getOutputStream());

            String parameter = parameterString();

            Log.i(TAG, "POST:" + endPoint.toString());
            Log.i(TAG, parameter);

            printWriter.write(parameter);
            printWriter.close();

            con.connect();

            int status = con.getResponseCode();

            // Any status other than 200 is reported as a failure carrying the code, and the body
            // is not read.
            if (status != HttpsURLConnection.HTTP_OK) {
                lastException = new InvalidHttpStatusCodeException(status);

                return null;
            }

            is = new BufferedInputStream(con.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            // Lines are joined with no separator, so line breaks in the body are lost.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            resultText = result.toString();

        } catch (Exception e) {
            // Any error, including I/O, encoding or TLS setup failures, becomes the failure passed
            // to the resolver.
            lastException = e;

            return null;

        } finally {
            // Runs on every path, including the early returns, to close the stream and disconnect.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return resultText;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (lastException != null) {
            resolver.onFailed(lastException);
        } else {
            resolver.onSucceeded(s);
        }
    }

    // Connection that checks the server's certificate and host name as the platform does
    private static HttpsURLConnection makeHttpsURLConnection(URL u) throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        HttpsURLConnection con = (HttpsURLConnection) u.openConnection();
        con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        // Passing a null KeyStore makes the factory use the platform's default trust anchors.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] tm = trustManagerFactory.getTrustManagers();
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, tm, new SecureRandom());
        con.setSSLSocketFactory(sslContext.getSocketFactory());

        return con;
    }
}
