/*
 * Checks that an AyahActivity rebuilt from its saved Bundle shows the same surah and the same
 * ticked ayah. The test ticks the first check box, saves the state and destroys the screen, then
 * passes the Bundle through a Parcel. It opens random ayahs until current_surah_number changes, so
 * the surah shown afterwards must come from the Bundle. randomAyah and loaded build activities
 * with Robolectric and wait for them to load; boxes and collect gather the check boxes in the ayah
 * list.
 */
package com.vellevia.qurandrive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** MyApplication's state round trip: save_current_state and set_current_state across recreation. */
@RunWith(Host.Runner.class)
public class StateTest {
	@Test
	public void recreatedScreenGetsItsStateBack() throws Exception {
		Activity landing = Host.start();
		ActivityController<AyahActivity> reading = randomAyah(landing);
		int surah = Host.app().current_surah_number;
		CheckBox box = boxes(reading.get()).get(0);
		box.performClick();
		// The ticked box's list position is kept for comparison after the screen is rebuilt.
		int row = list(reading.get()).getPositionForView(box);

		// The system keeps the screen's saved state (parcelled) and destroys it; the reader opens
		// another surah meanwhile, and comes back to the first screen, made again from its state.
		Bundle saved = new Bundle();
		reading.saveInstanceState(saved).pause().stop().destroy();
		Parcel parcel = Parcel.obtain();
		// Writing the Bundle to a Parcel and reading it back puts it through the same marshalling
		// as a state kept across recreation.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		saved = Bundle.CREATOR.createFromParcel(parcel);
		// At most 20 random screens are opened; if every one lands on the first surah, the
		// assertion fails.
		for (int opened = 0; Host.app().current_surah_number == surah; opened++) {
			assertTrue(opened < 20);
			randomAyah(landing).pause().stop().destroy();
		}
		// The screen is rebuilt with the first screen's intent, and setup(saved) runs its
		// lifecycle with the restored Bundle as saved state.
		AyahActivity again = loaded(Robolectric.buildActivity(AyahActivity.class, reading.getIntent()).setup(saved)).get();

		assertTrue(again.getTitle().toString().startsWith("Surah " + surah + ": "));
		List<CheckBox> checked = new ArrayList<CheckBox>();
		for (CheckBox shown : boxes(again)) if (shown.isChecked()) checked.add(shown);
		// Exactly one box must be ticked, at the same list position as before.
		assertEquals(1, checked.size());
		assertEquals(row, list(again).getPositionForView(checked.get(0)));
	}

	/** The landing's Random Ayah tile: an AyahActivity for a random surah, loaded. */
	static ActivityController<AyahActivity> randomAyah(Activity landing) throws Exception {
		HelpTest.tile(landing, "Random Ayah");
		// HelpTest.tile taps the tile, and the intent the landing screen then started is built
		// into a new AyahActivity.
		return loaded(Robolectric.buildActivity(AyahActivity.class, shadowOf(landing).getNextStartedActivity()).setup());
	}

	static ActivityController<AyahActivity> loaded(ActivityController<AyahActivity> controller) throws Exception {
		// Waits at most 600 rounds of 50 ms before failing with "surah not loaded".
		for (int waited = 0; controller.get().getTitle().toString().startsWith("Loading"); waited++) {
			assertTrue("surah not loaded", waited < 600);
			Host.idle(50);
		}
		Host.idle(100);
		return controller;
	}

	static ListView list(Activity activity) {
		return Host.first(activity.getWindow().getDecorView(), ListView.class);
	}

	/** The ayah check boxes on screen. */
	static List<CheckBox> boxes(Activity activity) {
		List<CheckBox> found = new ArrayList<CheckBox>();
		collect(list(activity), found);
		// An empty result fails at once, so the callers always get at least one box.
		assertFalse(found.isEmpty());
		return found;
	}

	static void collect(View view, List<CheckBox> found) {
		if (view instanceof CheckBox) found.add((CheckBox) view);
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) collect(((ViewGroup) view).getChildAt(x), found);
	}
}
