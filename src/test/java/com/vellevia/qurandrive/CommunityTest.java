/*
 * Runs recording and community flows against the stub server. Tests register members with
 * StubServer.addUser or the StubServerRulesTest helpers, reach ayah-by-ayah view through
 * ayahByAyah, and sign in through login. A recording is made by speak, which writes known bytes to
 * the output path given to the shadow MediaRecorder, so file contents later identify each take.
 * Results are checked in the app's recordings and user_prefs tables, read by rows as
 * space-separated strings, and in the shadow media player's data source. The class keeps its own
 * until, which idles 100 ms between checks and fails after about 600 waits.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Recording and community jobs: record an ayah and a word, review them, share a recording, listen
 * to and rate others' recordings, vote; and the login they all pass. Other members' recordings are
 * put on the replacement server over HTTP, as their phones would.
 */
@RunWith(Host.Runner.class)
public class CommunityTest {
	/**
	 * Records ayah 1:1, then word 1 of it, and checks that both takes get their own file and row.
	 */
	@Test
	public void recordAnAyahThenAWord() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		AyahbyAyahActivity view = ayahByAyah(landing);
		recordAyah(view);
		// The looping message appears only once a recording of this ayah exists.
		assertNotNull(shown(view.recording_info, "Looping playback with selected Qari and your existing recording.  Press record to re-record ayah."));
		// Columns are type, surah, ayah, word, corpus_id, shared, status: an ayah take is type 1
		// with no word, not shared.
		assertEquals("1 1 1 null 1 0 0", rows("SELECT recording_type, surah, ayah, word, corpus_id, shared, status FROM recordings"));
		// The qari's ayah plays, then your recording.
		assertEquals(DataSource.toDataSource(app.selected_qaris[0].getFull_media_path() + "/001001.mp3"), shadowOf(app.mp).getDataSource());
		// Your own takes are named surah_ayah.mp4 under current_self_recording_path, so 1:1 is
		// 1_1.mp4.
		until(() -> DataSource.toDataSource(app.current_self_recording_path + "1_1.mp4").equals(shadowOf(app.mp).getDataSource()));

		shown(view.recording_info, "Done").performClick();
		view.record.performClick();
		// Idles 5.5 s of looper time before speaking; speak asserts that the recorder has reached
		// the recording state.
		Host.idle(5500);
		speak("word take");
		view.stop_word_recording.performClick();
		// The word take did not overwrite the ayah take: the word gets its own file, with the word
		// number appended (1_1_1).
		assertEquals("ayah take", new String(Files.readAllBytes(new File(app.current_self_recording_path + "1_1.mp4").toPath())));
		assertEquals("word take", new String(Files.readAllBytes(new File(app.current_self_recording_path + "1_1_1.mp4").toPath())));
		// Word takes are type 2 and carry the word number, here 1.
		assertEquals("2 1 1 1 0 0", rows("SELECT recording_type, surah, ayah, word, shared, status FROM recordings WHERE recording_type=2"));
		assertEquals(View.VISIBLE, view.play_word.getVisibility());
	}

	/**
	 * Records one ayah, finds it in the Recordings tab and plays it back.
	 */
	@Test
	public void reviewYourRecordings() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		recordAyah(ayahByAyah(landing));
		((View) shown(landing.getWindow().getDecorView(), "Recordings").getParent()).performClick();
		RecordedAyahsActivity surahs = (RecordedAyahsActivity) Host.tab((TabActivity) Host.next(landing), 0);
		View surah = surahs.recorded_surah_view.getChildAt(0);
		// Surah 1 has seven ayat, so one recorded gives 1/7, shown as 14.3%.
		assertNotNull(shown(surah, "You Have Recorded 1 of 7 (14.3%) Ayat For"));
		surah.performClick();
		RecordedAyahsChoiceActivity ayahs = (RecordedAyahsChoiceActivity) Host.next(surahs);
		until(() -> ayahs.ayah_view != null && ayahs.ayah_view.getChildCount() > 0);
		// Only recorded ayahs are listed, so the adapter holds exactly one.
		assertEquals(1, ayahs.ayah_view.getCount());
		shown(ayahs.ayah_view.getChildAt(0), "1.").performClick();
		ayahs.ayah_controls.play_recording.performClick();
		assertEquals(DataSource.toDataSource(app.current_self_recording_path + "1_1.mp4"), shadowOf(app.mp).getDataSource());
		assertTrue(app.mp.isPlaying());
	}

	/**
	 * Shares a recording after listening to it, then fetches it from the server as another member.
	 */
	@Test
	public void shareAnAyahRecording() throws Exception {
		Activity landing = Host.start();
		// The last argument of addUser is the member's count of approved recordings. The voting
		// tests show this: 2 gives the "You currently have 2 approved recordings" notice.
		StubServer.addUser("cm_sharer", "sesame", "sharer@example.org", 0);
		AyahbyAyahActivity view = ayahByAyah(landing);
		recordAyah(view);
		shown(view.recording_info, "Done").performClick();
		// The share asks that you listen to your recording first.
		view.top_controls.play_recording.performClick();
		view.top_controls.share_recording.performClick();
		login(ShadowAlertDialog.getLatestAlertDialog(), "cm_sharer", "sesame", "Share");
		// shared turns to 1 once the server accepts the upload.
		until(() -> rows("SELECT shared FROM recordings WHERE recording_type=1").equals("1"));
		// Other members find it among the recordings waiting for votes.
		String pending = StubServerRulesTest.post(StubServerRulesTest.VOTE_LIST, "PHPSESSID", StubServerRulesTest.member("cm_share_voter", 3));
		Matcher url = Pattern.compile("\\[1,1,\"([^\"]+)\",0,\"cm_sharer\"").matcher(pending);
		assertTrue(pending, url.find());
		// The downloaded bytes must be exactly the take that speak wrote.
		assertEquals("ayah take", new String(new URL(url.group(1)).openStream().readAllBytes()));
	}

	/**
	 * Plays another member's approved recording of 1:1 and gives it a thumbs-up.
	 */
	@Test
	public void listenToAndRateOthersRecordings() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		String id = StubServerRulesTest.upload(StubServerRulesTest.member("cm_qari", 0), 1, 1);
		// Three other members vote on the upload before the listener logs in.
		for (int n = 1; n <= 3; n++)
			StubServerRulesTest.vote(StubServerRulesTest.member("cm_approver" + n, 3), id, 1, 1);
		StubServer.addUser("cm_listener", "pw", "listener@example.org", 0);
		AyahbyAyahActivity view = ayahByAyah(landing);
		view.top_controls.community_recordings.performClick();
		login(ShadowAlertDialog.getLatestAlertDialog(), "cm_listener", "pw", "Login and Play");
		// The list dialog replaces the login dialog only after the server answers, so its title is
		// what the test waits for.
		until(() -> "Play Shared Recordings For 1:1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		Host.idle(100);
		View row = (View) shown(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "cm_qari").getParent();
		row.findViewById(R.id.single_play_btn).performClick();
		Host.idle(100);
		// The recording streams from a server URL built from the upload id.
		assertEquals(DataSource.toDataSource("http://www.qari-server.example/recordings/" + id + ".mp4"), shadowOf(app.mp).getDataSource());
		assertTrue(app.mp.isPlaying());
		row.findViewById(R.id.thumbs_up_btn).performClick();
		// One thumbs-up sets the rating to 1 and hides the rating controls.
		assertEquals("1", ((TextView) row.findViewById(R.id.rating)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ratingcontainer).getVisibility());
	}

	/**
	 * A member with three approved recordings approves a pending recording of 1:2.
	 */
	@Test
	public void voteOnARecording() throws Exception {
		Activity landing = Host.start();
		StubServerRulesTest.upload(StubServerRulesTest.member("cm_pending", 0), 1, 2);
		StubServer.addUser("cm_voter", "pw", "voter@example.org", 3);
		SurahActivity surahs = surahs(landing);
		shadowOf(surahs).clickMenuItem(R.id.vote_recordings);
		login(ShadowAlertDialog.getLatestAlertDialog(), "cm_voter", "pw", "Login and Vote");
		VoteSharedAyahs votes = (VoteSharedAyahs) Host.tab((TabActivity) Host.next(surahs), 0);
		// The list view must be attached to a parent, not just created, before its groups are
		// used.
		until(() -> votes.vote_ayahs != null && votes.vote_ayahs.getParent() != null);
		// Opens the group of 1:2 and scrolls to its first recording.
		for (int group = 0; group < votes.shared_ayah_recs.getGroupCount(); group++)
			if (votes.shared_ayah_recs.iterate_recs.get(group).getSurah_ayah()[0] == 1
					&& votes.shared_ayah_recs.iterate_recs.get(group).getSurah_ayah()[1] == 2) {
				// Expanding the group and selecting the flat position of its first child lays that
				// row out, so shown can find it.
				votes.vote_ayahs_list.expandGroup(group);
				votes.vote_ayahs_list.setSelection(votes.vote_ayahs_list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
			}
		Host.idle(100);
		// The label carries the uploader's approved count, 0 for the pending member.
		View row = (View) shown(votes.vote_ayahs_list, "cm_pending (0 approved recordings)").getParent();
		shown(row, "Approve").performClick();
		assertNotNull(shown(row, "Your vote has been saved"));
		// After the vote the row shows one yes vote.
		assertNotNull(shown(row, "1 Yes Votes - "));
	}

	/**
	 * A member with two approved recordings is refused voting, and no voting activity starts.
	 */
	@Test
	public void votingNeedsThreeApprovedRecordings() throws Exception {
		Activity landing = Host.start();
		StubServer.addUser("cm_newcomer", "pw", "newcomer@example.org", 2);
		SurahActivity surahs = surahs(landing);
		shadowOf(surahs).clickMenuItem(R.id.vote_recordings);
		login(ShadowAlertDialog.getLatestAlertDialog(), "cm_newcomer", "pw", "Login and Vote");
		AlertDialog not_enough = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not Enough Approved Recordings To Vote", shadowOf(not_enough).getTitle().toString());
		assertNotNull(shown(not_enough.getWindow().getDecorView(), "You currently have 2 approved recordings"));
		assertNull(shadowOf(surahs).getNextStartedActivity());
		// Unticking "Save Login Token" on the next form forgets the saved login.
		shadowOf(surahs).clickMenuItem(R.id.vote_recordings);
		shown(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Save Login Token").performClick();
		// rows prints database nulls as "null", so both username and token of row 1 are cleared.
		assertEquals("null null", rows("SELECT username, token FROM user_prefs WHERE _id=1"));
	}

	/**
	 * Registration with mismatched passwords is stopped with a toast.
	 */
	@Test
	public void registeringNeedsMatchingPasswords() throws Exception {
		AyahbyAyahActivity view = ayahByAyah(Host.start());
		view.top_controls.community_recordings.performClick();
		View root = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) ((ViewGroup) shown(root, "Email: ").getParent()).getChildAt(1)).setText("typo@example.org");
		((EditText) ((ViewGroup) shown(root, "Username: ").getParent()).getChildAt(1)).setText("cm_typo");
		((EditText) ((ViewGroup) shown(root, "Password: ").getParent()).getChildAt(1)).setText("sesame");
		((EditText) ((ViewGroup) shown(root, "Confirm Password: ").getParent()).getChildAt(1)).setText("sesamee");
		// The register button has no label to search for; it sits two children before Close in the
		// same parent.
		ViewGroup form = (ViewGroup) shown(root, "Close").getParent();
		form.getChildAt(form.indexOfChild(shown(root, "Close")) - 2).performClick();
		Host.idle(100);
		assertEquals("Passwords do not match, please re-enter your password.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		StubServer.addUser("cm_forgetful", "right", "forgetful@example.org", 3);
		SurahActivity surahs = surahs(landing);
		shadowOf(surahs).clickMenuItem(R.id.vote_recordings);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		login(form, "cm_forgetful", "wrong", "Login and Vote");
		// A wrong password brings an alert while the login form stays open, login_sid stays null
		// and nothing starts.
		assertEquals("Login username or password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(form.isShowing());
		assertNull(app.login_sid);
		assertNull(shadowOf(surahs).getNextStartedActivity());
	}

	static SurahActivity surahs(Activity landing) throws Exception {
		((View) shown(landing.getWindow().getDecorView(), "Surahs").getParent()).performClick();
		return (SurahActivity) Host.next(landing);
	}

	/** Surahs, the first surah, then its ayah-by-ayah view (at 1:1). */
	static AyahbyAyahActivity ayahByAyah(Activity landing) throws Exception {
		SurahActivity surahs = surahs(landing);
		surahs.surah_view.getChildAt(0).performClick();
		AyahActivity ayahs = (AyahActivity) Host.next(surahs);
		until(() -> ayahs.second_controls != null);
		// The toggle moves from the ayah list to ayah-by-ayah view; the title check below is the
		// sign that it has loaded.
		ayahs.second_controls.ayahbyayah_toggle_button.performClick();
		AyahbyAyahActivity view = (AyahbyAyahActivity) Host.next(ayahs);
		until(() -> view.getTitle().toString().startsWith("Ayah by Ayah View"));
		return view;
	}

	static void recordAyah(AyahbyAyahActivity view) throws Exception {
		// Recording needs two taps: the record button, then "Record Yourself". The 5.5 s idle lets
		// the recorder reach the recording state before speak writes the take.
		view.top_controls.record_button.performClick();
		shown(view.recording_info, "Record Yourself").performClick();
		Host.idle(5500);
		speak("ayah take");
		shown(view.recording_info, "Stop Recording").performClick();
	}

	/** The microphone's part: what the recorder writes while it records. */
	static void speak(String take) throws Exception {
		// mRecorder must be the recorder the app started; speak fails if it is not recording.
		ShadowMediaRecorder mic = shadowOf(Host.app().mRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		// Writes straight to the recorder's output path, replacing anything there.
		Files.write(new File(mic.getOutputPath()).toPath(), take.getBytes());
	}

	/** Fills in a login dialog of the app as a registered member and presses its button. */
	static void login(AlertDialog form, String user, String password, String button) throws Exception {
		View root = form.getWindow().getDecorView();
		// "Already Registered" switches the form from registration fields to login fields.
		shown(root, "Already Registered").performClick();
		((EditText) ((ViewGroup) shown(root, "Username: ").getParent()).getChildAt(1)).setText(user);
		((EditText) ((ViewGroup) shown(root, "Password: ").getParent()).getChildAt(1)).setText(password);
		shown(root, button).performClick();
		// Gives the login request 100 ms so its answer is handled before the caller checks.
		Host.idle(100);
	}

	/** The rows of a query, values space-separated, rows joined by " | ". */
	static String rows(String sql) {
		Cursor c = Host.app().mydb.rawQuery(sql, null);
		StringJoiner rows = new StringJoiner(" | ");
		while (c.moveToNext()) {
			StringJoiner row = new StringJoiner(" ");
			// Database nulls become the text "null"; with no rows at all, the result is an empty
			// string.
			for (int x = 0; x < c.getColumnCount(); x++) row.add(c.getString(x));
			rows.add(row.toString());
		}
		c.close();
		return rows.toString();
	}

	static void until(BooleanSupplier condition) throws Exception {
		for (int waited = 0; !condition.getAsBoolean(); waited++) {
			// After about 600 waits of 100 ms, roughly a minute of looper time, the wait fails.
			if (waited > 600) throw new AssertionError("waited too long");
			Host.idle(100);
		}
	}
}
