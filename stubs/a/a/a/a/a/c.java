package a.a.a.a.a;

/**
 * Stand-in for an obfuscated vCard field of an export library: a the kind (IM service), b the
 * value.
 */
public class c {
    public String a;
    public String b;

    public c() {
    }
}
