package com.android.a;

/**
 * Stand-in for the Android vCard library's VCardEntryCounter (com.android.a.ac): counts the
 * entries read.
 */
public class ac implements ae {
    private int count;

    public ac() {
    }

    public void a() {
    }

    public void b() {
    }

    public void d() {
    }

    public void e() {
        count++;
    }

    public void a(ao property) {
    }

    public int getCount() {
        return count;
    }
}
