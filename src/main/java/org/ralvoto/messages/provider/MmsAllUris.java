package org.ralvoto.messages.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Local copies of the phone's MMS (pdu table), and the address kinds the compose screen tells
 * apart.
 */
public final class MmsAllUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms");

    private MmsAllUris() {
    }

    /**
     * An account name: a letter, then letters, digits, '.', '_' or '-'.
     */
    public static boolean isRalvotoId(String address) {
        return !TextUtils.isEmpty(address) && address.trim().matches("[A-Za-z][A-Za-z0-9._-]{2,31}");
    }

    /**
     * A numeric account: digits only, without the '+' or separators of a dialled number.
     */
    public static boolean isRalvotoNumber(String address) {
        return !TextUtils.isEmpty(address) && address.trim().matches("[0-9]{5,12}");
    }

    public static boolean isEmailAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    public static boolean isPhoneNumber(String address) {
        return !TextUtils.isEmpty(address) && Patterns.PHONE.matcher(address.trim()).matches();
    }
}
