package com.android.a;

import android.content.ContentValues;
import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

/**
 * Stand-in for the Android vCard library's VCardComposer (com.android.a.d), writing with
 * ez-vcard: a(Map) turns contact data rows (mimetype -> list of ContentValues with data1.. as in
 * ContactsContract.Data) into vCard 3.0 text.
 */
public class d {
    private final Context context;

    public d(Context context) {
        this.context = context;
    }

    private static List rows(Map data, String mimeType) {
        Object rows = data.get(mimeType);
        return rows instanceof List ? (List) rows : java.util.Collections.EMPTY_LIST;
    }

    public String a(Map data) {
        VCard card = new VCard();
        for (Iterator it = rows(data, "vnd.android.cursor.item/name").iterator(); it.hasNext();) {
            String name = ((ContentValues) it.next()).getAsString("data1");
            if (name != null) {
                card.setFormattedName(name);
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/photo").iterator(); it.hasNext();) {
            byte[] photo = ((ContentValues) it.next()).getAsByteArray("data15");
            if (photo != null) {
                card.addPhoto(new Photo(photo, ImageType.JPEG));
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/phone_v2").iterator(); it.hasNext();) {
            ContentValues values = (ContentValues) it.next();
            String number = values.getAsString("data1");
            if (number == null) {
                continue;
            }
            Telephone tel = new Telephone(number);
            Integer type = values.getAsInteger("data2");
            switch (type == null ? 0 : type.intValue()) {
                case 1:
                    tel.getTypes().add(TelephoneType.HOME);
                    break;
                case 2:
                    tel.getTypes().add(TelephoneType.CELL);
                    break;
                case 3:
                    tel.getTypes().add(TelephoneType.WORK);
                    break;
                case 4:
                    tel.getTypes().add(TelephoneType.FAX);
                    tel.getTypes().add(TelephoneType.WORK);
                    break;
                case 5:
                    tel.getTypes().add(TelephoneType.FAX);
                    tel.getTypes().add(TelephoneType.HOME);
                    break;
                case 17:
                    tel.getTypes().add(TelephoneType.CELL);
                    tel.getTypes().add(TelephoneType.WORK);
                    break;
                default:
                    break;
            }
            card.addTelephoneNumber(tel);
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/organization").iterator(); it.hasNext();) {
            ContentValues values = (ContentValues) it.next();
            if (values.getAsString("data1") != null) {
                card.setOrganization(values.getAsString("data1"));
            }
            if (values.getAsString("data4") != null) {
                card.addTitle(values.getAsString("data4"));
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/note").iterator(); it.hasNext();) {
            String note = ((ContentValues) it.next()).getAsString("data1");
            if (note != null) {
                card.addNote(note);
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/nickname").iterator(); it.hasNext();) {
            String nickname = ((ContentValues) it.next()).getAsString("data1");
            if (nickname != null) {
                card.setNickname(nickname);
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/email_v2").iterator(); it.hasNext();) {
            ContentValues values = (ContentValues) it.next();
            String email = values.getAsString("data1");
            if (email != null) {
                Integer type = values.getAsInteger("data2");
                card.addEmail(email, type != null && type.intValue() == 2 ? EmailType.WORK : EmailType.HOME);
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/postal-address_v2").iterator(); it.hasNext();) {
            ContentValues values = (ContentValues) it.next();
            String street = values.getAsString("data1");
            if (street != null) {
                Address address = new Address();
                address.setStreetAddress(street);
                Integer type = values.getAsInteger("data2");
                address.getTypes().add(type != null && type.intValue() == 2
                        ? ezvcard.parameter.AddressType.WORK : ezvcard.parameter.AddressType.HOME);
                card.addAddress(address);
            }
        }
        for (Iterator it = rows(data, "vnd.android.cursor.item/contact_event").iterator(); it.hasNext();) {
            ContentValues values = (ContentValues) it.next();
            Integer type = values.getAsInteger("data2");
            if (values.getAsString("data1") != null && type != null && type.intValue() == 3) {
                card.setBirthday(new Birthday(values.getAsString("data1")));
            }
        }
        return Ezvcard.write(card).version(VCardVersion.V3_0).go();
    }
}
