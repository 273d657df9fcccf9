package com.android.a.a;

/**
 * Stand-in for the Android vCard library's VCardVersionException (com.android.a.a.g): the vCard
 * has another version than the parser reads.
 */
public class g extends b {

    public g(String message) {
        super(message);
    }
}
