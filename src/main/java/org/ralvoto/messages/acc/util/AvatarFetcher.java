/*
 * Supplies a round avatar bitmap to the image cache from a single key string. Keys longer than 10
 * characters are treated as Base64 image data and decoded in memory. Shorter keys are parsed as a
 * numeric account id, turned into an icon URL by XmppUtils.buildRoomId, and downloaded over HTTP
 * using the owning AvatarLoader's timeouts. Any decoded image is cropped to a circle, while an
 * empty key, unreadable data or a failed request gives null.
 */
package org.ralvoto.messages.acc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.image.BitmapProvider;
import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.UrlInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.jivesoftware.smack.util.StringUtils;

final class AvatarFetcher  implements BitmapProvider {
	final AvatarLoader owner;
    private final String avatarKey;
	
	public AvatarFetcher(AvatarLoader man, String accIcon) {
		this.owner = man;
        this.avatarKey = accIcon;
	}
	
	@Override
    public final Bitmap loadBitmap() {
        if (!TextUtils.isEmpty(avatarKey)) {

            Log.i("xsm", "============================================= load from avatar : "
                    + avatarKey);

            // For example, the 5-character key "12345" takes the network path, while a
            // 200-character Base64 payload is decoded here.
            if (avatarKey.length() > 10) {
                byte[] data = StringUtils.decodeBase64(avatarKey);
                Bitmap bitmap = null;
                // Null or empty decoded data skips bitmap decoding.
                if (data != null && data.length > 0) {
                    bitmap = BitmapUtils.decode(data, data.length);

                    if (bitmap != null) {
                        return MessageUtils.toCircleBitmap(bitmap);
                    }
                }

                // This is reached only when nothing could be decoded, so it returns null.
                return bitmap;
            } else {
                return loadFromNetwork(avatarKey);
            }
        }

        return null;
    }
	 private Bitmap loadFromNetwork(String accId) {
		
	        // A key that is not a valid int, such as "12a", returns null before any network work.
	        int intAccId = 0;
	        try {
	            intAccId = Integer.valueOf(accId);
	        } catch (Exception e) {
	            return null;
	        }
	        Bitmap bitmap = null;
	        // The icon location is built from the current user's name and token plus the account
	        // id; a null result skips the request.
	        UrlInfo cred = XmppUtils.buildRoomId(AccountHelper.getUserName(owner.context), AccountHelper.getAccountToken(owner.context), intAccId);
	        if (cred != null) {
	            // The URL is the plain concatenation of baseUrl and path.
	            String iconUrl = cred.baseUrl + cred.path;
	            HttpGet get = new HttpGet(iconUrl);

	            HttpParams params = new BasicHttpParams();
	            // Both timeouts are in milliseconds (30000 by default in AvatarLoader), and a new
	            // client is built for each call.
	            HttpConnectionParams.setConnectionTimeout(params, owner.connectTimeout);
	            HttpConnectionParams.setSoTimeout(params, owner.socketTimeout);
	            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	            HttpClient client = new DefaultHttpClient(params);

	            try {
	                HttpResponse response = client.execute(get);
	                // Only HTTP 200 is decoded; any other status falls through to the final null.
	                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                    InputStream is = response.getEntity().getContent();

	                    // SkipSafeInputStream's skip keeps looping until the full count is skipped
	                    // or the stream ends.
	                    bitmap = BitmapFactory.decodeStream(new SkipSafeInputStream(is));

	                    if (bitmap != null) {
	                        bitmap = MessageUtils.toCircleBitmap(bitmap);
	                    }
	                    // The content stream is closed only on this success path. An IOException
	                    // from the request or from closing is printed and yields null.
	                    is.close();
	                    return bitmap;
	                }
	            } catch (ClientProtocolException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }

	        return null;
	    }
}
