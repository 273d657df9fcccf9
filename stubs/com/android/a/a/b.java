package com.android.a.a;

/**
 * Stand-in for the Android vCard library's VCardException (obfuscated name com.android.a.a.b):
 * the vCard could not be parsed.
 */
public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
