package com.android.a;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataListener;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android vCard library's VCardParser (com.android.a.af), reading with
 * ez-vcard's parser layer (vinnie): each entry and property goes to the added interpreters.
 * A parser made for one version (ak 2.1, al 3.0) refuses others with com.android.a.a.g.
 */
public class af {
    private final List interpreters = new ArrayList();
    private final String version;
    private volatile boolean canceled;

    public af() {
        this(null);
    }

    af(String version) {
        this.version = version;
    }

    /** Adds an interpreter told of what is read. */
    public void a(ae interpreter) {
        interpreters.add(interpreter);
    }

    /** Cancels the reading: it stops before the next entry or property. */
    public void a() {
        canceled = true;
    }

    /** Reads the vCards of the stream (UTF-8). */
    public void a(InputStream in) throws IOException, com.android.a.a.b {
        final RuntimeException[] failure = new RuntimeException[1];
        VObjectReader reader = new VObjectReader(new InputStreamReader(in, "UTF-8"), SyntaxRules.vcard());
        for (Iterator it = interpreters.iterator(); it.hasNext();) {
            ((ae) it.next()).a();
        }
        final int[] depth = new int[1];
        try {
            reader.parse(new VObjectDataListener() {
                public void onComponentBegin(String name, Context context) {
                    if (canceled) {
                        context.stop();
                        return;
                    }
                    if (!"VCARD".equalsIgnoreCase(name)) {
                        return;
                    }
                    if (depth[0]++ > 0) {
                        throw new Failure(new com.android.a.a.e("Nested vCard"));
                    }
                    for (Iterator it = interpreters.iterator(); it.hasNext();) {
                        ((ae) it.next()).d();
                    }
                }

                public void onComponentEnd(String name, Context context) {
                    if (!"VCARD".equalsIgnoreCase(name)) {
                        return;
                    }
                    depth[0]--;
                    for (Iterator it = interpreters.iterator(); it.hasNext();) {
                        ((ae) it.next()).e();
                    }
                }

                public void onProperty(VObjectProperty property, Context context) {
                    if (canceled) {
                        context.stop();
                        return;
                    }
                    Map params = ao.newParams();
                    for (Iterator it = property.getParameters().iterator(); it.hasNext();) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String key = entry.getKey() == null ? "TYPE" : ((String) entry.getKey()).toUpperCase();
                        List values = (List) params.get(key);
                        if (values == null) {
                            values = new ArrayList();
                            params.put(key, values);
                        }
                        for (Iterator v = ((List) entry.getValue()).iterator(); v.hasNext();) {
                            Object value = v.next();
                            if (value != null) {
                                values.add(((String) value).toUpperCase());
                            }
                        }
                    }
                    ao prop = new ao(property.getName(), params, property.getValue());
                    for (Iterator it = interpreters.iterator(); it.hasNext();) {
                        ((ae) it.next()).a(prop);
                    }
                }

                public void onVersion(String value, Context context) {
                    if (version != null && !version.equals(value)) {
                        throw new Failure(new com.android.a.a.g("vCard version " + value + ", expected " + version));
                    }
                    ao prop = new ao("VERSION", ao.newParams(), value);
                    for (Iterator it = interpreters.iterator(); it.hasNext();) {
                        ((ae) it.next()).a(prop);
                    }
                }

                public void onWarning(Warning warning, VObjectProperty property, Exception thrown, Context context) {
                }
            });
        } catch (Failure f) {
            throw f.cause;
        } finally {
            for (Iterator it = interpreters.iterator(); it.hasNext();) {
                ((ae) it.next()).b();
            }
        }
    }

    /** Carries a vCard exception out of the listener. */
    private static final class Failure extends RuntimeException {
        final com.android.a.a.b cause;

        Failure(com.android.a.a.b cause) {
            super(cause.getMessage());
            this.cause = cause;
        }
    }
}
