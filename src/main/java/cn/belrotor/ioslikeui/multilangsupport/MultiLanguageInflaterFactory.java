package cn.belrotor.ioslikeui.multilangsupport;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Inflater factory that gives the text views of inflated layouts the language package's
 * texts: a view whose android:text or android:hint names a string resource gets that string
 * from the loaded language resources.
 */
public class MultiLanguageInflaterFactory implements LayoutInflater.Factory {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = { "android.widget.", "android.view.", "android.webkit." };

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        Resources resources = MultiLanguageConfigs.getInstance().getResources();
        if (resources == null) {
            return null;
        }
        View view = createView(name, context, attrs);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textId != 0) {
                textView.setText(resources.getText(textId));
            }
            int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintId != 0) {
                textView.setHint(resources.getText(hintId));
            }
        }
        return view;
    }

    private static View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            if (name.indexOf('.') != -1) {
                return inflater.createView(name, null, attrs);
            }
            for (int i = 0; i < PREFIXES.length; i++) {
                try {
                    return inflater.createView(name, PREFIXES[i], attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InflateException e) {
            return null;
        }
        return null;
    }
}
