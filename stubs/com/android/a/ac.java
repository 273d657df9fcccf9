package com.android.a;

/**
 * Stand-in for the Android vCard library's VCardEntryCounter (com.android.a.ac); the app reads no
 * count from it.
 */
public class ac implements ae {
    public ac() {
    }

    public void a() {
    }

    public void b() {
    }

    public void d() {
    }

    public void e() {
    }

    public void a(ao property) {
    }
}
