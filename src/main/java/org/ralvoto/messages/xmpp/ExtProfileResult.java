package org.ralvoto.messages.xmpp;

/**
 * Result of an extended profile lookup; the profile is null unless the code is TYPE_OK.
 */
public final class ExtProfileResult extends TypedResult {

    private final ExtProfile profile;

    ExtProfileResult(ResultCode code, String msg, ExtProfile profile) {
        super(code, msg);
        this.profile = profile;
    }

    public ExtProfile getProfile() {
        return profile;
    }
}
