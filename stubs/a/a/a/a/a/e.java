package a.a.a.a.a;

import java.util.Iterator;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Impp;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

/**
 * Stand-in for an obfuscated vCard writer of an export library, writing with ez-vcard:
 * a(contact) gives the vCard 3.0 text of a_2.
 */
public class e {

    public e() {
    }

    public String a(a_2 contact) {
        VCard card = new VCard();
        if (contact.a != null) {
            card.setFormattedName(contact.a);
        }
        for (Iterator it = contact.b.iterator(); it.hasNext();) {
            Object org = it.next();
            if (org != null) {
                card.setOrganization(org.toString());
            }
        }
        if (contact.d != null) {
            card.addPhoto(new Photo(contact.d, ImageType.JPEG));
        }
        for (Iterator it = contact.f.iterator(); it.hasNext();) {
            d number = (d) it.next();
            if (number.b == null) {
                continue;
            }
            Telephone tel = new Telephone(number.b);
            if (number.a == 1) {
                tel.getTypes().add(TelephoneType.HOME);
            } else if (number.a == 2) {
                tel.getTypes().add(TelephoneType.CELL);
            } else if (number.a == 3) {
                tel.getTypes().add(TelephoneType.WORK);
            }
            if (number.d) {
                tel.getTypes().add(TelephoneType.PREF);
            }
            card.addTelephoneNumber(tel);
        }
        for (Iterator it = contact.h.iterator(); it.hasNext();) {
            c field = (c) it.next();
            if (field.a != null && field.b != null) {
                card.addImpp(new Impp(field.a.toLowerCase(), field.b));
            }
        }
        return Ezvcard.write(card).version(VCardVersion.V3_0).go();
    }
}
