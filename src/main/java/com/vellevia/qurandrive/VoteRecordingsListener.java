package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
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

/**
 * Click handler that opens the login and registration dialog used before voting. The row fields
 * below are filled on each onClick and used by the two toggle methods.
 */
class VoteRecordingsListener implements Button.OnClickListener {
	MyApplication mapp;
	Context mctx;
	Button share_button;
	RadioButton register;
	RadioButton already_registered;
	Button register_user;
	Button login_user;
	LinearLayout pass;
	LinearLayout pass_confirm;
	LinearLayout email;
	LinearLayout remember_me;
	
	int mcorpus_id;
	String mword_to_share;
	int mrecording_id;
	String token = null;
	
	int mayah;
	int msurah;
	int mword;
	int mdownload_source;
	int download_option = -1;
	
	
	/**
	 * The toggle methods use the row and radio fields, which are assigned only inside onClick, so
	 * they must not be called before the dialog is built.
	 */
	VoteRecordingsListener(Context ctx,MyApplication app)
	{
		mctx = ctx;
		mapp = app;
	}

	// Sets the login box to login an existing user already registered on server
	public void already_registered_toggle()
	{
		// A null token and an empty token are handled the same way: both need the password row.
		if(mapp.token == null)
		{
			// no token saved so display password box
			pass.setVisibility(View.VISIBLE);
		}else if(mapp.token.length() == 0)
		{
			// no token saved so display password box
			pass.setVisibility(View.VISIBLE);
		}else
		{
			// token saved so hide password box
			pass.setVisibility(View.GONE);
		}
		register.setChecked(false);
		already_registered.setChecked(true);
		remember_me.setVisibility(View.VISIBLE);
		login_user.setVisibility(View.VISIBLE);
		register_user.setVisibility(View.GONE);
		email.setVisibility(View.GONE);
		pass_confirm.setVisibility(View.GONE);
		
		
	}
	
	// Sets the login box to register a new user
	public void register_toggle()
	{
		// Registration always needs password, confirmation and email, so all three rows are shown
		// whatever token is saved.
		pass.setVisibility(View.VISIBLE);
		pass_confirm.setVisibility(View.VISIBLE);
		register_user.setVisibility(View.VISIBLE);
		login_user.setVisibility(View.GONE);
		email.setVisibility(View.VISIBLE);
		remember_me.setVisibility(View.GONE);
		register.setChecked(true);
		already_registered.setChecked(false);
	}
	
	public void onClick(View v) {
		// Only one share request at a time. While mapp.sharing is set, the click just shows a
		// toast and builds no dialog.
		if(mapp.sharing)
		{
			// if sharing, do not display any other options yet
			v.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(mctx,"A share request is already in progress, wait for it to finish.  Check your notifications for progress..",Toast.LENGTH_LONG).show();
					
				}});
			
		}else
		{
		// if sharing flag is false we can check that we can connect and display vote options
		if(!mapp.isConnected())
		{
			v.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(mctx,"No data connection found, connect to a wifi or mobile data network and try again",Toast.LENGTH_LONG).show();
					
				}});
		}else  // proper internet connection found
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
		builder.setTitle("Login / Register to Vote on Community Recordings");
		
		
		// login / register option radio
		LinearLayout choose_login = new LinearLayout(mctx);
		// Each click creates new views and replaces the row fields, so the toggle methods always
		// act on the dialog that is currently open.
		register = new RadioButton(mctx);
		register.setText("Register");
		
		
		already_registered = new RadioButton(mctx);
		already_registered.setText("Already Registered");
		
		
		choose_login.setPadding(10, 5, 10, 5);
		choose_login.addView(register);
		choose_login.addView(already_registered);
		
		
		// contains all forms
		LinearLayout login_form = new LinearLayout(mctx);
		login_form.setOrientation(LinearLayout.VERTICAL);
		login_form.addView(choose_login);
		login_form.setPadding(10, 10, 10, 10);
		
		// email section
		email = new LinearLayout(mctx);
		TextView email_label = new TextView(mctx);
		email_label.setText("Email: ");
		final EditText email_input = new EditText(mctx);
		email_input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT));
		email_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		email.addView(email_label);
		email.addView(email_input);
		
		login_form.addView(email);
		
		// username form
		LinearLayout user = new LinearLayout(mctx);
		TextView username_label = new TextView(mctx);
		username_label.setText("Username: ");
		final EditText username = new EditText(mctx);
		username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		username.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT));
		user.addView(username_label);
		user.addView(username);
		
		login_form.addView(user);
		
		// password form
		pass = new LinearLayout(mctx);
		TextView password_label = new TextView(mctx);
		password_label.setText("Password: ");
		final EditText password = new EditText(mctx);
		password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		 password.setTransformationMethod(new PasswordTransformationMethod());
	     password.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT));
		
		pass.addView(password_label);
		pass.addView(password);
		
		login_form.addView(pass);
		
		// password re-enter
		pass_confirm = new LinearLayout(mctx);
		TextView password_label_confirm = new TextView(mctx);
		password_label_confirm.setText("Confirm Password: ");
		final EditText confirm_password = new EditText(mctx);
		confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		 confirm_password.setTransformationMethod(new PasswordTransformationMethod());
	     confirm_password.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT));
		
		pass_confirm.addView(password_label_confirm);
		pass_confirm.addView(confirm_password);
		
		login_form.addView(pass_confirm);
		
		// Remember login option
		remember_me = new LinearLayout(mctx);
		final CheckBox remember_me_option = new CheckBox(mctx);
		remember_me_option.setText("Save Login Token");
		
		
		remember_me.addView(remember_me_option);
		login_form.addView(remember_me);
		
		// Unchecking drops the saved token and username and switches back to the login layout,
		// which then shows the password row because the token is null.
		remember_me_option.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
	    {
	       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	       {
	           if(!isChecked)
	           {
	        	// clear the token from mapp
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
		
		// Register
		register_user = new Button(mctx);
		register_user.setText("Register");
		
		login_user = new Button(mctx);
		login_user.setText("Login and Vote");
		
		
		Button close = new Button(mctx);
		close.setText("Close");
		
		Button forgot_password = new Button(mctx);
		forgot_password.setGravity(Gravity.CENTER);
		forgot_password.setText("Click here if you forgot your password.");
		forgot_password.setOnClickListener(new ResetPasswordListener(mapp,mctx));
		
		
		login_form.addView(register_user);
		login_form.addView(login_user);
		login_form.addView(close);
		login_form.addView(forgot_password);
		
		// Decide which form to display
		if(mapp.token != null)
		{
			if(mapp.token.length() > 0)
			{
				// token available, display already_registered box
				// Login Form
				already_registered_toggle();
				remember_me_option.setChecked(true);
				username.setText(mapp.username);
				pass.setVisibility(View.GONE);	
			}else
			{
				// no token saved so display register box
				// Register form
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
		
		// The button listeners below are attached after show(). They capture show_word so that a
		// successful action can close this dialog.
		final AlertDialog show_word = builder.create();
		
		
		
		show_word.show();
		
		// register button clicked
		register_user.setOnClickListener(new View.OnClickListener()
		{
 
			 public void onClick(View v) {
			 String username_entered = username.getText().toString();
			 String password_entered = password.getText().toString();
			 String confirm_password_entered = confirm_password.getText().toString();
			 String email_entered = email_input.getText().toString();
			 
			 // Fields are checked in the order username, password, confirmation, email, then email
			 // format; only the first failure is reported. The confirmation must not be blank
			 // and must match the password.
			 if(username_entered.length() == 0)
			 {
				 mapp.displayToast(mctx,v,"Username field is blank, please enter a username.",0);
				 username.requestFocus();
			 }else if(password_entered.length() == 0)
			 {
				 mapp.displayToast(mctx,v,"Password field is blank, please enter a password.",0);
				 
			 }else if(confirm_password_entered.length() == 0)
			 {
				 mapp.displayToast(mctx,v,"Password confirmation field is blank, please enter a password.",0);
			 }else if(!confirm_password_entered.equals(password_entered))
			 {
				 mapp.displayToast(mctx,v,"Passwords do not match, please re-enter your password.",0);
			 }else if(email_entered.length() == 0)
			 {
				 mapp.displayToast(mctx,v,"Email field is blank, please enter a email.",0);
			 }else if(!mapp.isEmailValid(email_entered))
			 {
				  mapp.displayToast(mctx,v,"Email entered is invalid, please enter a valid email address.",0);
			 }else
			 {
				// Try to register this user and see if it succeeds
				 RegisterUser register_new_user = new RegisterUser(mctx,mapp,username_entered,password_entered,email_entered);
				 // After a successful registration the form switches to login with the token
				 // option checked and the password hidden.
				 boolean register_success = register_new_user.tryregister();
				 if(register_success)
				 {
					 // update screen to login instead
					 remember_me_option.setChecked(true);
					 already_registered_toggle();
					 pass.setVisibility(View.GONE);
					 
				 }
			 }
			 }
		});
		
		// login button clicked
		login_user.setOnClickListener(new View.OnClickListener()
		{
 
			 public void onClick(View v) {
			 String username_entered = username.getText().toString();
			 String password_entered = password.getText().toString();
			
			 // Only the username is required here. A blank password is still sent so that a saved
			 // token can log in alone.
			 if(username_entered.length() == 0)
			 {
				 mapp.displayToast(mctx,v,"Username field is blank, please enter your username.",0);
			 }else
			 {
				
			// validate the login details with the server
				ValidateLogin share_word_login = new ValidateLogin(mctx,mapp,username_entered,password_entered);
				// trylogin() blocks this click handler until the server answers, and on success it
				// updates mapp.approved_recs.
				boolean login_success = share_word_login.trylogin();
				 if(login_success)
				 {
					 // check if they have enough approved recs to vote
					 if(mapp.approved_recs >= 3)
					 {
						 // launch the voting / recording intent
						 Intent load_voting = new Intent(mctx,VoteSharedTabs.class);
						 show_word.dismiss();
						 mctx.startActivity(load_voting);
					 }else
					 {
						  LayoutInflater mInflater;
							mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
							builder.setTitle("Not Enough Approved Recordings To Vote");

						 LinearLayout more_recs_needed = (LinearLayout)mInflater.inflate(R.layout.more_recs_needed, null);
						 TextView set_recs = (TextView)more_recs_needed.findViewById(R.id.recordings_total);
						 set_recs.setText("You currently have "+mapp.approved_recs+" approved recordings");
						 Button close_button = (Button)more_recs_needed.findViewById(R.id.close_vote);
						 builder.setView(more_recs_needed);
						 final AlertDialog rec_not = builder.create();
						 
						 close_button.setOnClickListener(new View.OnClickListener()
						 {

							public void onClick(View v) {
								rec_not.dismiss();
								
							}});
						 

						 
						 
						 // user needs 3 approved recordings to vote
						 show_word.dismiss();
					 
						 rec_not.show();
						 
					 }
					 
				 }else
				 {
					 // there is an error during the login process, display the already_registered screen again
					 already_registered_toggle();
				 }
				
			 }
			 }
		});
		
		// close selected
		close.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				show_word.dismiss();
				
			}});
		
		// register option selected
		register.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				register_toggle();
				
			}});
		
		// already registered option selected
		already_registered.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				already_registered_toggle();
				
			}});
	
		}
	  }
 }

}
