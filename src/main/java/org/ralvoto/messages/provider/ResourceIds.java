/*
 * Holds one int constant, assigned once in the static initializer.
 */
package org.ralvoto.messages.provider;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131165184;

    }

}
