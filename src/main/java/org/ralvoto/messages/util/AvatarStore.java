package org.ralvoto.messages.util;

import java.util.HashMap;

import org.ralvoto.messages.acc.model.AvatarInfo;

/**
 * Avatars of room occupants already looked up in this process, keyed by occupant id.
 */
public final class AvatarStore {

	private static AvatarStore instance;

	private final HashMap avatars = new HashMap();

	private AvatarStore() {
	}

	public static synchronized AvatarStore getInstance() {
		if (instance == null) {
			instance = new AvatarStore();
		}
		return instance;
	}

	public final synchronized AvatarInfo get(String occupantId) {
		return occupantId == null ? null : (AvatarInfo) avatars.get(occupantId);
	}

	public final synchronized void put(String occupantId, AvatarInfo avatar) {
		if (occupantId != null) {
			avatars.put(occupantId, avatar);
		}
	}
}
