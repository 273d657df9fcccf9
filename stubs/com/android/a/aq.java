package com.android.a;

/**
 * Stand-in for the Android vCard library's parser factory (com.android.a.aq): a parser for any
 * vCard version.
 */
public final class aq {

    private aq() {
    }

    public static af a() {
        return new af();
    }
}
