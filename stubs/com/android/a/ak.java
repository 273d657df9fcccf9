package com.android.a;

/**
 * Stand-in for the Android vCard library's VCardParser_V21 (com.android.a.ak).
 */
public class ak extends af {

    public ak() {
        super("2.1");
    }
}
