/*
 * Holds the signing-key slice and its start offset that getChars fills.
 */
package org.ralvoto.about;

public final class CrashKeyHolder {
    public int index = 0;
    public String key = null;
}
