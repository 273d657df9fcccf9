package com.android.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android vCard library's VCardEntry (com.android.a.f): the properties of one
 * parsed contact.
 */
public class f {
    private final List properties = new ArrayList();

    public f() {
    }

    public void add(ao property) {
        properties.add(property);
    }

    public List getProperties() {
        return properties;
    }
}
