/*
 * Resolves room occupant profiles, preferring the local store and falling back to the server. A
 * stored row missing a name or icon is refreshed from the server and updated in place; an unknown
 * id is fetched and inserted. refreshOccupant queries the server with the occupant's status value,
 * which loadOccupant sets to the hashed id it looked up.
 */
package org.ralvoto.messages.acc.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

public final class OccupantLoader {

	/**
	 * XmppUtils.getCachedHash turns room jid and user id into the key loadOccupant expects; either
	 * one empty gives null.
	 */
	public static RoomOccupant getOccupantByJid(Context context, String accJid,
			String userId) {
		if (TextUtils.isEmpty(accJid) || TextUtils.isEmpty(userId)) {
			return null;
		}

		String calcMd5OccupantId = XmppUtils.getCachedHash(accJid, userId);
		RoomOccupant result = loadOccupant(context, calcMd5OccupantId);
		return result;
	}

	public static RoomOccupant loadOccupant(Context context,
			String md5OccupantId) {
		if (TextUtils.isEmpty(md5OccupantId)) {
			return null;
		}

		RoomOccupant result = null;
		RoomOccupant cachedOccupant = MessageStore.getInstance(context)
				.getOccupantByOccupantId(md5OccupantId);
		if (cachedOccupant != null) {
			result = refreshOccupant(context, cachedOccupant);
		} else {
			RoomOccupant newOccupant = fetchOccupantFromServer(context,
					md5OccupantId);

			if (newOccupant != null) {
				// The queried id replaces the profile's own value, so the inserted row and the
				// returned object share the lookup key.
				newOccupant.setStatus(md5OccupantId);

				ContentValues values = new ContentValues();
				values.put("occupant32", md5OccupantId);
				values.put("occupant_id",
						newOccupant.getOccupantId());
				values.put("occupant_name",
						newOccupant.getOccupantName());
				values.put("icon", newOccupant.getIcon());
				values.put("age", newOccupant.getAge());
				values.put("mood", newOccupant.getMood());
				values.put("characteristics",
						newOccupant.getCharacteristics());
				// Comment count is stored as charm and friend count as gift_id, following the
				// mapping in fetchOccupantFromServer.
				values.put("charm", newOccupant.getPriority());
				values.put("gift_id", newOccupant.getRank());

				// The store is checked again after the network call so a row added meanwhile is
				// not inserted twice; newOccupant then only passes through refreshOccupant, which
				// returns it unchanged when it has a name and icon.
				cachedOccupant = MessageStore.getInstance(context)
						.getOccupantByOccupantId(md5OccupantId);
				if (cachedOccupant == null) {
					MessageStore.getInstance(context).insertOccupant(values);
					result = newOccupant;
				} else {
					result = refreshOccupant(context, newOccupant);
				}
			}
		}

		return result;
	}

	private static RoomOccupant refreshOccupant(Context context,
			RoomOccupant occupant) {
		if (occupant == null) {
			return null;
		}
		RoomOccupant result = null;
		String occupantName = occupant.getOccupantName();
		String occupantIcon = occupant.getIcon();
		if (TextUtils.isEmpty(occupantName) || TextUtils.isEmpty(occupantIcon)) {
			// The occupant's hashed id (its status) is sent to the server here. If the fetch
			// fails, the result is null even though a cached row exists.
			result = fetchOccupantFromServer(context, occupant.getStatus());

			if (result != null) {
				// Fetched fields are written to the existing row by its id, then copied into the
				// passed object, so the caller gets the stored identity with fresh data.
				ContentValues values = new ContentValues();
				values.put("occupant_name",
						result.getOccupantName());
				values.put("icon", result.getIcon());
				values.put("age", result.getAge());
				values.put("mood", result.getMood());
				values.put("characteristics",
						result.getCharacteristics());
				values.put("charm", result.getPriority());
				values.put("gift_id", result.getRank());

				MessageStore.getInstance(context).updateOccupantById(
						occupant.getId(), values);
				occupant.setOccupantName(result.getOccupantName());
				occupant.setIcon(result.getIcon());
				occupant.setAge(result.getAge());
				occupant.setMood(result.getMood());
				occupant.setCharacteristics(result.getCharacteristics());
				occupant.setPriority(result.getPriority());
				occupant.setRank(result.getRank());
				result = occupant;

			}
		} else {
			result = occupant;
		}

		return result;
	}

	/**
	 * Returns null unless the call succeeded and carried a profile; gender code goes into
	 * characteristics, comment count into priority and friend count into rank.
	 */
	private static RoomOccupant fetchOccupantFromServer(Context context,
			String md5OccupantId) {
		NoticeResult mucProfileResult = XmppUtils.findMucProfile(context,
				md5OccupantId);
		if (mucProfileResult != null
				&& ResultCode.TYPE_OK == mucProfileResult.getResultCode()) {
			RalvotoUserProfile profile = mucProfileResult.getNotice();
			if (profile != null) {
				RoomOccupant occupant = new RoomOccupant();
				occupant.setStatus(profile.getMd5OccupantId());
				occupant.setOccupantId(profile.getOccupantId());
				occupant.setOccupantName(profile.getNickname());
				occupant.setIcon(profile.getAvatar());
				occupant.setAge(profile.getAge());
				occupant.setMood(profile.getMood());
				occupant.setCharacteristics(profile.getPaddedGenderCode());
				occupant.setPriority(profile.getCommentCount());
				occupant.setRank(profile.getFriendCount());

				return occupant;
			}

		}

		return null;
	}
}
