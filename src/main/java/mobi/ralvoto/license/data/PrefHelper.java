package mobi.ralvoto.license.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Date;

import mobi.ralvoto.core.EventBus;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Stored state of the licence prompts: the trial's start, whether the prompts are active, when
 * the user was last notified or answered, and the prompt's targets. The licence itself is only
 * ever recorded from the licence server's verdict.
 */
public final class PrefHelper {
    private static final String PREFS_NAME = "ralvoto_license";
    private static final String KEY_ACTIVE = "active";
    /** Kept by clearAll, so turning a prompt down does not start a new trial. */
    private static final String KEY_START = "trial_start";
    private static final String KEY_LAST_CHECK = "last_check";
    private static final String KEY_NOTIFIED = "notified";
    private static final String KEY_HANDLED = "handled";
    private static final String KEY_CONFIRM = "confirm_target";
    private static final String KEY_CANCEL = "cancel_target";

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long TRIAL_LENGTH = 30 * DAY;
    /** The trial's end is announced this long before. */
    private static final long NOTICE_BEFORE = 3 * DAY;
    /** An answered prompt shows again after this long. */
    private static final long PROMPT_GAP = DAY;

    /** From the last call that had a context; the calls without one use it. */
    private static Context appContext;

    private static SharedPreferences prefs(Context ctx) {
        appContext = ctx.getApplicationContext();
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Resources getResources(Context ctx) {
        return ctx.getResources();
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    /** Records the licence server's verdict. */
    public static void setLicensed(Context ctx, boolean licensed) {
        MessageUtils2.setFullVersion(ctx, licensed);
    }

    public static boolean isRegistered(Context ctx) {
        return MessageUtils2.isFullVersion(ctx);
    }

    /** The user asked for the licence: the running prompt policy answers. */
    public static void openActivation(Context ctx, String tag) {
        EventBus.getInstance(ctx).confirm(tag);
    }

    public static void saveInfo(PromptInfo pi) {
        if (appContext != null && pi != null) {
            prefs(appContext).edit().putString(KEY_CONFIRM, pi.confirmTarget)
                    .putString(KEY_CANCEL, pi.cancelTarget).commit();
        }
    }

    /** The confirm target last saved. */
    public static String getDefaultTarget() {
        if (appContext == null) {
            return null;
        }
        return prefs(appContext).getString(KEY_CONFIRM, null);
    }

    public static void setActive(Context ctx, boolean active) {
        prefs(ctx).edit().putBoolean(KEY_ACTIVE, active).commit();
    }

    public static boolean isActive(Context ctx) {
        return prefs(ctx).getBoolean(KEY_ACTIVE, false);
    }

    /** Starts the trial clock on first use and notes the time of this check. */
    public static void updateState(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        if (sp.getLong(KEY_START, 0) == 0) {
            editor.putLong(KEY_START, now);
        }
        editor.putLong(KEY_LAST_CHECK, now).commit();
    }

    public static boolean isStarted(Context ctx) {
        return prefs(ctx).getLong(KEY_START, 0) != 0;
    }

    /** A check earlier than the last one means the clock was set back. */
    public static boolean isClockBack(Context ctx) {
        return System.currentTimeMillis() < prefs(ctx).getLong(KEY_LAST_CHECK, 0);
    }

    /** End of the trial; a trial not started yet would end TRIAL_LENGTH from now. */
    public static Date getExpiryDate(Context ctx) {
        long start = prefs(ctx).getLong(KEY_START, 0);
        if (start == 0) {
            start = System.currentTimeMillis();
        }
        return new Date(start + TRIAL_LENGTH);
    }

    public static boolean isExpired(Context ctx) {
        return isStarted(ctx) && System.currentTimeMillis() >= getExpiryDate(ctx).getTime();
    }

    public static boolean isEndNear(Context ctx) {
        return getExpiryDate(ctx).getTime() - System.currentTimeMillis() <= NOTICE_BEFORE;
    }

    public static void markNotified(Context ctx) {
        prefs(ctx).edit().putLong(KEY_NOTIFIED, System.currentTimeMillis()).commit();
    }

    public static boolean isNotified(Context ctx) {
        return prefs(ctx).getLong(KEY_NOTIFIED, 0) != 0;
    }

    public static void markHandled(Context ctx) {
        prefs(ctx).edit().putLong(KEY_HANDLED, System.currentTimeMillis()).commit();
    }

    /** No prompt answered within PROMPT_GAP. */
    public static boolean shouldShow(Context ctx) {
        long handled = prefs(ctx).getLong(KEY_HANDLED, 0);
        return System.currentTimeMillis() - handled >= PROMPT_GAP;
    }

    public static void clearPending(Context ctx) {
        prefs(ctx).edit().remove(KEY_NOTIFIED).remove(KEY_HANDLED).commit();
    }

    /** Clears the prompt state; the trial's start stays. */
    public static void clearAll() {
        if (appContext != null) {
            prefs(appContext).edit().remove(KEY_ACTIVE).remove(KEY_NOTIFIED).remove(KEY_HANDLED)
                    .remove(KEY_CONFIRM).remove(KEY_CANCEL).commit();
        }
    }
}
