/*
 * Handles a click that asks to play community recordings for one surah and ayah by first requiring
 * a login. With no data connection it only shows a toast. Otherwise it builds a login/register
 * form in a dialog, and the two toggle methods switch which rows and buttons are visible. The
 * initial mode depends on the token held in MyApplication. Registering validates the fields and
 * calls RegisterUser, then switches to login mode. A successful ValidateLogin starts
 * PlayCommunitySharedAyahs and closes the form. The toggle methods read views that onClick
 * creates, so they can run only after onClick has built the form.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

class PlayCommunitySharedAyahsListener implements OnClickListener{
	Button register_user, login_user, share_button;
	LinearLayout pass, pass_confirm, email, remember_me;
	Context mctx;
	MyApplication mapp;
	RadioButton register, already_registered;
	
	int download_option = -1;
	String token = null;
	int msurah, mayah, mrecording_id, mcorpus_id, mdownload_source;
	String mword_to_share;
	
	PlayCommunitySharedAyahsListener(Context ctx, MyApplication app, int surah, int ayah)
	{
		mctx = ctx;
		mapp = app;
		msurah = surah;
		mayah = ayah;
	}
	public void already_registered_toggle()
	{    		        		
		// The password row is shown when there is no saved token, either null or empty, and hidden
		// when one exists, because the login can then rely on the token. Email, confirmation and
		// the Register button are always hidden in this mode.
		if (mapp.token == null)
		{
			pass.setVisibility(LinearLayout.VISIBLE);
		}else if(mapp.token.length() == 0)
		{
			pass.setVisibility(LinearLayout.VISIBLE);
		}else
		{    			
			pass.setVisibility(LinearLayout.GONE);    			
		}
		register.setChecked(false);
        already_registered.setChecked(true);
        remember_me.setVisibility(LinearLayout.VISIBLE);
        login_user.setVisibility(Button.VISIBLE);
        register_user.setVisibility(Button.GONE);
        email.setVisibility(LinearLayout.GONE);
        pass_confirm.setVisibility(LinearLayout.GONE);		
	}

	/**
	 * Register mode always shows the password, confirmation and email rows and hides the
	 * remember-me row. Unlike login mode, it does not depend on the saved token.
	 */
	public void register_toggle()
	{    		
        pass.setVisibility(LinearLayout.VISIBLE);
        pass_confirm.setVisibility(LinearLayout.VISIBLE);
        register_user.setVisibility(Button.VISIBLE);
        login_user.setVisibility(Button.GONE);
        email.setVisibility(LinearLayout.VISIBLE);
        remember_me.setVisibility(LinearLayout.GONE);
    	   		
        
        register.setChecked(true);
        already_registered.setChecked(false);
		
	}

	@Override
	public void onClick(View v) {
		// Nothing is built when offline. The toast is posted to the clicked view's root so it runs
		// on that view's thread.
		if (!mapp.isConnected())
		{
			v.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(mctx, "No data connection found, connect to a wifi or mobile data network and try again", Toast.LENGTH_LONG).show();
				}
			});	
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Login / Register to Play Community Recordings");
			
			LinearLayout choose_login = new LinearLayout(mctx);
			
			// The two radio buttons sit in a plain LinearLayout rather than a RadioGroup. Nothing
			// makes them exclusive by itself, so each toggle method sets both checked states by
			// hand.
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
			
			email = new LinearLayout(mctx);
			TextView email_label = new TextView(mctx);
			email_label.setText("Email: ");
			final EditText email_input = new EditText(mctx);
			email_input.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			email_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			email.addView(email_label);
			email.addView(email_input);
			login_form.addView(email);
			
			LinearLayout user = new LinearLayout(mctx);
			TextView username_label = new TextView(mctx);
			username_label.setText("Username: ");
			final EditText username = new EditText(mctx);
			username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			username.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			user.addView(username_label);
			user.addView(username);
			login_form.addView(user);
			
			
			
			pass = new LinearLayout(mctx);
			TextView password_label = new TextView(mctx);
			password_label.setText("Password: ");
			final EditText password = new EditText(mctx);
			password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());
			password.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			pass.addView(password_label);
			pass.addView(password);
			login_form.addView(pass);
			
			pass_confirm = new LinearLayout(mctx);
			TextView password_label_confirm = new TextView(mctx);
			password_label_confirm.setText("Confirm Password: ");
			final EditText confirm_password = new EditText(mctx);
			confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirm_password.setTransformationMethod(new PasswordTransformationMethod());
			confirm_password.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			pass_confirm.addView(password_label_confirm);
			pass_confirm.addView(confirm_password);
			login_form.addView(pass_confirm);
			
			remember_me = new LinearLayout(mctx);
			final CheckBox remember_me_option = new CheckBox(mctx);
			remember_me_option.setText("Save Login Token");
			remember_me.addView(remember_me_option);
			login_form.addView(remember_me);
			// The listener only acts on unchecking. The setChecked(true) calls below therefore
			// change no stored data.
			remember_me_option.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking clears the saved token and username, then redraws login mode so the
					// password row comes back.
					if (isChecked == false)
					{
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
			forgot_password.setOnClickListener(new ResetPasswordListener(mapp, mctx));
			
			login_form.addView(register_user);
			login_form.addView(login_user);
			login_form.addView(close);
			login_form.addView(forgot_password);
		
			// There are three starting states. A non-empty token gives login mode with the
			// username filled in and the password hidden. An empty token gives register mode with
			// cleared fields. A null token calls neither toggle, so every row and both buttons
			// stay visible and neither radio is checked.
			if (mapp.token != null)
			{
				if(mapp.token.length() > 0)
				{
					already_registered_toggle();
					remember_me_option.setChecked(true);
					username.setText(mapp.username);
					pass.setVisibility(LinearLayout.GONE);
				}else
				{
					
					register_toggle();
					// The box starts unchecked, so this call does not change its state and does
					// not fire the listener that clears the token.
					remember_me_option.setChecked(false);
					pass.setVisibility(LinearLayout.VISIBLE);
					username.setText("");
					password.setText("");
				}
			}
			
			
			ScrollView scroll_login = new ScrollView(mctx);
			scroll_login.addView(login_form);
			builder.setView(scroll_login);
			
			// Final so the button listeners below can dismiss this same dialog.
			final AlertDialog show_word = builder.create();
			show_word.show();
			
			
			register_user.setOnClickListener(new OnClickListener(){
		    	   public void onClick(final View v){
		    		   String username_entered = username.getText().toString();
		    		   String password_entered = password.getText().toString();
		    		   String confirm_password_entered = confirm_password.getText().toString();
		    		   String email_entered = email_input.getText().toString();
		    		   // Checks run in order and stop at the first failure, so only one toast
		    		   // shows per click. Only the username field gets focus back. The password
		    		   // and its confirmation must match.
		    		   if(username_entered.length() == 0)
						{
							mapp.displayToast(mctx, v, "Username field is blank, please enter a username.", 0);
							username.requestFocus();
						}
						else if(password_entered.length() == 0)
						{
							mapp.displayToast(mctx, v, "Password field is blank, please enter a password.", 0);
						}
						else if(confirm_password_entered.length() == 0)
						{
							mapp.displayToast(mctx, v, "Password confirmation field is blank, please enter a password.", 0);
						}
						else if(!password_entered.equals(confirm_password_entered))
						{
							mapp.displayToast(mctx, v, "Passwords do not match, please re-enter your password.", 0);
						}
						else if(email_entered.length() == 0)
						{
							mapp.displayToast(mctx, v, "Email field is blank, please enter a email.", 0);
						}else if (!mapp.isEmailValid(email_entered))
		    		   	{
							mapp.displayToast(mctx, v, "Email entered is invalid, please enter a valid email address.", 0);
		    		   	}
						else
						{
							// tryregister runs on the UI thread inside this click and returns
							// whether registration succeeded. On failure the form is left as it
							// is.
							RegisterUser register_new_user =  new RegisterUser(mctx, mapp, username_entered, password_entered, email_entered);
							boolean register_success = register_new_user.tryregister();
							if (register_success == true)
							{
								// After a successful registration the form switches to login mode
								// with the password row hidden. already_registered_toggle may
								// first show the row if mapp.token is still null or empty, so the
								// extra GONE below forces it hidden either way.
								remember_me_option.setChecked(true);
								already_registered_toggle();
								pass.setVisibility(LinearLayout.GONE);
							}
						}
		    		   }
		    		});  
			
			
			
			login_user.setOnClickListener(new OnClickListener(){
		    	   public void onClick(final View v){
		    		   String username_entered = username.getText().toString();
		    		   String password_entered = password.getText().toString();
		    		   // Only the username is required. The password is passed even when blank, as
		    		   // it is when the row is hidden because a token is saved.
		    		   if(username_entered.length() == 0)
								{
									mapp.displayToast(mctx, v, "Username field is blank, please enter your username.", 0);
								}
								else
								{
									ValidateLogin share_word_login = new ValidateLogin(mctx, mapp, username_entered, password_entered);
									boolean login_success = share_word_login.trylogin();
									if (login_success)
									{
										// A new PlayCommunitySharedAyahs is started for the same
										// surah and ayah, and its progress dialog opens before
										// this form is dismissed.
										PlayCommunitySharedAyahs play_words = new PlayCommunitySharedAyahs(mctx, mapp, msurah, mayah);
										play_words.play_community_ayahs();
										show_word.dismiss();
									}else{
										// On failure the login layout is redrawn, so the password
										// row reappears if mapp.token is null or empty at that
										// point.
										already_registered_toggle();
									}
								}
							  
		    		   }
		    		});  
			
			close.setOnClickListener(new OnClickListener(){
		    	   public void onClick(View v){			    					    						    	
		    		   show_word.dismiss();
		    	   }
		    	});
			
			// Each radio only redraws its mode; no field contents are cleared when switching.
			register.setOnClickListener(new OnClickListener(){
		    	   public void onClick(View v){			    					    						    	
		    		   register_toggle();
		    	   }
		    	});		
			
			already_registered.setOnClickListener(new OnClickListener(){
		    	   public void onClick(View v){			    					    						    	
		    		   already_registered_toggle();  
		    	   }
		    	});		
		}
		
	}
	
}
