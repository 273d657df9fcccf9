package org.ralvoto.messages.ui;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;

import org.ralvoto.messages.model.Model;

/**
 * Makes a presenter of this package by its simple class name, e.g. "MmsThumbnailPresenter".
 */
final class ThumbnailPresenterFactory {
    private static final String TAG = "ThumbnailPresenterFactory";

    private ThumbnailPresenterFactory() {
    }

    /**
     * Returns null when the class is missing or cannot be built from (Context, Resettable, Model).
     */
    static BasePresenter getPresenter(String className, Context context, Resettable view, Model model) {
        try {
            if (className.indexOf(".") == -1) {
                className = "org.ralvoto.messages.ui." + className;
            }
            Class c = Class.forName(className);
            Constructor constructor = c.getConstructor(new Class[]{Context.class, Resettable.class, Model.class});
            return (BasePresenter) constructor.newInstance(new Object[]{context, view, model});
        } catch (Exception e) {
            Log.e(TAG, "Can't create presenter " + className, e);
        }
        return null;
    }

    static BasePresenter createPresenter(String className, Context context, Resettable view, Model model) {
        return getPresenter(className, context, view, model);
    }
}
