package mobi.ralvoto.common.account;

import android.content.Context;
import android.text.TextUtils;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Identity of this device and of the account signed in on it, as the maker's services expect it.
 */
public final class AccountHelper {
    private static AccountHelper instance;

    private AccountHelper() {
    }

    /**
     * Called once from the Application: makes and stores the device id before any request needs it.
     */
    public static void init(Context app) {
        ClientInfo.getClientId(app.getApplicationContext());
    }

    public static synchronized AccountHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    /** The 32-character id of this device. */
    public static String getClientId(Context ctx) {
        return ClientInfo.getClientId(ctx);
    }

    /** The distribution channel from the manifest's meta-data. */
    public static String getChannel(Context ctx) {
        return ClientInfo.getChannel(ctx);
    }

    /** The ralvoto id (lower-cased email) signed in on this device, or null. */
    public static String getAccountId(Context ctx) {
        return MessageUtils2.getEmail(ctx);
    }

    /** The nickname given at registration. */
    public static String getUserName(Context ctx) {
        return MessageUtils2.getRegisterNickname(ctx);
    }

    /** The stored password hash that signs the account's requests, or null. */
    public static String getAccountToken(Context ctx) {
        String[] credentials = MessageUtils2.getAccountCredentials(ctx);
        return credentials[1];
    }

    /** The IMSI saved at registration, else the current SIM's. */
    public static String getImsi(Context ctx) {
        String imsi = MessageUtils2.getStoredImsi(ctx);
        if (TextUtils.isEmpty(imsi)) {
            imsi = MessageUtils2.getSubscriberId2(ctx);
        }
        return imsi;
    }
}
