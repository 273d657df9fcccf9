/*
 * Runs a license check and passes its outcome on to registered StateListeners. getInstance lazily
 * creates one shared instance and also stores the caller's Context in a static field. Every other
 * method reads that field, so getInstance must run before any static helper here. setLicensed
 * records the flag and starts doCheck, which builds a fresh LicenseChecker wired to the callback
 * made in the constructor. notifyGranted and notifyDenied save the result through PrefHelper, then
 * call onShow or onHide on a snapshot of the listeners.
 */
package org.ralvoto.messages.util;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.core.LicenseChecker;
import mobi.ralvoto.core.callback.LicenseCallback;
import mobi.ralvoto.license.data.PrefHelper;
import org.ralvoto.messages7.R;

public final class ConnectionSettings
{
    /**
     * Registered StateListeners; every access locks on the list itself.
     */
    private final ArrayList callbacks;
    private final LicenseCallback listener;
    private final String tag;
    private LicenseChecker checker;
    private static ConnectionSettings instance;
    /**
     * Replaced on each getInstance call, so the most recent caller's Context is the one used.
     */
    static Context context;

    /**
     * While true, showValidationFailed shows nothing.
     */
    boolean licensed;

    /**
     * Shows the failure dialog only for an unlicensed instance; info is handed to the listener
     * behind the get-license button.
     */
    static void showValidationFailed(ConnectionSettings settings, String info)
    {
        if (!settings.licensed)
        {
            String message = String.format(PrefHelper.getResources(context).getString(R.string.license_desc_genuine_validation_failed),
                    PrefHelper.getAppName(context));
            DialogUtil.showDialog(context, PrefHelper.getResources(context).getString(R.string.license_title_genuine_validation_failed), message,
                    R.string.em_cancel, new ValidationCancelListener(settings), R.string.remove_app_license_get_button, new LicenseGetListener(settings, info));
        }
    }

    public ConnectionSettings()
    {
        this.checker = null;
        this.tag = "AppHubVerifyUtil";
        
        this.licensed = false;

        this.listener = new MessagesOwner(this);
        this.callbacks = new ArrayList();
    }

    public static ConnectionSettings getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new ConnectionSettings();
        }
        // Assigned even when the instance already exists, so a later caller's Context replaces an
        // earlier one.
        context = ctx;
        return instance;
    }

    public final void setLicensed(boolean licensed)
    {
        this.licensed = licensed;
        doCheck();
    }    

    public static void showActivation(Context context, String tag)
    {
        PrefHelper.openActivation(context, tag);
    }

    final void doCheck()
    {
        Context ctx = context;
        // A new checker is made on every call, replacing any earlier one held in checker.
        this.checker = new LicenseChecker(ctx);
        ctx = context;
        String pkgName = ctx.getPackageName();
        this.checker.setPackageName(pkgName);
        String ver = "V1FullVersion";
        this.checker.setProductId(ver);
        this.checker.prepare();
        LicenseCallback listener = this.listener;
        this.checker.setCallback(listener);
        this.checker.check();
        
        if (DebugLog.ENABLED)
        {
            DebugLog.info(this.tag, "----------------doCheck!");
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package; the flag travels as the
     * boolean extra rmflag. Needs the static context set by getInstance.
     */
    public static void broadcastRemoveAdmod(boolean flag)
    {
        if (DebugLog.ENABLED)
        {
            DebugLog.info("AppHubVerifyUtil", "----------------sendRemoveAdmodBroadCast");
        }
 
        Intent localIntent = new Intent();
        localIntent.setAction("org.ralvoto.messages.REMOVE_ADMOD_ACTION");
        localIntent.putExtra("rmflag", flag);
        String str = context.getPackageName();
        localIntent.setPackage(str);
        context.sendBroadcast(localIntent);       
    }

    public final void addStateListener(StateListener callback)
    {
        synchronized (this.callbacks)
        {
            this.callbacks.add(callback);
        }
    }
    
    /**
     * Returns a snapshot array, or null when no listener is registered. This lets callers notify
     * outside the lock, and a listener that registers another one does not disturb the loop.
     */
    private Object[] copyCallbacks() 
    {
        Object[] copy = null;
        synchronized (this.callbacks) 
        {
            if (this.callbacks.size() > 0)
                copy = this.callbacks.toArray();
        }
        
        return copy;
    }

    final void notifyDenied()
    {
        // The denied state is stored before any listener is told.
        PrefHelper.setLicensed(context, false);
        
        Object[] licenseCallbacks = this.copyCallbacks();
        if (licenseCallbacks != null)
            for (int i = 0; i < licenseCallbacks.length; i++)
                 ((StateListener)licenseCallbacks[i]).onHide();
    }

    final void notifyGranted()
    {
        PrefHelper.setLicensed(context, true);
        
        Object[] licenseCallbacks2 = this.copyCallbacks();
        if (licenseCallbacks2 != null) 
            for (int i = 0; i < licenseCallbacks2.length; i++) 
                ((StateListener) licenseCallbacks2[i]).onShow();
    }

    /**
     * Reads the static context, so getInstance must have been called first.
     */
    public static boolean checkAccess()
    {
        return MessageUtils2.isFullVersion(context);
    }
}
