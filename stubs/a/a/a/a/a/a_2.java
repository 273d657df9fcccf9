package a.a.a.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an obfuscated vCard contact of an export library: a the name, b the
 * organizations, d the photo (JPEG), f the telephone numbers, h the other fields (IM).
 */
public class a_2 {
    public String a;
    public List b = new ArrayList();
    public byte[] d;
    public List f = new ArrayList();
    public List h = new ArrayList();

    public a_2() {
    }
}
