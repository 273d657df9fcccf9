/*
 * Lazily loads resource string arrays into static fields, maps language codes to positions and
 * display names, and falls back to the last entry when nothing matches. It also fetches a
 * translation map from the server once, turns levels into thresholds or charm resource pairs,
 * picks sex icons and builds localized message summaries. The caches are filled from whichever
 * Context arrives first and are only assigned while null.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

import cn.belrotor.client.ClientInfo;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class AccHelper {
	private static String[] languageCodes;
	private static String[] languageNames;

	/**
	 * Returns the em_acc_language array, cached in the languageCodes field; getLanguageName
	 * indexes it with positions from the em_acc_language_code array, so both arrays must line up.
	 */
	public static String[] getLanguageNames(Context context) {
		if (languageCodes == null) {
			languageCodes = context.getResources().getStringArray(
					R.array.em_acc_language);
		}

		return languageCodes;
	}

	/**
	 * Returns the em_acc_language_code array, held in the languageNames field that getLanguageCode
	 * and indexOfLanguageCode also fill.
	 */
	public static String[] getLanguageCodes(Context context) {
		if (languageNames == null) {

			languageNames = context.getResources().getStringArray(
					R.array.em_acc_language_code);

		}
		return languageNames;
	}

	private static String[] shieldedComments;
	private static String[] deletedComments;

	public static String[] getShieldedComments(Context context) {
		if (shieldedComments == null) {
			shieldedComments = context.getResources().getStringArray(
					R.array.em_acc_desc_shielded_comment);
		}

		return shieldedComments;
	}

	public static String[] getDeletedComments(Context context) {
		if (deletedComments == null) {
			deletedComments = context.getResources().getStringArray(
					R.array.em_acc_desc_deleted_comment);
		}

		return deletedComments;
	}

	/**
	 * An index past the end is clamped, so 99 on a five-entry array gives entry 4; a negative
	 * index is not clamped and must not be passed.
	 */
	public static String getLanguageCode(Context context, int index) {
		if (languageNames == null) {

			languageNames = context.getResources().getStringArray(
					R.array.em_acc_language_code);
		}

		if (index >= languageNames.length) {
			index = languageNames.length - 1;
		}
		return languageNames[index];
	}

	private static HashMap translations;

	public static String getLanguageName(Context context, String languageCode) {

		int index = indexOfLanguageCode(context, languageCode);
		return getLanguageNames(context)[index];

	}

	/**
	 * Matches by suffix: the first entry that languageCode ends with wins, so an entry "US" would
	 * match "en-US". Otherwise it takes the first entry that "en" ends with, then the last index;
	 * an empty or null code goes straight to the last index.
	 */
	public static int indexOfLanguageCode(Context context, String languageCode) {
		if (languageNames == null) {

			languageNames = context.getResources().getStringArray(
					R.array.em_acc_language_code);
		}
		if (!TextUtils.isEmpty(languageCode)) {

			for (int i = 0; i < languageNames.length; i++) {
				if (languageCode.endsWith(languageNames[i])) {
					return i;
				}
			}

			for (int i = 0; i < languageNames.length; i++) {
				if (("en").endsWith(languageNames[i])) {
					return i;
				}
			}

			return languageNames.length - 1;
		} else {
			return languageNames.length - 1;
		}

	}

	/**
	 * One server call, keyed by client id, channel and device language, loads every translation; a
	 * failed call returns the key and the next call retries. After loading, a key missing from the
	 * map yields null, not the key.
	 */
	public static String getTranslation(Context context, String key) {
		if (translations == null) {
			MapResult result = XmppUtils.getAccCategories(context,
					ClientInfo.getClientId(context),
					ClientInfo.getChannel(context), Locale.getDefault()
							.getLanguage());

			if (result == null || result.getResultCode() != ResultCode.TYPE_OK) {
				return key;
			}

			translations = result.getMap();
		}

		return translations != null ? (String) translations.get(key) : key;
	}

	private static final int levelThresholds[] = { 0, 14, 18, 40, 50, 0 };

	/**
	 * Example: level 3 gives 40, level 9 falls back to entry 0, and isVipModel gives the last
	 * slot, 0; level must not be negative.
	 */
	public static int getLevelThreshold(int level, boolean isVipModel) {
		if (isVipModel) {
			return levelThresholds[levelThresholds.length - 1];
		}

		if (level >= levelThresholds.length) {
			return levelThresholds[0];
		}

		return levelThresholds[level];
	}

	/**
	 * Returns the first matching position, so 18 gives 2, while 0 matches index 0 before the last
	 * slot; an unknown threshold also gives 0.
	 */
	public static int indexOfLevel(int levelThresh) {
		for (int i = 0; i < levelThresholds.length; i++) {
			if (levelThresholds[i] == levelThresh) {
				return i;
			}
		}
		return 0;
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapBytes = baos.toByteArray();
		return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	}

	/**
	 * Only the first character is compared, case-sensitively: "female" gets the female icon, but
	 * "Female", like empty or unknown text, gets agender.
	 */
	public static void setSexIcon(ImageView iconIv, String sex) {
		if (TextUtils.isEmpty(sex)) {
			iconIv.setImageResource(R.drawable.sex_agender);
		} else {
			switch (sex.charAt(0)) {
			case 'm':
				iconIv.setImageResource(R.drawable.sex_male);
				break;
			case 'f':
				iconIv.setImageResource(R.drawable.sex_female);
				break;
			case 'a':
				iconIv.setImageResource(R.drawable.sex_agender);
				break;
			case 'p':
				iconIv.setImageResource(R.drawable.sex_pangender);
				break;
			case 'b':
				iconIv.setImageResource(R.drawable.sex_bigender);
				break;
			default:
				iconIv.setImageResource(R.drawable.sex_agender);
				break;
			}
		}
	}

	/**
	 * Types 1 to 4 become a localized label; any other type returns body unchanged, null included.
	 */
	public static String getMessageTypeText(Context context, int messageType,
			String body) {
		String result = body;
		switch (messageType) {
		case 1:
			result = context.getString(R.string.em_message_type_picture);
			break;

		case 2:
			result = context.getString(R.string.em_message_type_file);
			break;
		case 3:
			result = context.getString(R.string.em_message_type_voice);
			break;

		case 4:
			result = context.getString(R.string.em_message_type_location);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * When MessageUtils.parseDavFileInfo yields a non-empty file name at index 1, the label is
	 * chosen by that name: type 5 is voice, an image is picture, anything else is file. dob is a
	 * format string resource taking the label; -1 skips it.
	 */
	public static String getMessageSummary(Context context, int dob,
			int messageType, String body) {
		String result = "";
		result = getMessageTypeText(context, messageType, body);
		String info[] = MessageUtils.parseDavFileInfo(result);
		if (info != null) {
			String filename = info[1];
			if (!TextUtils.isEmpty(filename)) {
				int fileType = MessageUtils.getMessageType(filename);
				if (fileType == 5) {
					result = context.getString(R.string.em_message_type_voice);
				} else if (MessageUtils.isImageFile(filename)) {
					result = context
							.getString(R.string.em_message_type_picture);
				} else {
					result = context.getString(R.string.em_message_type_file);
				}
			}
		}
		if (dob != -1) {
			result = context.getString(dob, result);
		}
		return result;
	}

	/**
	 * Returns {string resource, drawable resource}; bounds are exclusive, so 99 is band 1, 100
	 * band 2 and 1000000 or more band 9.
	 */
	public static int[] getCharmLevelIcons(int level) {
		int[] icons = { -1, -1 };
		if (level < 100) {
			icons[0] = R.string.em_acc_charm_lv1;
			icons[1] = R.drawable.shape_round_charm1;
		} else if (level < 500) {
			icons[0] = R.string.em_acc_charm_lv2;
			icons[1] = R.drawable.shape_round_charm2;
		} else if (level < 2000) {
			icons[0] = R.string.em_acc_charm_lv3;
			icons[1] = R.drawable.shape_round_charm3;

		} else if (level < 5000) {
			icons[0] = R.string.em_acc_charm_lv4;
			icons[1] = R.drawable.shape_round_charm4;

		} else if (level < 10000) {
			icons[0] = R.string.em_acc_charm_lv5;
			icons[1] = R.drawable.shape_round_charm5;

		} else if (level < 100000) {
			icons[0] = R.string.em_acc_charm_lv6;
			icons[1] = R.drawable.shape_round_charm6;

		} else if (level < 500000) {
			icons[0] = R.string.em_acc_charm_lv7;
			icons[1] = R.drawable.shape_round_charm7;

		} else if (level < 1000000) {
			icons[0] = R.string.em_acc_charm_lv8;
			icons[1] = R.drawable.shape_round_charm8;

		} else {
			icons[0] = R.string.em_acc_charm_lv9;
			icons[1] = R.drawable.shape_round_charm9;
		}

		return icons;

	}
}
