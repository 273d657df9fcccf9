package org.ralvoto.uihelper.tip;

/**
 * A tip that introduces the user interface, shown once per new version of the app.
 */
public interface UiHelperTip {
	void show();
}
