/*
 * Drives the preferences screen from the landing screen and checks what reaches user_prefs and the
 * preview. The first test raises the Arabic size, sets the Arabic foreground through the colour
 * dialog, unticks two show boxes and saves. It then resets the app to its defaults and reopens the
 * screen to see the saved values applied. The second test picks a font and a second qari, saves,
 * then resets and saves again, reading the stored columns through saved() after each save.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.GemsTest.click;
import static com.vellevia.qurandrive.Host.shown;
import static com.vellevia.qurandrive.GemsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The preferences screen: sizes, colours and shown parts are saved to user_prefs and
 * used after the app's state is loaded again; Reset to Defaults followed by Save stores the
 * defaults.
 */
@RunWith(Host.Runner.class)
public class PreferencesTest {
	@Test
	public void savedSettingsAreUsedAfterReload() throws Exception {
		Activity landing = Host.start();
		Activity prefs = open(landing, "Preferences");
		View window = prefs.getWindow().getDecorView();
		// The size is read before the click, so the reload check can expect exactly one step more,
		// size + 1.
		int size = Host.app().arabic_text_size;
		click(shown(window, "Increase")); // the Arabic size comes first
		click(shown(window, "Change Arabic Foreground"));
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The colour dialog's sliders share one parent. x walks all of its children while c counts
		// only the SeekBars, so the sliders get 200, 30 and 60 in layout order, which the reload
		// check expects as Color.rgb(200, 30, 60).
		ViewGroup channels = (ViewGroup) shown(picker.getWindow().getDecorView(), SeekBar.class).getParent();
		int[] rgb = {200, 30, 60};
		for (int x = 0, c = 0; x < channels.getChildCount(); x++)
			if (channels.getChildAt(x) instanceof SeekBar) ((SeekBar) channels.getChildAt(x)).setProgress(rgb[c++]);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		// The transliteration label is matched with its leading space. showBox then takes the
		// first child of the label's parent, which is the box.
		showBox(window, " Show Transliteration").performClick();
		showBox(window, "Show Translation").performClick();
		click(shown(window, "Save Settings"));
		assertEquals("Your settings have been saved.", ShadowToast.getTextOfLatestToast());
		// Saving closes the screen, so the reload below opens a fresh one.
		assertTrue(prefs.isFinishing());

		// The next start begins from the defaults and loads user_prefs.
		Host.app().set_default_settings();
		prefs = open(landing, "Preferences");
		window = prefs.getWindow().getDecorView();
		// The first FlowLayout holds the Arabic preview words, and its first word carries both the
		// size and the colour.
		FlowLayout arabic = shown(window, FlowLayout.class);
		TextView word = (TextView) arabic.getChildAt(0);
		// Text size is compared in pixels: size + 1 in sp is converted with the display metrics
		// and must match within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size + 1, word.getResources().getDisplayMetrics()), word.getTextSize(), 0.01);
		assertEquals(Color.rgb(200, 30, 60), word.getCurrentTextColor());
		// Two levels above the Arabic words is the preview group. Its children 1 and 2 must be
		// GONE once both show boxes were unticked and saved.
		ViewGroup preview = (ViewGroup) arabic.getParent().getParent();
		assertEquals(View.GONE, preview.getChildAt(1).getVisibility());
		assertEquals(View.GONE, preview.getChildAt(2).getVisibility());
		assertFalse(showBox(window, " Show Transliteration").isChecked());
		assertFalse(showBox(window, "Show Translation").isChecked());
	}

	@Test
	public void resetToDefaultsThenSaveStoresTheDefaults() throws Exception {
		Activity landing = Host.start();
		Activity prefs = open(landing, "Preferences");
		View window = prefs.getWindow().getDecorView();
		// A non-default font and a second qari give the reset something to undo.
		click(shown(window, "Droid Naskh"));
		click(shown(window, "Set Default Qari"));
		Host.idle(100);
		// The qari list sits in the latest dialog, and ticking the box in its second row picks
		// that qari.
		ListView qaris = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		shown(qaris.getChildAt(1), CheckBox.class).performClick();
		click(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Select Qari"));
		click(shown(window, "Save Settings"));
		// Font 1 and a non-zero second qari id show that both choices reached the table.
		assertEquals(1, saved()[0]);
		assertNotEquals(0, saved()[1]);

		prefs = open(landing, "Preferences");
		window = prefs.getWindow().getDecorView();
		// Reset to Defaults followed by Save must write 0 to both columns.
		click(shown(window, "Reset to Defaults"));
		click(shown(window, "Save Settings"));
		assertEquals(0, saved()[0]);
		assertEquals(0, saved()[1]);
	}

	/** The stored font and second qari. */
	static int[] saved() {
		// Reads the single settings row, _id 1, and closes the cursor before returning the two
		// ints, so repeated calls leave no cursor open.
		Cursor row = Host.app().mydb.rawQuery("SELECT default_font, default_qari_id2 FROM user_prefs WHERE _id=?", new String[] {"1"});
		row.moveToFirst();
		int[] saved = {row.getInt(0), row.getInt(1)};
		row.close();
		return saved;
	}

	/**
	 * Each show option is a label whose parent's first child is its CheckBox. A label in another
	 * layout would fail the cast.
	 */
	static CheckBox showBox(View window, String label) {
		return (CheckBox) ((ViewGroup) shown(window, label).getParent()).getChildAt(0);
	}
}
