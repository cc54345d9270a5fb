package com.vellevia.qurandrive;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The device's part under Robolectric, shared by the start and the tests: the database folder,
 * free space, the microphone, media info, running the services and activities the app starts,
 * and the clock.
 */
public class Host {
	/** Leaves org.apache.http to httpclient: android-all holds a few classes of Android's legacy copy. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	/**
	 * Counts every service run by services() and serves as its start id, so ids run 1, 2, 3 across
	 * all services rather than per service.
	 */
	static int started_services;

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** The device as the app finds it on a phone, with the replacement server up. */
	static void device() {
		StubServer.start();
		MyApplication app = app();
		// Points DB_PATH at the folder Robolectric gives this app's databases, with a trailing
		// slash.
		DataBaseHelper.DB_PATH = app.getDatabasePath(DataBaseHelper.DB_NAME).getParent() + "/";
		// Reports the root as 4,000,000 blocks, 2,000,000 of them free and 2,000,000 available.
		ShadowStatFs.registerStats("/", 4000000, 2000000, 2000000);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		// Every source the player is given reports a 1000 ms duration and no preparation delay, so
		// a file plays out in 1 s of the clock.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A phone's touchscreen keeps its windows in touch mode (ListView selection follows it).
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** Runs each service the app has started, as the device would. */
	@SuppressWarnings("unchecked")
	static void services() throws ClassNotFoundException {
		Intent intent;
		// Drains the queue: a service started while another runs is picked up in the same loop.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, ++started_services);
		}
	}

	/** Lets the main thread, the app's own threads and the clock run on for ms. */
	static void idle(long ms) throws Exception {
		// Runs in 50 ms steps, so ms rounds up: idle(120) advances 150 ms, and idle(0) does
		// nothing.
		for (long done = 0; done < ms; done += 50) {
			services();
			// The looper's clock does not pass in real time; this short real sleep gives the app's
			// own threads time to work between steps.
			Thread.sleep(5);
			// Moves the main looper's clock on by 50 ms and runs whatever falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Does the device's part until the activity starts another one, then starts that one. */
	static Activity next(Activity from) throws Exception {
		Intent intent;
		// Gives up after 1201 rounds of 50 ms, about 60 s of the app's clock.
		for (int waited = 0; (intent = shadowOf(from).getNextStartedActivity()) == null; waited++) {
			if (waited > 1200) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
			idle(50);
		}
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume before it is returned.
		Activity opened = Robolectric.buildActivity(activity, intent).setup().get();
		// Gives the new activity's first posted work and threads time to run before the caller
		// looks at it.
		idle(100);
		return opened;
	}

	/** Shows a TabActivity's tab and starts the activity in it: Robolectric's TabHost only records the tab's intent. */
	static Activity tab(TabActivity tabs, int index) throws Exception {
		tabs.getTabHost().setCurrentTab(index);
		// The shadow keeps the spec of the current tab; its content intent exists only for tabs
		// built from an intent.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity opened = Robolectric.buildActivity(activity, intent).setup().get();
		idle(100);
		return opened;
	}

	/** The launcher's start: Splash, followed to the screen it hands on to. */
	static Activity start() throws Exception {
		device();
		// The device is prepared before Splash is built, so Splash sees the folder, storage and
		// server from its first step.
		return next(Robolectric.buildActivity(Splash.class).setup().get());
	}

	/** Lets the app run until the condition holds, for at most 30 s of its clock. */
	static void until(BooleanSupplier condition) throws Exception {
		// 601 rounds of 50 ms are about 30 s.
		for (int waited = 0; !condition.getAsBoolean(); waited++) {
			if (waited > 600) throw new AssertionError("condition not met");
			idle(50);
		}
	}

	/** The first text view showing exactly this text, depth first. */
	static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				TextView found = find(((ViewGroup) view).getChildAt(x), text);
				if (found != null) return found;
			}
		// A match on the view itself wins over its children; null when nothing in the tree
		// matches.
		return null;
	}

	/** The first view of the type, depth first. */
	static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				T found = first(((ViewGroup) view).getChildAt(x), type);
				if (found != null) return found;
			}
		return null;
	}

	/** As find, among the visible views only. */
	static TextView shown(View view, String text) {
		// A hidden or gone view hides its whole subtree, but only views from here down are
		// checked, not this view's parents.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				TextView found = shown(((ViewGroup) view).getChildAt(x), text);
				if (found != null) return found;
			}
		return null;
	}

	/** As first, among the visible views only. */
	static <T extends View> T shown(View view, Class<T> type) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				T found = shown(((ViewGroup) view).getChildAt(x), type);
				if (found != null) return found;
			}
		return null;
	}

	/** A landing tile: the layout holding the label. */
	static View tile(Activity activity, String label) {
		View found = find(activity.findViewById(android.R.id.content), label);
		assertNotNull(label, found);
		// The label's parent is the clickable tile; the assertion names the label when it is
		// missing.
		return (View) found.getParent();
	}
}
