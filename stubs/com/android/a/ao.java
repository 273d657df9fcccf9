package com.android.a;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android vCard library's VCardProperty (com.android.a.ao): name, parameters
 * (by upper-case name; vCard 2.1 bare parameters count as TYPE) and value of one property.
 */
public class ao {
    private final String name;
    private final Map params;
    private final String rawValue;

    public ao(String name, Map params, String rawValue) {
        this.name = name == null ? "" : name.toUpperCase();
        this.params = params;
        this.rawValue = rawValue == null ? "" : rawValue;
    }

    /** The property name, e.g. "TEL". */
    public String a() {
        return name;
    }

    /** Parameter values by name (Collection of upper-case Strings); TYPE is always present. */
    public Map b() {
        if (!params.containsKey("TYPE")) {
            params.put("TYPE", new ArrayList());
        }
        return params;
    }

    /** The value as written. */
    public String c() {
        return rawValue;
    }

    /** The value split at unescaped ';' into its components, unescaped. */
    public List d() {
        List values = new ArrayList();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < rawValue.length(); i++) {
            char ch = rawValue.charAt(i);
            if (ch == '\\' && i + 1 < rawValue.length()) {
                char next = rawValue.charAt(++i);
                current.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (ch == ';') {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(ch);
            }
        }
        values.add(current.toString());
        return values;
    }

    /** The binary value (ENCODING=B or BASE64); null for text values. */
    public byte[] e() {
        Collection encoding = (Collection) params.get("ENCODING");
        if (encoding == null || !(encoding.contains("B") || encoding.contains("BASE64"))) {
            return null;
        }
        try {
            return Base64.decode(rawValue.replace(" ", ""), Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    static Map newParams() {
        return new HashMap();
    }
}
