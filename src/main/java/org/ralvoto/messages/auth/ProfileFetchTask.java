/*
 * Sends a form POST with the client id, user id and hashed password to a fixed profile URL on a
 * worker thread. It then posts a ProfileResultRunnable carrying the response to the Handler given
 * by the caller, so the result comes back on that Handler's thread.
 */
package org.ralvoto.messages.auth;

import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.common.account.AccountHelper;

final class ProfileFetchTask implements Runnable {
	private static final String PROFILE_URL = "https://auth.service.example/index.php/tools/ec/get_user_profile.php";

	final AuthController controller;
	final String userId;
	final String hashedPassword;
	final ProfileCallback callback;
	final android.os.Handler handler;

	ProfileFetchTask(AuthController controller, String userId,
			String hashedPassword, ProfileCallback callback, Handler handler) {
		this.controller = controller;
		this.userId = userId;
		this.hashedPassword = hashedPassword;
		this.callback = callback;
		this.handler = handler;
	}

	public final void run() {
		StringBuilder requestBody = new StringBuilder();
		requestBody
				.append("clientID=")
				.append(AccountHelper.getClientId(this.controller.context))
				.append('&').append("userID=").append(this.userId).append('&')
				.append("hashedPasswd=").append(this.hashedPassword);
		// The request body carries the hashed password, so only the user id is logged.
		Log.i("AuthController", "url userID=" + this.userId);
		// Content-Length is taken from these same bytes, so the header and the written body match.
		byte[] bodyBytes = requestBody.toString().getBytes();

		String response = null;
		// Set to -10005 when the exchange finishes without an exception, whatever the HTTP status,
		// and to -10004 when one is thrown; either value goes to the posted runnable.
		int resultCode;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					PROFILE_URL).openConnection();
			// Both timeouts are in milliseconds: up to 60 seconds to connect, but only 2 seconds
			// of waiting on each read.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(2000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					String.valueOf(bodyBytes.length));
			connection.getOutputStream().write(bodyBytes);
			int responseCode = connection.getResponseCode();
			Log.i("AuthController", "responseCode = "
					+ responseCode
					+ " url " + PROFILE_URL);
			// The body is read only for HTTP 200. Any other status leaves response null, and the
			// callback is still called, with null.
			if (200 == responseCode) {
				response = AuthController.readResponse(connection);
			}
			connection.disconnect();
			resultCode = -10005;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AuthController", "exception = " + e.toString());
			resultCode = -10004;
		}
		Log.i("AuthController", "query coins : ...." + response);
		// Nothing is posted when there is no callback, so ProfileResultRunnable can call the
		// callback without its own null check.
		if (this.callback != null) {
			this.handler.post(new ProfileResultRunnable(this, response,
					resultCode));
		}
	}
}
