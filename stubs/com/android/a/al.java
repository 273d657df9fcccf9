package com.android.a;

/**
 * Stand-in for the Android vCard library's VCardParser_V30 (com.android.a.al).
 */
public class al extends af {

    public al() {
        super("3.0");
    }
}
