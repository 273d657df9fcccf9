/*
 * POSTs form-encoded params to an HTTPS URL. When the response body is non-empty, it stores the
 * body in the given intent under "result"; the intent is only filled here, not sent.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.ralvoto.messages.util.DebugLog;

final class RequestUriTask implements Runnable {

    final String url;
    final String params;
    final Intent resultIntent;

    RequestUriTask(String url, String params, Intent in) {
        this.url = url;
        this.params = params;
        this.resultIntent = in;
    }

    @Override
    public void run() {
        HttpsURLConnection conn = null;
        try {
            // A non-HTTPS URL makes this cast throw, and the catch below handles that like any
            // other failure, leaving no result.
            conn = (HttpsURLConnection) new URL(url).openConnection();
            if (conn != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                if (DebugLog.DEBUG)
                    DebugLog.debug("RalvotoXMPPUtils", url + " requestURI params: " + params);

                // The body must be written and the stream closed before getInputStream, which
                // sends the request and waits for the reply.
                OutputStream os = conn.getOutputStream();

                PrintWriter dos = new PrintWriter(os);
                dos.print(params);

                dos.close();
                os.close();

                String result = "";

                InputStream is = conn.getInputStream();
                Scanner s = new Scanner(is);
                // Lines are joined without separators, so a body of "a\nb" becomes "ab".
                while (s.hasNextLine()) {
                    result += s.nextLine();
                }
                s.close();

                if (DebugLog.DEBUG)
                    DebugLog.debug("RalvotoXMPPUtils", "requestURI result: \"" + result + "\"");

                if (!TextUtils.isEmpty(result))
                    resultIntent.putExtra("result", result);
            }

        } catch (Exception e) {
            // Any failure, including a status of 400 or above that makes getInputStream throw, is
            // logged only in debug builds; the intent then has no result extra.
            if (DebugLog.DEBUG)
                DebugLog.debug("RalvotoXMPPUtils", "requestURI exception: " + e);
        } finally {
            // Disconnects on success and on failure.
            if (conn != null)
                conn.disconnect();
        }

    }
}
