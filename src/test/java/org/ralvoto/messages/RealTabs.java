package org.ralvoto.messages;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost keep the tabs in a list and
 * start no tab content. The home screen is a real TabActivity, so these shadows hand every call
 * back to Android's own code (named in robolectric.properties), and the tab screens start through
 * Robolectric's activity controller where Android starts them through its ActivityThread.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class Activity_ extends ShadowActivityGroup {
		@RealObject TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return reflector(GroupReflector.class, real).getCurrentActivity();
		}
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
		@RealObject TabHost real;

		@Implementation
		protected TabHost.TabSpec newTabSpec(String tag) {
			return reflector(HostReflector.class, real).newTabSpec(tag);
		}

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			reflector(HostReflector.class, real).addTab(spec);
		}

		@Implementation
		protected void setCurrentTab(int index) {
			reflector(HostReflector.class, real).setCurrentTab(index);
		}

		@Implementation
		protected void setCurrentTabByTag(String tag) {
			reflector(HostReflector.class, real).setCurrentTabByTag(tag);
		}

		@Implementation
		protected int getCurrentTab() {
			return reflector(HostReflector.class, real).getCurrentTab();
		}

		@Implementation
		protected String getCurrentTabTag() {
			return reflector(HostReflector.class, real).getCurrentTabTag();
		}

		@Implementation
		protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
			reflector(HostReflector.class, real).setOnTabChangedListener(listener);
		}

		@Implementation
		protected View getCurrentView() {
			return reflector(HostReflector.class, real).getCurrentView();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(HostReflector.class, real).getTabWidget();
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
		@RealObject TabHost.TabSpec real;

		@Implementation
		protected String getTag() {
			return reflector(SpecReflector.class, real).getTag();
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(View view) {
			return reflector(SpecReflector.class, real).setIndicator(view);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			return reflector(SpecReflector.class, real).setIndicator(label);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) {
			return reflector(SpecReflector.class, real).setIndicator(label, icon);
		}

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			return reflector(SpecReflector.class, real).setContent(intent);
		}

		@Implementation
		protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) {
			return reflector(SpecReflector.class, real).setContent(factory);
		}

		@Implementation
		protected TabHost.TabSpec setContent(int viewId) {
			return reflector(SpecReflector.class, real).setContent(viewId);
		}
	}

	/**
	 * Android's LocalActivityManager with the tab screens' life cycle run as it runs it: a new tab
	 * screen is created and started, and resumed when the home is; the tab switched to is resumed
	 * and the one left paused; the home's resume, pause and stop reach the tabs.
	 */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		private static final int CREATED = 1;
		private static final int STARTED = 2;
		private static final int RESUMED = 3;
		private final Map<String, ActivityController<? extends Activity>> started =
				new HashMap<String, ActivityController<? extends Activity>>();
		private final Map<ActivityController<? extends Activity>, Integer> states =
				new HashMap<ActivityController<? extends Activity>, Integer>();
		private ActivityController<? extends Activity> current;
		private int state = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = started.get(id);
			if (current != null && current != controller && state == RESUMED) {
				moveTo(current, STARTED);
			}
			if (controller == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				started.put(id, controller);
				states.put(controller, STARTED);
				if (state == RESUMED) {
					moveTo(controller, RESUMED);
				}
			} else {
				moveTo(controller, state);
			}
			current = controller;
			return controller.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			if (current != null) {
				moveTo(current, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			if (current != null) {
				moveTo(current, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			for (ActivityController<? extends Activity> controller : started.values()) {
				moveTo(controller, CREATED);
			}
		}

		private void moveTo(ActivityController<? extends Activity> controller, int desired) {
			int now = states.get(controller);
			if (now == CREATED && desired > CREATED) {
				controller.restart();
				now = STARTED;
			}
			if (now == STARTED && desired == RESUMED) {
				controller.resume();
				now = RESUMED;
			}
			if (now == RESUMED && desired < RESUMED) {
				controller.pause();
				now = STARTED;
			}
			if (now == STARTED && desired == CREATED) {
				controller.stop();
				now = CREATED;
			}
			states.put(controller, now);
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct TabHost getTabHost();
		@Direct TabWidget getTabWidget();
	}

	@ForType(ActivityGroup.class)
	interface GroupReflector {
		@Direct Activity getCurrentActivity();
	}

	@ForType(TabHost.class)
	interface HostReflector {
		@Direct TabHost.TabSpec newTabSpec(String tag);
		@Direct void addTab(TabHost.TabSpec spec);
		@Direct void setCurrentTab(int index);
		@Direct void setCurrentTabByTag(String tag);
		@Direct int getCurrentTab();
		@Direct String getCurrentTabTag();
		@Direct void setOnTabChangedListener(TabHost.OnTabChangeListener listener);
		@Direct View getCurrentView();
		@Direct TabWidget getTabWidget();
	}

	@ForType(TabHost.TabSpec.class)
	interface SpecReflector {
		@Direct String getTag();
		@Direct TabHost.TabSpec setIndicator(View view);
		@Direct TabHost.TabSpec setIndicator(CharSequence label);
		@Direct TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);
		@Direct TabHost.TabSpec setContent(Intent intent);
		@Direct TabHost.TabSpec setContent(TabHost.TabContentFactory factory);
		@Direct TabHost.TabSpec setContent(int viewId);
	}
}
