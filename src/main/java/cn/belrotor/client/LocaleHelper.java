package cn.belrotor.client;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Helper class for locale information.
 */
public final class LocaleHelper {

    /**
     * Get locale string of system.
     */
    public static String getLocale() {
	String res1 = Locale.getDefault().getISO3Language();

	try {
	    String res2 = Locale.getDefault().getISO3Country();
	    if (!TextUtils.isEmpty(res2)) {
		res1 = res1 + "_" + res2;
	    }
	}
	catch (Exception UnknownCountry) {
	}

	return res1;
    }

}
