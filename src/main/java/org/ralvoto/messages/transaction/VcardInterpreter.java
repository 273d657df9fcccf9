package org.ralvoto.messages.transaction;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.a.ae;
import com.android.a.ao;

import java.util.Collection;
import java.util.List;

/**
 * Reads the user's own card (vCard) into the shared contact of NewSmsNotificationReciver: name,
 * phones (groups), e-mails (tags), addresses, notes (replies), organization (draft), IM (the
 * pending record) and photo.
 */
final class VcardInterpreter implements ae {

    VcardInterpreter() {
    }

    public void a() {
    }

    public void b() {
    }

    public void d() {
        NewSmsNotificationReciver.groupList.clear();
        NewSmsNotificationReciver.tagList.clear();
        NewSmsNotificationReciver.addressList.clear();
        NewSmsNotificationReciver.replyList.clear();
    }

    public void e() {
    }

    private static int phoneType(Collection types) {
        if (types.contains("CELL")) {
            return types.contains("WORK") ? 17 : 2;
        }
        if (types.contains("FAX")) {
            return types.contains("HOME") ? 5 : 4;
        }
        if (types.contains("WORK")) {
            return 3;
        }
        if (types.contains("HOME")) {
            return 1;
        }
        return 7;
    }

    private static String join(List values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String value = (String) values.get(i);
            if (!TextUtils.isEmpty(value)) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }

    public void a(ao property) {
        String name = property.a();
        Collection types = (Collection) property.b().get("TYPE");
        String value = join(property.d(), " ").trim();
        if ("FN".equals(name)) {
            NewSmsNotificationReciver.contactInfo.subject = value;
        } else if ("N".equals(name)) {
            if (TextUtils.isEmpty(NewSmsNotificationReciver.contactInfo.subject)) {
                List parts = property.d();
                // N is family;given;middle;prefix;suffix: shown as given family.
                String given = parts.size() > 1 ? (String) parts.get(1) : "";
                String family = (String) parts.get(0);
                NewSmsNotificationReciver.contactInfo.subject = (given + " " + family).trim();
            }
        } else if ("TEL".equals(name)) {
            NewSmsNotificationReciver.groupList.add(
                    NewSmsNotificationReciver.createContactEntry(value, phoneType(types)));
        } else if ("EMAIL".equals(name)) {
            int type = types.contains("WORK") ? 2 : types.contains("HOME") ? 1 : 3;
            NewSmsNotificationReciver.tagList.add(
                    NewSmsNotificationReciver.createContactEntry(value, type));
        } else if ("ADR".equals(name)) {
            int type = types.contains("WORK") ? 2 : types.contains("HOME") ? 1 : 3;
            NewSmsNotificationReciver.addressList.add(
                    NewSmsNotificationReciver.parseSemicolonFields(property.c(), type));
        } else if ("NOTE".equals(name)) {
            NewSmsNotificationReciver.replyList.add(
                    NewSmsNotificationReciver.createContactEntry(value, 0));
        } else if ("ORG".equals(name)) {
            NewSmsNotificationReciver.draftRecord.setSender(join(property.d(), ", "));
        } else if (name.startsWith("X-") && name.length() > 2 || "IMPP".equals(name)) {
            // IM accounts: X-QQ:12345 or IMPP:xmpp:me@host.
            String service = name.startsWith("X-") ? name.substring(2) : value.substring(0, Math.max(0, value.indexOf(':')));
            String handle = name.startsWith("X-") ? value : value.substring(value.indexOf(':') + 1);
            NewSmsNotificationReciver.pendingRecord.setFileName(service);
            NewSmsNotificationReciver.pendingRecord.setSender(handle);
        } else if ("PHOTO".equals(name) || "LOGO".equals(name)) {
            byte[] bytes = property.e();
            if (bytes != null) {
                NewSmsNotificationReciver.contactInfo.thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
    }
}
