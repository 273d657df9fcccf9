/*
 * Translates text over HTTP through one lazily created instance. translateText asks
 * getAuthorizationHeader for a bearer header. That method fetches a token with requestAccessToken
 * whenever the cached one is null, and it schedules ExpiryTask to null the token
 * tokenRefreshSeconds later. The GET reply is XML, and parseStringResponse pulls out the text of
 * its "string" element. Each failure path returns the original text rather than throwing.
 */
package org.ralvoto.messages.xmpp;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.ralvoto.messages.util.DebugLog;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Translates text through the Microsoft Translator HTTP API.
 *
 */
public final class TranslatorService{
	
	/**
	 * Created on first getInstance call; the static synchronized method ensures only one is built.
	 */
	private static TranslatorService instance;
	
	private final String scope = "http://api.microsofttranslator.com";
	private final String grantType = "client_credentials";
    private final String clientId = "YOUR_CLIENT_ID";
    private final String clientSecret = "YOUR_CLIENT_SECRET";
	
    private String tokenType;
    /**
     * Delay before ExpiryTask clears the token: expires_in minus 60, floored at 0, e.g. 600 gives
     * 540.
     */
    private int tokenRefreshSeconds;
    /**
     * Package-private so ExpiryTask can null it; null makes the next getAuthorizationHeader
     * request a new token.
     */
    String accessToken;
    private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture refreshTask;
    /**
     * One Runnable instance, rescheduled for each newly fetched token.
     */
    private final Runnable expiryTask = new ExpiryTask(this);
    
    private TranslatorService() {
    }
    
	//static synchronized function
	public static synchronized TranslatorService getInstance() {

        if (instance == null) {
        	instance = new TranslatorService();
        }
        return instance;
    }

    private String getAuthorizationHeader() {
        if (accessToken == null) {
            //Re-request the access token.
            accessToken = requestAccessToken();

            // Clear any existing refresh task.
            if (refreshTask != null) {
                // Cancels the old expiry so it cannot wipe the new token early.
                refreshTask.cancel(true);
                refreshTask = null;
            }
            refreshTask = scheduler.schedule(expiryTask, tokenRefreshSeconds, TimeUnit.SECONDS);
        }

        if (accessToken != null) {
            return "Bearer " + accessToken;
        }
        // Reached when requestAccessToken failed; translateText then returns the text untouched.
        return null;
    }
    
    /**
	 * Translate the text as specified language
	 * @param text text to translate
	 * @param from source language code
	 * @param to target language code
	 * @return the translation, or the original text on failure
	 */
	public final String translateText(String text, String from, String to){
		// No request is made when either language is missing or both are equal; the text is
		// returned as is.
		if(TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || from.equals(to)){
			return text;
		}
		String authorizationHeader = getAuthorizationHeader();
		if (authorizationHeader == null) {
            return text;
        }
		String ret = text;
		String uri;
		try{
			// Only text is URL-encoded; from and to are appended unchanged. An encoding failure
			// returns the original text.
			uri = "http://api.microsofttranslator.com/v2/Http.svc/Translate?text="
				+ URLEncoder.encode(text, "UTF-8") + "&from="
				+ from + "&to=" + to;
			if(DebugLog.enabled){
				DebugLog.d("TranslatorService", "translateText uri=" + uri);
			}
		}catch (Exception e) {
			return text;
		}
		// Keeps looping only on status 400 while retries remain. retry is 1, then 2, then 3, so
		// there are at most three requests and two token refreshes.
		boolean bReloadToken = false;
		int retry = 0;
		do{
			retry++;
			try {
				// A new client is created for every attempt.
				HttpClient httpClient= XmppUtils.createHttpClient();
				HttpGet httpget = new HttpGet(uri);
				httpget.setHeader("Authorization", authorizationHeader);
				HttpResponse response = httpClient.execute(httpget);
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == 200){
					HttpEntity entity = response.getEntity();
					if (entity != null)   
					{   
						String translation = TranslatorService.parseStringResponse(entity.getContent());
						if(DebugLog.enabled) DebugLog.d("TranslatorService", "translate text : " + text + " result ===== " + translation);
						// A null parse result keeps ret as the original text.
						if (translation != null) ret = translation;
					}
					break;
				}else if(statusCode == 400){
					if(retry < 3){
						accessToken = null;
						authorizationHeader = getAuthorizationHeader();
						bReloadToken = true;
					}else{
						bReloadToken = false;
					}
				}else {
					if(DebugLog.enabled) DebugLog.d("TranslatorService", "translate text : " + text + " error " + statusCode);
					bReloadToken = false;
				}
			} catch (Exception e){
				DebugLog.e("TranslatorService", "translateText exception: " + e);
				// Exceptions end the loop rather than retrying.
				bReloadToken = false;
			}
			
		}while(bReloadToken);
		  
		return ret;
	}

	/**
	 * Scans pull-parser events until the first start tag named "string" and returns its text. It
	 * returns null if a closing "string" tag or the end of the document comes first, or on any
	 * exception.
	 */
	private static String parseStringResponse(InputStream inputStream) {
        // Response example: <string xmlns="http://schemas.microsoft.com/2003/10/Serialization/">Translation result</string>
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            boolean done = false;
            while (!done) {
                int type = parser.next();
                switch (type) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("string")) {
                        // We have a winner.
                        return parser.nextText();
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("string")) {
                        done = true;
                    }

                    break;
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
                }
            }
        } catch (Exception ex) {
            // Return null to indicate failure.
        }

        return null;
    }
    

    /**
     * Request an access token from the marketplace.
     * @return the access token, or null on failure
     */
    private String requestAccessToken() {
        String responseStr;
        try {
        	String postData =
                    "client_id=" + URLEncoder.encode(clientId, "UTF-8") +
                    "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") +
                    "&scope=" + URLEncoder.encode(scope, "UTF-8") +
                    "&grant_type=" + URLEncoder.encode(grantType, "UTF-8");
        	responseStr = XmppUtils.postRequest("https://datamarket.accesscontrol.windows.net/v2/OAuth2-13",postData);
            // A null reply from postRequest yields no token.
            if(responseStr == null) return null;
        } catch (Exception exception) {
        	if(DebugLog.enabled){
        		DebugLog.d("TranslatorService", "getToken failure, exception " + exception);
        	}
        	return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            String accessToken = jsonObj.getString("access_token");
            tokenType = jsonObj.getString("token_type");
            String expiresInSec = jsonObj.getString("expires_in");

            //Refresh the accessToken 60 seconds earlier.
            tokenRefreshSeconds = Integer.parseInt(expiresInSec) - 60;
            // A short lifetime such as 30 would give -30 here; it is clamped to 0 so the token
            // expires at once.
            tokenRefreshSeconds = tokenRefreshSeconds > 0 ? tokenRefreshSeconds : 0;
            if(DebugLog.enabled){
            	// The token value itself is masked in the log.
            	DebugLog.d("TranslatorService", "getToken result accessToken : ***");
            	DebugLog.d("TranslatorService", "getToken result tokenType : " + tokenType);
            	DebugLog.d("TranslatorService", "getToken result expiresIn : " + expiresInSec + " --- " + tokenRefreshSeconds + " seconds ");
            }

            return accessToken;
        } catch (Exception exception) {
        	if(DebugLog.enabled){
        		DebugLog.e("TranslatorService", "getToken exception: " + exception);
        	}
        }

        // We failed all that is sane and holy. Time to wipe our hands of this.
        return null;
    }

}
