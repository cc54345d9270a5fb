/*
 * Shows a login/register dialog built in code when the app reports a data connection, and posts a
 * "no connection" toast otherwise. After a successful login it opens community recordings for the
 * surah, ayah and word given to the constructor, then closes the dialog. The two toggle methods
 * switch between login and register mode by showing or hiding the view fields that onClick
 * creates, so they work only after onClick has built those views. The token saved in MyApplication
 * picks the starting mode: a non-empty token opens login mode with the password row hidden, and an
 * empty token opens register mode. A null token skips both branches, so every row and both buttons
 * stay visible and neither radio button is checked.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

class PlayCommunitySharedWordsListener implements View.OnClickListener {

	Context mctx;
	MyApplication mapp;

	int download_option = -1;
	String token = null;
	String result;
	/**
	 * Passed unchanged to PlayCommunityShared once login succeeds.
	 */
	int msurah, mayah, mword;

	/**
	 * Kept as fields so the toggles and the nested listeners can show or hide them. Each onClick
	 * replaces them, so they always refer to the most recently built dialog.
	 */
	LinearLayout email, pass_confirm, remember_me, pass;
	RadioButton register, already_registered;
	Button login_user, register_user, share_button;

	int mcorpus_id, mdownload_source, mrecording_id;
	String mword_to_share;

	PlayCommunitySharedWordsListener(Context ctx, MyApplication app, int surah, int ayah,
			int word) {

		this.mctx = ctx;
		this.mapp = app;
		this.msurah = surah;
		this.mayah = ayah;
		this.mword = word;

	}

	/**
	 * Switches to login mode. The password row is shown only when mapp.token is null or empty,
	 * because a stored non-empty token stands in for typing the password.
	 */
	public void already_registered_toggle() {
		if (this.mapp.token == null) {
			this.pass.setVisibility(View.VISIBLE);
		} else if (this.mapp.token.length() == 0) {
			this.pass.setVisibility(View.VISIBLE);

		} else {
			this.pass.setVisibility(View.GONE);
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
	 * Switches to register mode and always shows the password row, whatever token is stored.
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

		if (!mapp.isConnected()) {
			// Posting through the root view queues the toast on that view's UI thread.
			v.getRootView().post(new Runnable() {

				@Override
				public void run() {
					Toast no_internet = Toast
							.makeText(
									mctx,
									"No data connection found, connect to a wifi or mobile data network and try again",
									Toast.LENGTH_LONG);

					no_internet.show();

				}
			});
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Login / Register to Play Community Recordings");

			final LinearLayout choose_login = new LinearLayout(mctx);
			// The two radio buttons sit in a plain LinearLayout rather than a RadioGroup, so the
			// toggles keep them exclusive by setting both checked states themselves.
			register = new RadioButton(mctx);
			register.setText("Register");

			already_registered = new RadioButton(mctx);
			already_registered.setText("Already Registered");

			choose_login.setPadding(10, 5, 10, 5);
			choose_login.addView(register);
			choose_login.addView(already_registered);

			final LinearLayout login_form = new LinearLayout(mctx);
			login_form.setOrientation(LinearLayout.VERTICAL);
			login_form.addView(choose_login);

			login_form.setPadding(10, 10, 10, 10);

			email = new LinearLayout(mctx);
			TextView email_label = new TextView(mctx);
			email_label.setText("Email: ");

			final EditText email_input = new EditText(mctx);
			email_input.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			email_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			email.addView(email_label);
			email.addView(email_input);

			login_form.addView(email);

			LinearLayout user = new LinearLayout(mctx);
			TextView username_label = new TextView(mctx);
			username_label.setText("Username: ");

			final EditText username = new EditText(mctx);
			username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			username.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			user.addView(username_label);
			user.addView(username);

			login_form.addView(user);

			pass = new LinearLayout(mctx);

			TextView password_label = new TextView(mctx);
			password_label.setText("Password: ");

			final EditText password = new EditText(mctx);

			password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());
			password.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pass.addView(password_label);
			pass.addView(password);

			login_form.addView(pass);

			pass_confirm = new LinearLayout(mctx);

			TextView password_label_confirm = new TextView(mctx);
			password_label_confirm.setText("Confirm Password: ");

			final EditText confirm_password = new EditText(mctx);

			confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirm_password
					.setTransformationMethod(new PasswordTransformationMethod());
			confirm_password.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pass_confirm.addView(password_label_confirm);
			pass_confirm.addView(confirm_password);

			login_form.addView(pass_confirm);

			remember_me = new LinearLayout(mctx);

			final CheckBox remember_me_option = new CheckBox(mctx);

			remember_me_option.setText("Save Login Token");

			remember_me.addView(remember_me_option);

			login_form.addView(remember_me);

			// Only unchecking has an effect. Calling setChecked(true) elsewhere reaches this
			// listener but does nothing.
			remember_me_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Unchecking clears the saved token and username, then re-runs the toggle
					// so the password row comes back.
					if (!isChecked) {
						mapp.token = null;
						mapp.username = null;

						ContentValues data_to_update = new ContentValues();

						data_to_update.put("username", mapp.username);
						data_to_update.put("token", mapp.token);
						data_to_update.put("remember_user", 1);
						mapp.mydb.update("user_prefs", data_to_update, "_id=1", null);

						already_registered_toggle();

					}

				}

			});

			register_user = new Button(mctx);
			register_user.setText("Register");

			login_user = new Button(mctx);
			login_user.setText("Login and Play");

			Button close = new Button(mctx);
			close.setText("Close");

			Button forgot_password = new Button(mctx);
			forgot_password.setGravity(Gravity.CENTER);
			forgot_password.setText("Click here if you forgot your password.");
			// Password reset is handled entirely by ResetPasswordListener.
			forgot_password.setOnClickListener(new ResetPasswordListener(
					mapp, mctx));

			login_form.addView(register_user);

			login_form.addView(login_user);

			login_form.addView(close);
			login_form.addView(forgot_password);

			// Example: with token "abc" the dialog opens in login mode, the username is prefilled
			// and the box is ticked. With token "" it opens in register mode. There,
			// setChecked(false) fires no listener, because the box starts unchecked and
			// CompoundButton reports only real changes.
			if (mapp.token != null) {
				if (mapp.token.length() > 0) {
					this.already_registered_toggle();
					remember_me_option.setChecked(true);
					username.setText(mapp.username);
					pass.setVisibility(View.GONE);

				} else {
					this.register_toggle();
					remember_me_option.setChecked(false);
					pass.setVisibility(View.VISIBLE);
					username.setText("");
					password.setText("");

				}
			}

			ScrollView scroll_login = new ScrollView(mctx);
			scroll_login.addView(login_form);

			builder.setView(scroll_login);
			// Captured by the button listeners below so that Login and Close can dismiss it.
			final AlertDialog show_word = builder.create();

			show_word.show();

			register_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String username_entered = username.getText().toString();
					String password_entered = password.getText().toString();
					String confirm_password_entered = confirm_password.getText()
							.toString();
					String email_entered = email_input.getText().toString();

					// The checks run in order and only the first failure shows a toast. For
					// example, if both username and password are blank, only the username message
					// appears and focus moves to the username field.
					if (username_entered.length() == 0) {
						mapp.displayToast(mctx, v,
								"Username field is blank, please enter a username.",
								Toast.LENGTH_SHORT);
						username.requestFocus();
					} else if (password_entered.length() == 0) {
						mapp.displayToast(mctx, v,
								"Password field is blank, please enter a password.",
								Toast.LENGTH_SHORT);

					}

					else if (confirm_password_entered.length() == 0) {
						mapp.displayToast(
								mctx,
								v,
								"Password confirmation field is blank, please enter a password.",
								Toast.LENGTH_SHORT);

					}

					else if (!password_entered.equals(confirm_password_entered)) {
						mapp.displayToast(mctx, v,
								"Passwords do not match, please re-enter your password.",
								Toast.LENGTH_SHORT);

					}

					else if (email_entered.length() == 0) {
						mapp.displayToast(mctx, v,
								"Email field is blank, please enter a email.",
								Toast.LENGTH_SHORT);

					}

					else if (!mapp.isEmailValid(email_entered)) {
						mapp.displayToast(mctx, v,
								"Email entered is invalid, please enter a valid email address.",
								Toast.LENGTH_SHORT);

					} else {

						RegisterUser register_new_user = new RegisterUser(mctx, mapp,
								username_entered, password_entered,
								email_entered);

						// The result is used at once as a boolean, so the dialog updates only
						// after tryregister returns.
						boolean register_success = register_new_user.tryregister();

						if (register_success) {

							// Ticking the box does not reach the clearing branch of its listener.
							// The password row is then hidden explicitly, whatever
							// already_registered_toggle chose from the token.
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
					String username_entered = username.getText().toString();
					String password_entered = password.getText().toString();

					// Only the username is checked here. The password, which is empty when its row
					// is hidden, goes to ValidateLogin as typed.
					if (username_entered.length() == 0) {
						mapp.displayToast(mctx, v,
								"Username field is blank, please enter your username.",
								Toast.LENGTH_SHORT);

					} else {
						ValidateLogin share_word_login = new ValidateLogin(mctx,
								mapp, username_entered, password_entered);

						boolean login_success = share_word_login.trylogin();
						if (login_success) {
							PlayCommunityShared play_words = new PlayCommunityShared(mctx,
									mapp, msurah, mayah, mword);

							play_words.display_community();
							show_word.dismiss();

						} else {
							// Re-applies login mode so the password row shows again if mapp.token
							// is null or empty after the failed attempt.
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
