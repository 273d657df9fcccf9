package a.a.a.a.a;

/**
 * Stand-in for an obfuscated vCard telephone of an export library: a the type (Android phone
 * type: 1 home, 2 mobile, 3 work), b the number, d whether it is the preferred one.
 */
public class d {
    public int a;
    public String b;
    public boolean d;

    public d() {
    }
}
