package mobi.ralvoto.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import mobi.ralvoto.c.b.silent.SilentFallbackHandler;
import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.license.data.PromptInfo;
import mobi.ralvoto.license.handler.EventHandler;

/**
 * The licence runtime. start() picks the prompt policy (an EventHandler) that fits the stored
 * trial state and runs its check; the user's answers go to the same policy. Events posted by the
 * policies and by the prompt buttons reach every registered EventCallback on the main thread.
 */
public final class EventBus implements Handler.Callback {
    /** Reset confirmed: the policy is chosen anew. */
    private static final int EVENT_RESET = 10003;

    private static final String HANDLERS = "mobi.ralvoto.c.b.";
    private static final String SILENT = HANDLERS + "silent.SilentHandler";
    private static final String TRIAL_START = HANDLERS + "trial.TrialExpiryHandler";
    private static final String TRIAL = HANDLERS + "trial.TrialHandler";
    private static final String NOTICE_DATE = HANDLERS + "notice.NoticeDateHandler";
    private static final String NOTICE = HANDLERS + "notice.NoticeHandler";
    private static final String REMINDER_DIALOG = HANDLERS + "reminder.ReminderDialogHandler";
    private static final String REMINDER = HANDLERS + "reminder.ReminderHandler";

    /** Page that sells the licence, served by the maker's web site. */
    private static final String ACTIVATION_URL = "https://www.vendor.example/index.php/tools/license.php";

    private static EventBus instance;

    private final Context context;
    private final Handler handler;
    private final ArrayList callbacks = new ArrayList();
    private EventHandler current;

    private EventBus(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public static synchronized EventBus getInstance(Context ctx) {
        if (instance == null) {
            instance = new EventBus(ctx.getApplicationContext());
        }
        return instance;
    }

    public final void register(EventCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Runs the check of the policy that fits the state; a clock set back resets the state first.
     */
    public final void start() {
        boolean registered = PrefHelper.isRegistered(context);
        current = choose(registered);
        if (!registered && PrefHelper.isClockBack(context)) {
            current.reset();
            PrefHelper.updateState(context);
            return;
        }
        current.check(buildInfo(null));
        if (!registered) {
            PrefHelper.updateState(context);
        }
    }

    private EventHandler choose(boolean registered) {
        String name;
        if (registered) {
            name = SILENT;
        } else if (PrefHelper.isExpired(context)) {
            name = PrefHelper.shouldShow(context) ? REMINDER_DIALOG : REMINDER;
        } else if (!PrefHelper.isActive(context)) {
            name = TRIAL_START;
        } else if (PrefHelper.isEndNear(context)) {
            name = PrefHelper.isNotified(context) ? NOTICE : NOTICE_DATE;
        } else {
            name = TRIAL;
        }
        EventHandler h;
        try {
            h = (EventHandler) Class.forName(name).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            h = new SilentFallbackHandler();
        }
        h.attach(context);
        return h;
    }

    private PromptInfo buildInfo(String product) {
        String pkg = context.getPackageName();
        String confirm = ACTIVATION_URL + "?clientID=" + AccountHelper.getClientId(context) + "&package=" + pkg;
        if (product != null) {
            confirm += "&product=" + product;
        }
        return new PromptInfo(confirm, "market://details?id=" + pkg);
    }

    private EventHandler policy() {
        if (current == null) {
            current = choose(PrefHelper.isRegistered(context));
        }
        return current;
    }

    /** The user asked for the licence of product. */
    public final void confirm(String product) {
        policy().onConfirm(buildInfo(product));
    }

    /** Safe from any thread; delivered on the main thread. */
    public final void post(int what, int arg1, int arg2) {
        handler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == EVENT_RESET) {
            current = null;
            start();
        }
        Object[] copy;
        synchronized (callbacks) {
            copy = callbacks.toArray();
        }
        for (int i = 0; i < copy.length; i++) {
            ((EventCallback) copy[i]).onEvent();
        }
        return true;
    }
}
