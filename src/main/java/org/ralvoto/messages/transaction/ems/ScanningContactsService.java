package org.ralvoto.messages.transaction.ems;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.belrotor.client.ClientInfo;
import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.provider.RalvotoContactsInfoProvider;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

public class ScanningContactsService extends IntentService {

    private final String tag = "tt";
    private String localAccount;
    private String localPassword;
    private String deviceId;
    private long lastContactId;

    public ScanningContactsService() {
        super("pubsubscanner");

    }

    public ScanningContactsService(String name) {
        super("pubsubscanner");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IXMPPScript script = MmsApp.getXmppScript();
        long contactId = 0;
        try {
            if (null != script && script.isLoggedIn()) {
                contactId = intent.getLongExtra("contact_id", -1);
                if(DebugLog.DEBUG) {
                    Log.i(tag, " onHandleIntent contactId  " + contactId);
                }
                if (-1 != contactId) {
                    String account[] = MessageUtils2.getAccountCredentials(this.getApplicationContext());
                    localAccount = account[0];
                    localPassword = account[1];
                    deviceId = ClientInfo.getClientId(getApplicationContext());
                    scanContact(contactId);
                } else {
                    lastContactId = MessageStatusWriter.getLong(this.getApplicationContext(), "sys_contact_id", 0l);
                    if(lastContactId <= 0) {//no saved scan position, start from the newest contact
                        lastContactId = getLastContactId();
                        if(DebugLog.DEBUG) {
                            Log.i(tag, " onHandleIntent getLastContactID --------   contactId " + lastContactId);
                        }
                    }
                    if (0 < lastContactId) {
                        String account[] = MessageUtils2.getAccountCredentials(this.getApplicationContext());
                        localAccount = account[0];
                        localPassword = account[1];
                        deviceId = ClientInfo.getClientId(getApplicationContext());
                        scanContacts(MessageUtils.isWifiAvailable(this) ? 10 : 3);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private static String[] fetchEidCid(long contactId, String deviceId, String localAccount, String phone, String localPassword) {
        String eidCid[] = new String[2];
        if (!TextUtils.isEmpty(phone)) {
            MapResult mapResult = XmppUtils.getRalvotoId(deviceId, localAccount, phone, localPassword);
            if (null != mapResult && ResultCode.TYPE_OK == mapResult.getResultCode()) {
                Set<Map.Entry<String, String>> entrySet = mapResult.getMap().entrySet();
                Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    eidCid[0] = next.getKey();
                    eidCid[1] = next.getValue();
                    return eidCid;
                }

            } else {
                if(DebugLog.DEBUG) {
                    Log.i("tt", "  contactId send handler msg --------   contactId " + contactId + " phone " + phone);
                }
            }
        }
        return eidCid;
    }


    private static boolean isEmailValid(String userEmail) {
        if (!TextUtils.isEmpty(userEmail)) {
            String status = RalvotoApi.checkEmail(userEmail);
            if(DebugLog.DEBUG) {
                Log.i("tt", " email  status  ---------------------  " + status + " email " + userEmail);
            }
            if (null != status && !"bad".equals(status) && !"none".equals(status)) {
                return true;
            }
        }
        return false;
    }

    private String[] fetchEidCidFromServer(String clientId, String localJid, String imJid, String accountJid) {
        String[] eidCid = null;

        MapResult resultXml = XmppUtils.getRalvotoIdByOccupantId(this, clientId, localJid, imJid, accountJid);

        String eid[] = new String[2];
        if(null != resultXml && ResultCode.TYPE_OK == resultXml.getResultCode()) {
            Map<String, String> eidCidMap = resultXml.getMap();
            Iterator<Map.Entry<String, String>> iterator = eidCidMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                eid[0] = next.getKey();
                eid[1] = next.getValue();
                break;
            }
            eidCid = eid;
        }
        return eidCid;
    }

    private void saveContactRecord(String eid, String cid, long contactId, String phone) {
        String jid = XmppUtils.buildJid(eid, "xmpp.messenger.example", null, null);
        IXMPPScript script = MmsApp.getXmppScript();
        try {
            if (null != script
                    && script.isBlocked(jid)) {
                if(DebugLog.DEBUG) {
                    Log.i(tag, "add Roster success ! eid " + eid + " jid " + jid + " phone=" + phone);
                }

                String id = String.valueOf(contactId);
                ContentValues values = new ContentValues();
                values.put("ralvoto_id", eid);
                values.put("contact_id", id);
                values.put("phone_number", phone);
                values.put("data2", System.currentTimeMillis());
                values.put("data3", cid);
                boolean hasRalvotoInfo = ContactHelper.hasRalvotoInfoByContactId(this.getApplicationContext(), id);
                if (!hasRalvotoInfo) {

                    if(DebugLog.DEBUG) {
                        Log.i(tag, "inserting eid recode: " + eid + " jid " + cid + " phone=" + phone);
                    }

                    getContentResolver().insert(RalvotoContactsInfoProvider.messagesContactsUri, values);
                } else {
                    getContentResolver().update(RalvotoContactsInfoProvider.messagesContactsUri,
                            values, "contact_id = ? ", new String[]{id});

                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldScanContact(long cid) {

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, "_id = ? ", new String[]{String.valueOf(cid)}, null);

            if (cursor.getCount() == 0) {
                return false;
            }

            return !ContactHelper.hasRalvotoInfoByContactId(this.getApplicationContext(), String.valueOf(cid));

        } catch (Exception e) {
            e.printStackTrace();
            return !ContactHelper.hasRalvotoInfoByContactId(this.getApplicationContext(), String.valueOf(cid));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private long getLastContactId() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"}, null, null, "_id DESC");
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private List getPhoneNumbers(long lcid) {

        List phones = new ArrayList();
        Cursor crs = null;
        try {
            crs = getContentResolver().query(Phone.CONTENT_URI, new String[]{"data1"},
                    "contact_id = ?", new String[]{String.valueOf(lcid)}, null);

            while (crs.moveToNext()) {
                phones.add(crs.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
        return phones;
    }

    private List getEmails(long lcid) {
        List emails = new ArrayList();
        Cursor crs = null;
        try {
            crs = getContentResolver().query(Email.CONTENT_URI, new String[]{"data1"},
                    "contact_id = ?", new String[]{String.valueOf(lcid)}, null);
            while (crs.moveToNext()) {
                emails.add(crs.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
        return emails;
    }

    private String getImJid(long lcid) {
        String jid = null;
        Cursor crs = null;
        try {
            crs = getContentResolver().query(Data.CONTENT_URI, new String[]{"_id", Im.PROTOCOL, Im.DATA, Im.TYPE},
                    "contact_id=? AND mimetype='vnd.android.cursor.item/im'", new String[]{String.valueOf(lcid)}, null);
            if (null != crs) {
                while (crs.moveToNext()) {
                    int protocol = crs.getInt(crs.getColumnIndex(Im.PROTOCOL));
                    jid = crs.getString(crs.getColumnIndex(Im.DATA));

                    if ((-1 == protocol || 6 == protocol) && jid.contains("/")) {
                        return jid;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (crs != null) {
                crs.close();
            }
        }
        return null;
    }

    private void scanContacts(int step) {

        int count = 0;
        String eid = null;
        String cid = null;
        long contactId = lastContactId;

        while (contactId > 0) {
            if (!shouldScanContact(contactId)) {
                --contactId;
                continue;
            }
            if(DebugLog.DEBUG) {
                Log.i(tag, "execute  count " + count + " step " + step);
            }
            count++;
            if (count > step) {
                return;
            }
            lastContactId = contactId;

            eid = null;
            cid = null;
            final List phones = getPhoneNumbers(contactId);
            String phone = null;

            if (null != phones) {
                for (int i = 0; i < phones.size(); i++) {
                    phone = (String) phones.get(i);
                    if (XmppUtils.isFormattedPhoneNumber(phone)) {

                        String imJid = getImJid(contactId);
                        if (!TextUtils.isEmpty(imJid)) {

                            String[] split = imJid.split("/");
                            if (split.length > 1) {
                                if(DebugLog.DEBUG) {
                                    Log.i(tag, " execute split[0] " + split[0] + " split[1] " + split[1]);
                                }
                                String[] map = fetchEidCidFromServer(deviceId, localAccount, split[1], split[0]);
                                if (null != map) {
                                    if(DebugLog.DEBUG) {
                                        Log.i(tag, " execute eidCid[0] " + map[0] + " eidCid[1] " + map[1]);
                                    }
                                    eid = map[0];
                                    cid = map[1];
                                    if (null != eid) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        phone = MessageUtils.normalizePhoneNumber(getApplicationContext(), phone);

                        if (null != phone ) {
                            if(phone.length() < 8 || phone.length() >= 15){//may be too long or too short
                                continue;
                            }
                            String eidCid[] = fetchEidCid(contactId, deviceId, localAccount, phone, localPassword);
                            eid = eidCid[0];
                            cid = eidCid[1];
                            if (null != eid) {
                                break;
                            }
                        }
                    }
                }
            }

            if (null == eid) {
                phone = null;
                final List emails = getEmails(contactId);
                if (null != emails) {
                    for (int i = 0; i < emails.size(); i++) {
                        if (isEmailValid((String) emails.get(i))) {
                            eid = (String) emails.get(i);
                            break;
                        }
                    }
                }
            }
            if(DebugLog.DEBUG) {
                Log.i(tag, "execute  eid" + eid);
            }
            if (null != eid) {
                saveContactRecord(eid, cid, contactId, phone);
                ContactHelper.setContactStarred(this, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), 1L);

            }

            MessageStatusWriter.save(this.getApplicationContext(), "sys_contact_id", lastContactId);

            --contactId;
        }
        lastContactId = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String yearWeek = "" + calendar.get(Calendar.YEAR) + '-' + calendar.get(Calendar.WEEK_OF_YEAR);
        if(DebugLog.DEBUG) {
            Log.i(tag, "execute date " + yearWeek);
        }
        MessageStatusWriter.save(this.getApplicationContext(), "finish_date_key", yearWeek);
        MessageStatusWriter.save(this.getApplicationContext(), "sys_contact_id", lastContactId);
    }


    private void scanContact(long lcid) {

        String eid = null;
        String cid = null;

        int step = 1;

        if(DebugLog.DEBUG) {
            Log.i(tag, "execute  contactId " + lcid + " step " + step);
        }

        final List phones = getPhoneNumbers(lcid);
        String phone = null;
        if (null != phones) {
            for (int i = 0; i < phones.size(); i++) {
                phone = (String) phones.get(i);
                if (XmppUtils.isFormattedPhoneNumber(phone)) {

                    String imJid = getImJid(lcid);
                    if (!TextUtils.isEmpty(imJid)) {

                        String[] split = imJid.split("/");
                        if (split.length > 1) {
                            if(DebugLog.DEBUG) {
                                Log.i(tag, " executeOne split[0] " + split[0] + " split[1] " + split[1]);
                            }
                            String[] map = fetchEidCidFromServer(deviceId, localAccount, split[1], split[0]);
                            if (null != map) {
                                if(DebugLog.DEBUG) {
                                    Log.i(tag, " executeOne eidCid[0] " + map[0] + " eidCid[1] " + map[1]);
                                }
                                eid = map[0];
                                cid = map[1];
                                if (null != eid) {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    phone = MessageUtils.normalizePhoneNumber(getApplicationContext(), (String) phones.get(i));

                    if (null != phone) {
                        if(phone.length() < 10 || phone.length() >= 15){//may be too long or too short
                            continue;
                        }
                        String eidCid[] = fetchEidCid(lcid, deviceId, localAccount, phone, localPassword);
                        eid = eidCid[0];
                        cid = eidCid[1];
                        if (null != eid) {
                            break;
                        }
                    }
                }
            }
        }

        if (null == eid) {
            phone = null;
            final List emails = getEmails(lcid);
            if (null != emails) {
                for (int i = 0; i < emails.size(); i++) {
                    if (isEmailValid((String) emails.get(i))) {
                        eid = (String) emails.get(i);
                        break;
                    }

                }
            }
        }
        if(DebugLog.DEBUG) {
            Log.i(tag, "execute  eid" + eid);
        }
        if (null != eid) {
            saveContactRecord(eid, cid, lcid, phone);
            ContactHelper.setContactStarred(this, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lcid), 1L);
        }
    }

}
