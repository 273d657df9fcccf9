package com.android.a.a;

/**
 * Stand-in for the Android vCard library's VCardNestedException (com.android.a.a.e): a vCard
 * nested inside another one.
 */
public class e extends b {

    public e(String message) {
        super(message);
    }
}
