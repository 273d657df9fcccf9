/*
 * WeakHandler subtype bound to LanguageSelActivity, which LanguageSelHandler extends for language
 * selection messages.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class BaseLanguageSelHandler extends WeakHandler {
    public BaseLanguageSelHandler(LanguageSelActivity languageSelActivity) {
        super(languageSelActivity);
    }
}
