/*
 * Runs the share flow for one recorded word or ayah, started by a single click. The click is
 * refused while another share is running or no connection is found. It also requires the recording
 * to have been listened to. Otherwise it builds a login and registration dialog whose rows are
 * kept in fields, so the two toggle methods can switch between registration mode and login mode.
 * Registration and login return their results directly through RegisterUser and ValidateLogin. A
 * successful login, by a user with fewer than 5 rejected recordings, starts ShareWordService with
 * the recording's position, corpus and recording id, then hides the clicked view and closes the
 * dialog.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

class ShareWordServiceListener implements View.OnClickListener {

	MyApplication mapp;
	Context mctx;
	int  msurah, mayah, mword, mcorpus_id, mshare_type, mrecording_id ,mdownload_source ;
	int download_option = -1;
	/**
	 * These dialog widgets are fields because the two toggle methods change their state. onClick
	 * creates them anew for every dialog, so neither toggle may run before the first dialog has
	 * been built.
	 */
	RadioButton register, already_registered;
	LinearLayout email, pass, pass_confirm, remember_me;
	Button register_user, login_user, share_button;
	String token = null, mword_to_share;

	/**
	 * Keeps the recording's identifiers for the share intent. share_type 2 adds the word number to
	 * the dialog title, and file_to_share is the value sent to the service under the file_to_share
	 * key.
	 */
	ShareWordServiceListener(Context ctx, MyApplication app, int share_type, String file_to_share,
			int surah, int ayah, int word, int corpus_id, int recording_id) {
		mctx = ctx;
		mapp = app;
		mword_to_share = file_to_share;
		msurah = surah;
		mayah = ayah;
		mword = word;
		mcorpus_id = corpus_id;
		mshare_type = share_type;
		mrecording_id = recording_id;

	}

	/**
	 * Switches the dialog into login mode. The password row stays hidden only when a non-empty
	 * token is saved, so a null token and an empty token both show it. The email row, confirm row
	 * and Register button are hidden, and the Save Login Token row and Share button are shown.
	 */
	public void already_registered_toggle() {
		
		if (mapp.token == null){
			pass.setVisibility(View.VISIBLE);
		}
		else{
			if (mapp.token.length() == 0){
				pass.setVisibility(View.VISIBLE);
			}
			else{
				pass.setVisibility(View.GONE);
			}
		}
		
		register.setChecked(false);
		already_registered.setChecked(true);
		
		remember_me.setVisibility(View.VISIBLE);
		login_user.setVisibility(View.VISIBLE);
		register_user.setVisibility(View.GONE);
		email.setVisibility(View.GONE);
		pass_confirm.setVisibility(View.GONE);

	}
	
	/**
	 * Switches the dialog into registration mode: every field row and the Register button show,
	 * and the Share button and Save Login Token row hide. The radio pair is set by hand because
	 * the two buttons sit in a plain LinearLayout rather than a RadioGroup, so checking one does
	 * not uncheck the other.
	 */
	public void register_toggle() {
		pass.setVisibility(View.VISIBLE);
		pass_confirm.setVisibility(View.VISIBLE);
		register_user.setVisibility(View.VISIBLE);
		login_user.setVisibility(View.GONE);
		email.setVisibility(View.VISIBLE);
		remember_me.setVisibility(View.GONE);
		register.setChecked(true);
		already_registered.setChecked(false);

	}

	@Override
	public void onClick(final View v) {

		// Final copy of the clicked view, so the login listener further down can hide it after a
		// share starts; the inner listeners' own v parameters would otherwise shadow it.
		final View share_button = v;

		// The checks run in order and only the first failing one shows a Toast: an active share,
		// then no connection, then an unheard recording.
		if (mapp.sharing) {

			// The Toast is posted to the root view's message queue, so it runs on the UI thread
			// after this click handler returns.
			v.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(
							mctx,
							"A share request is already in progress, wait for it to finish.  Check your notifications for progress..",
							Toast.LENGTH_LONG).show();
				}
			});

		} else if (!mapp.isConnected()) {

			v.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(
							mctx,
							"No data connection found, connect to a wifi or mobile data network and try again",
							Toast.LENGTH_LONG).show();
				}
			});

		} else {

			// Check if word has been listened to, warn user that it must for
			// quality control if not.
			if (!mapp.listened_word) {

				// This is an explanatory dialog only: nothing is shared and the listened flag
				// stays false, so the user must play the recording and click again.
				LinearLayout msg_container = new LinearLayout(mctx);
				msg_container.setBackgroundColor(mapp.universal_bg_color);
				TextView msg = new TextView(mctx);
				msg.setTextColor(Color.BLACK);
				msg.setText("You must listen to your recording before you share your recording"
						+ ", listen to it to ensure you have a high quality recording.\r\n"
						+ "\r\n"
						+ "Do not submit the recording if the quality and accuracy of the recitation is not good.\r\n"
						+ "\r\n"
						+ "Your recording will be reviewed by others and requires 3 yes votes in order to be approved."
						+ "  If you receive 3 no votes before 3 yes votes your recording will be discarded.\r\n"
						+ "If you submit more than 5 recordings that are rejected you will not be permitted to share any more recordings.\r\n");

				msg_container.addView(msg);

				AlertDialog listen = mapp.simple_dialog(mctx,
						"Listen To Your Recording First", msg_container);

				listen.show();

			} else {
				
				// The flag is cleared as soon as the login dialog opens. Closing the dialog
				// without sharing still means the recording must be played again before the next
				// attempt.
				mapp.listened_word = false;

				// ask for user name and password
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

				final EditText username, password, email_input, confirm_password;

				// Type 2 titles the dialog with the word position, e.g. surah 2, ayah 255, word 3
				// gives 2:255:3; other types show only 2:255.
				if (mshare_type == 2){
					builder.setTitle("Share Your Recording of "
							+ msurah + ":" + mayah + ":" + mword);

				}
				else{
					builder.setTitle("Share Your Recording of "
							+ msurah + ":" + mayah);
				}

				// New row containers replace the fields on each click, so the toggles act on the
				// most recently built dialog.
				email = new LinearLayout(mctx);
				pass = new LinearLayout(mctx);
				pass_confirm = new LinearLayout(mctx);
				remember_me = new LinearLayout(mctx);

				LinearLayout choose_login = new LinearLayout(mctx);

				register = new RadioButton(mctx);
				register.setText("Register");
				already_registered = new RadioButton(mctx);
				already_registered.setText("Already Registered");

				choose_login.setPadding(10, 5, 10, 5);
				choose_login.addView(register);
				choose_login.addView(already_registered);

				LinearLayout login_form = new LinearLayout(mctx);
				login_form.setOrientation(LinearLayout.VERTICAL);

				login_form.addView(choose_login);
				login_form.setPadding(10, 10, 10, 10);

				TextView email_label = new TextView(mctx);
				email_label.setText("Email: ");

				email_input = new EditText(mctx);
				email_input.setInputType(32);
				email_input.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				email.addView(email_label);
				email.addView(email_input);

				login_form.addView(email);

				LinearLayout user = new LinearLayout(mctx);

				TextView username_label = new TextView(mctx);
				username_label.setText("Username: ");

				username = new EditText(mctx);
				username.setInputType(524288);
				username.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				user.addView(username_label);
				user.addView(username);

				login_form.addView(user);

				TextView password_label = new TextView(mctx);
				password_label.setText("Password: ");

				password = new EditText(mctx);
				password.setInputType(128);
				password.setTransformationMethod(new PasswordTransformationMethod());
				password.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				pass.addView(password_label);
				pass.addView(password);

				login_form.addView(pass);

				TextView password_label_confirm = new TextView(mctx);
				password_label_confirm.setText("Confirm Password: ");

				confirm_password = new EditText(mctx);
				confirm_password.setInputType(128);
				confirm_password
						.setTransformationMethod(new PasswordTransformationMethod());
				confirm_password
						.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

				pass_confirm.addView(password_label_confirm);
				pass_confirm.addView(confirm_password);

				login_form.addView(pass_confirm);

				// This box is checked automatically when a token is saved or after registering;
				// unchecking it wipes the saved login.
				final CheckBox remember_me_option = new CheckBox(mctx);

				remember_me_option.setText("Save Login Token");
				remember_me.addView(remember_me_option);

				login_form.addView(remember_me);

				remember_me_option
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Unchecking clears the saved token and username and brings the
								// password row back.
								if (!isChecked) {
									mapp.token = null;
									mapp.username = null;
									ContentValues data_to_update = new ContentValues();
									data_to_update.put("username",
											mapp.username);
									data_to_update.put("token", mapp.token);
									data_to_update.put("remember_user", 1);
									// Writes the cleared username and token to the user_prefs row
									// with _id 1 before returning to login mode. Login mode then
									// shows the password row, because the token is now null.
									mapp.mydb.update("user_prefs", data_to_update, "_id=1", null);
									already_registered_toggle();
								}
							}
						});

				register_user = new Button(mctx);
				register_user.setText("Register");

				login_user = new Button(mctx);
				login_user.setText("Share");

				Button close = new Button(mctx);
				close.setText("Close");

				Button forgot_password = new Button(mctx);
				forgot_password.setGravity(Gravity.CENTER);
				forgot_password.setText("Click here if you forgot your password.");

				forgot_password.setOnClickListener(new ResetPasswordListener(mapp, mctx));
				
				login_form.addView(register_user);
				login_form.addView(login_user);
				login_form.addView(close);
				login_form.addView(forgot_password);
				
				// Chooses the initial mode. A non-empty saved token opens login mode with the
				// saved username and no password row. An empty token opens registration mode with
				// cleared fields. A null token calls neither toggle, so every row and both buttons
				// stay visible and neither radio is checked.
				if (mapp.token != null) {
					if (mapp.token.length() > 0) {
						already_registered_toggle();
						// Checking the box fires its listener with true, which does nothing, so
						// the saved login is kept.
						remember_me_option.setChecked(true);
						username.setText(mapp.username);
						
						pass.setVisibility(View.GONE);

					} else {
						register_toggle();
						remember_me_option.setChecked(false);
						pass.setVisibility(View.VISIBLE);
						username.setText("");
						password.setText("");
					}
				}

				ScrollView scroll_login = new ScrollView(mctx);

				scroll_login.addView(login_form);

				builder.setView(scroll_login);

				// The listeners below are attached after show() and capture this dialog so they
				// can dismiss it.
				final AlertDialog show_word = builder.create();
				show_word.show();

				register_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String username_entered = username.getText()
								.toString();

						String password_entered = password.getText()
								.toString();

						String email_entered = email_input.getText()
								.toString();

						String confirm_password_entered = confirm_password
								.getText().toString();
						

						// Validation stops at the first problem, in this order: username,
						// password, confirmation, match, email present, email valid. Each case
						// shows one Toast, and only the username case moves focus.
						if (username_entered.length() == 0) {
							mapp.displayToast(mctx, v,
									"Username field is blank, please enter a username."
											, 0);
							username.requestFocus();
						} else if (password_entered.length() == 0) {
							mapp.displayToast(mctx, v,
									"Password field is blank, please enter a password."
											, 0);
						} else if (confirm_password_entered.length() == 0) {

							mapp.displayToast(mctx, v,
									"Password confirmation field is blank, please enter a password."
											, 0);
						} else if (!confirm_password_entered.equals(password_entered)) {
							mapp.displayToast(mctx, v,
									"Passwords do not match, please re-enter your password."
											, 0);
						} else if (email_entered.length() == 0) {
							mapp.displayToast(mctx, v,
									"Email field is blank, please enter a email."
									, 0);
						} else if (mapp.isEmailValid(email_entered) == false) {
							mapp.displayToast(mctx, v,
									"Email entered is invalid, please enter a valid email address."
											, 0);
						} else{

							RegisterUser register_new_user = new RegisterUser(
							mctx, mapp, username_entered, password_entered,
							email_entered);

							boolean register_success = register_new_user
									.tryregister();

							// On success the dialog moves straight to login mode, with Save Login
							// Token checked and the password row hidden. A failed registration
							// leaves the form as it is.
							if (register_success) {
								remember_me_option.setChecked(true);
								already_registered_toggle();
								pass.setVisibility(View.GONE);
							}
						}

					}
				});

				login_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String username_entered = username.getText()
								.toString();

						String password_entered = password.getText()
								.toString();

						// Only the username is required here. A blank password is passed on, since
						// the password row is hidden when a token is saved.
						if (username_entered.length() == 0) {
							mapp.displayToast(mctx, v,
									"Username field is blank, please enter your username."
									, 0);
						} else {

							ValidateLogin share_word_login = new ValidateLogin(
									mctx, mapp, username_entered,
									password_entered);

							boolean login_success = share_word_login.trylogin();

							if (login_success) {
								// Shares only while fewer than 5 recordings were rejected: a count
								// of 4 proceeds, and 5 or more shows the refusal dialog.
								if(mapp.denied_recs < 5){
									// The service receives one-element string arrays under plural
									// keys, with surah, ayah and word converted to text. Corpus id
									// and recording id go as ints, the recording id under
									// record_id.
									String file_to_share[] = { mword_to_share };
									String surahs[] = { Integer
											.toString(msurah) };
									String ayahs[] = { Integer.toString(mayah) };
									String words[] = { Integer.toString(mword) };

									Intent intent = new Intent(mctx,
											ShareWordService.class);
									intent.putExtra("share_type", mshare_type);
									intent.putExtra("file_to_share",
											file_to_share);
									intent.putExtra("surahs", surahs);
									intent.putExtra("ayahs", ayahs);
									intent.putExtra("words", words);
									intent.putExtra("corpus_id",
											mcorpus_id);
									intent.putExtra("record_id",
											mrecording_id);
									mctx.startService(intent);
									// Hides the view that opened this dialog so it cannot be
									// clicked for this recording again, then closes the dialog.
									share_button.setVisibility(View.GONE);
									show_word.dismiss();
								}
								else{
									mapp.simple_dialog(mctx, "Too Many Rejected Recordings", "Our records indicate that you have had more than 5 recordings previously rejected due to quality issues.\n\nWe can't accept your share request.  If you believe this is an error, please submit a defect from the Help / Info screen with your user information and an explanation.").show();
									
								}
							} else {
								// A failed login returns to login mode, which shows the password
								// row again unless a non-empty token is still saved.
								already_registered_toggle();
							}

						}

					}
				});

				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show_word.dismiss();
					}
				});

				// The radio buttons only switch modes; their checked state is set inside the
				// toggles.
				register.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						register_toggle();
					}
				});

				already_registered.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						already_registered_toggle();
					}
				});

			}
		}

	}
}
