package com.android.a;

/**
 * Stand-in for the Android vCard library's VCardInterpreter (obfuscated name com.android.a.ae):
 * told of each vCard, each entry and each property as the parser (af) reads them.
 */
public interface ae {
    /** A vCard stream starts. */
    void a();

    /** The vCard stream ended. */
    void b();

    /** An entry (BEGIN:VCARD) starts. */
    void d();

    /** The entry ended (END:VCARD). */
    void e();

    /** One property of the current entry. */
    void a(ao property);
}
