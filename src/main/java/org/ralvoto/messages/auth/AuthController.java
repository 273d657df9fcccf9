/*
 * Keeps one application-wide controller and runs profile requests on a background thread, with
 * results posted back through a Handler. readResponse is the shared helper that turns an HTTP
 * response body into a string.
 */
package org.ralvoto.messages.auth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class AuthController {
	private static AuthController sInstance = null;
	Context context = null;

	private AuthController(Context context) {
		// Stores the application context so that the singleton does not hold on to a shorter-lived
		// context passed by a caller.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized AuthController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AuthController(context);
		}
		return sInstance;
	}
	
	/**
	 * Joins the lines without their line breaks. On any exception it logs and returns what was
	 * read so far, or an empty string if nothing was read.
	 */
	public static String readResponse(HttpURLConnection connection) {
		String response = "";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection
							.getInputStream()));
			response = "";
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					return response;
				}
				response = response + line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AuthController", "getHttpResponse exception"
					+ e.toString());
		}
		return response;
	}

	public final synchronized void requestProfile(ProfileCallback callback,
			String userId, String hashedPassword) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, and the callback later runs on that thread.
		Handler handler = new Handler();
		new Thread(new ProfileFetchTask(this, userId, hashedPassword, callback,
				handler)).start();
	}
}
