package com.android.a;

import java.util.Collection;

/**
 * Stand-in for the Android vCard library's VCardSourceDetector (com.android.a.ap): guesses the
 * vCard type (c: 1 vCard 2.1, 2 vCard 3.0, 0 unknown) and its charset (f) from what is read.
 */
public class ap implements ae {
    private int type;
    private String charset;

    public ap() {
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
        if ("VERSION".equals(property.a())) {
            type = "3.0".equals(property.c().trim()) ? 2 : "2.1".equals(property.c().trim()) ? 1 : type;
        }
        Collection charsets = (Collection) property.b().get("CHARSET");
        if (charset == null && charsets != null && !charsets.isEmpty()) {
            charset = (String) charsets.iterator().next();
        }
    }

    public int c() {
        return type;
    }

    public String f() {
        return charset != null ? charset : "UTF-8";
    }
}
