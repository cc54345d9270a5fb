package com.vellevia.qurandrive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * Shows a dialog for adding an ayah to, or removing it from, the user's gem list.
 * Requires Google sign in.
 */
public class GemMarkActivity extends FragmentActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Log tag shared with the other app classes, so every message from this screen appears under
     * one filter.
     */
    public static final String TAG = "QuranTafsirPro";

    // [START auth_variable_references]
    GoogleApiClient mGoogleApiClient;
    private ProgressDialog mProgressDialog;
    // [END auth_variable_references]
    GoogleSignInOptions gso;
    private LayoutInflater mInflater;
    LinearLayout ll;
    int mAyah;
    int mSurah;
    int gemcount;
    Button b4, b5;
    String mtoken;
    TextView mTotalGems;
    GemMarkActivity thisact;
    /**
     * Reference to the application.
     */
    private MyApplication app;
    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;
    Context mctx;
    GemMarkActivity thisactivity;
    GoogleApiClient.OnConnectionFailedListener failedauthconn;
    /**
     * True when the caller says the ayah is already a gem; then only the delete button is shown.
     */
    boolean remove_ayah=false;

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Create a reference to the application.

        this.app = (MyApplication) this.getApplication();
        // This check is required in the case of the application saving its state and being terminated when the
        // activity is restored it is set to a "non-initialized" state since we lost that information when the
        // application was terminated.

        this.app.check_initialized();
        mctx = this;

        thisactivity = this;

        // Creates the layout inflater used to "inflate" the dialog from xml.
        mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity never calls setContentView; everything the user sees lives in this layout,
        // hosted by the Dialog built below.
        ll = (LinearLayout) mInflater.inflate(R.layout.gemmark, null, false);
        // [START configure_signin]
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(this.app.productionkey)
                .build();
        // [END configure_signin]

        // [START build_client]
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, failedauthconn)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // [END build_client]
        final Dialog dialog = new Dialog(mctx);

        // Falls back to "none" when nothing is stored, so mtoken is never null but can hold that
        // placeholder.
        SharedPreferences cprefs = mctx.getSharedPreferences("glogin", 0);
        String gloginid = cprefs.getString("glogin", "none");
        mtoken = gloginid;
        Bundle extras = getIntent().getExtras();
        // With no extras, surah and ayah stay 0, remove_ayah stays false and the count stays 0.
        if (extras != null) {


            if (extras.containsKey("ayah")) {

                mAyah = extras.getInt("ayah");
            }
            if (extras.containsKey("surah")) {
                mSurah = extras.getInt("surah");
            }
            if (extras.containsKey("removeayah")) {

                remove_ayah = extras.getBoolean("removeayah");
            }
            if (extras.containsKey("gemtotal")) {

                gemcount = extras.getInt("gemtotal");
            }

        }

        mTotalGems = (TextView) ll.findViewById(R.id.gemtotal);

        mTotalGems.setTextColor(this.app.default_header_color_fg);
        mTotalGems.setBackgroundColor(this.app.default_subheading_color_bg);

        // Must come after the extras are read; for example surah 2, ayah 255 and 14 marks gives
        // "(2:255) has been marked 14 times".
        mTotalGems.setText("(" + mSurah + ":" + mAyah + ") has been marked " + (gemcount) + " times");

        // Set the Google Sign in Button onclick listener.
        ll.findViewById(R.id.sign_in_button).setOnClickListener(this);

        // Set the background color of the popup
        ll.setBackgroundColor(Color.rgb(255, 255, 255));

        // build the style of the google sign in button
        SignInButton signInButton = (SignInButton) ll.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        // Uses the scopes from the same options the client was built with, so the button and the
        // sign-in request agree.
        signInButton.setScopes(gso.getScopeArray());

        Button b3 = (Button) ll.findViewById(R.id.gemsignin_close);

        // Closing dismisses the dialog and also finishes the activity, because the activity has
        // nothing else on screen.
        b3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                thisactivity.finish();

            }//public void onClick

        });
        b4 = (Button) ll.findViewById(R.id.markayahgem);

        b5 = (Button) ll.findViewById(R.id.deleteayahgem);

        thisact = this;

        b4.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  // A new object is built on each click, so it always gets the mtoken current at
                  // that moment, including one set after sign-in.
                  MakeAyahGem setgem = new MakeAyahGem(mctx, mSurah, mAyah, app, mtoken, b4, b5, dialog, thisact);
                  setgem.create();
              }
          }

        );

        b5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DeleteAyahGem deletegem = new DeleteAyahGem(mctx, mSurah, mAyah, app, mtoken, b4, b5, dialog, thisact);
                deletegem.delete();

            }

        });

        // Exactly one of the mark and delete buttons is visible at any time.
        if (remove_ayah == true) {
            b4.setVisibility(View.GONE);
            b5.setVisibility(View.VISIBLE);
        } else {
            b4.setVisibility(View.VISIBLE);
            b5.setVisibility(View.GONE);
        }
        // Decides by the application's in-memory login id, not the "glogin" preference read above.
        if (this.app.gloginid != null) {
            //
            // Mark / Unmark Gem
            //
            updateUI(true);
        } else {
            //
            // Login gems
            //
            updateUI(false);
        }

        dialog.setContentView(ll);

        dialog.setTitle("Add/Remove Ayah from Your Gem List");
        // Returning true consumes every key, not only Back, so no key reaches the dialog's default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back both finishes the activity and dismisses the dialog, like the close button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();

                }
                return true;
            }
        });


        dialog.show();

    }

    public void onStart() {

        super.onStart();

    }

    // [START onactivityresult]
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from Google SignInApi.getSignInIntent(...);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
    // [END onactivityresult]

    // [START handlesigninresult]
    // Handle a google sign in. On success, send the ID token to the back end.
    //
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        Log.d(TAG, "handleSignInResult - Status:" + result.getStatus().getStatusCode());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            String idToken = acct.getIdToken();
            // The backend call runs off the UI thread; onPostExecute sets the UI again once the
            // reply arrives.
            new RetrieveUsersTask().execute(idToken);
            Log.d(TAG, "ID Token received");
            // Shows the signed-in UI right away, before the backend has answered.
            updateUI(true);
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }
    // [END handlesigninresult]

    // [START signin]
    private void signIn() {
        // The result comes back through onActivityResult with request code 9001.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, 9001);
        }
    // [END signin]


    // [START signout]
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // [START_EXCLUDE]
                        SharedPreferences cprefs;
                        // Clears the stored login and the in-memory id together, so onCreate and
                        // updateUI agree after sign-out.
                        cprefs = mctx.getSharedPreferences("glogin", 0);
                        SharedPreferences.Editor ceditprefs = cprefs.edit();
                        ceditprefs.remove("glogin");
                        ceditprefs.commit();
                        Log.i(TAG, "Removed sharedpref glogin");
                        app.gloginid=null;
                        app.app_gems();
                        updateUI(false);
                        // [END_EXCLUDE]
                    }
                });
    }
    // [END signout]

    // [START revokeaccess]
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // [START_EXCLUDE]
                        updateUI(false);
                        // [END_EXCLUDE]
                    }
                });
    }
    // [END revokeaccess]


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
    // Shows a progress dialog to provide a visual indicator to the user for a particular task or action.
    private void showProgressDialog() {
        // Created once and reused; later calls only show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    // Hides a progress dialog.
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide() keeps the dialog object, so the next show() reuses it.
            mProgressDialog.hide();
        }
    }

    // Updates UI soon as signin status changes.
    private void updateUI(boolean signedIn) {
        // Signed in shows the mark/unmark panel; signed out shows only the sign-in button.
        if (signedIn) {
            // Add Mark Gem & Unmark Gem buttons
            //
            ll.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            ll.findViewById(R.id.mark_unmark_gem).setVisibility(View.VISIBLE);
        } else {
            ll.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            ll.findViewById(R.id.mark_unmark_gem).setVisibility(View.GONE);
        }
    }


    // [START onclick]
    // Starts sign in when the sign in button is clicked.
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;

        }
    }
    // [END onclick]


    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {

        super.onResume();



    }

    /**
     * Called when the activity is about to be shut down.
     */
    @Override
    protected void onSaveInstanceState(Bundle mySavedState) {

        super.onSaveInstanceState(mySavedState);

    }

    /**
     * Sends the Google ID token to the backend and stores the login id, name and email it returns.
     */
    class RetrieveUsersTask extends AsyncTask<String, String, String> {
        private Exception exception;

        protected String doInBackground(String... idToken) {
            String url = "https://apphost.example/gems/qtpregisteruser.php";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost= new HttpPost(url);
            String signinresponse = null;
                try
                {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // All whitespace, including CR and LF, is stripped from the token before it is
                    // posted.
                    nameValuePairs.add(new BasicNameValuePair( "idToken",idToken[0].replaceAll("[\n\r\\s]","")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Let's read the response
                    signinresponse = EntityUtils.toString(response.getEntity());
                    if (statusCode / 100 != 2 || signinresponse == null || signinresponse.split(",").length < 3)
                    {
                        signinresponse = null;
                    }
                    if(signinresponse!=null)
                    {
                        // Response holds login id, name and email separated by commas.
                        String[] msg = signinresponse.split(",");
                        SharedPreferences cprefs;
                        cprefs = mctx.getSharedPreferences("glogin", 0);
                        SharedPreferences.Editor ceditprefs = cprefs.edit();
                        // Stored under the same "glogin" key that onCreate reads and signOut
                        // removes.
                        ceditprefs.putString("glogin", msg[0]);
                        ceditprefs.putString("gname", msg[1]);
                        ceditprefs.putString("gemail", msg[2].replaceAll("[\n\r\\s]",""));
                        ceditprefs.commit();
                        app.gloginid = msg[0];
                        // Updates mtoken so mark and delete clicks after sign-in send the new id.
                        mtoken =  app.gloginid;

                        app.gname = msg[1];
                        app.gemail = msg[2];

                        Log.i(TAG, "Saved sharedpref glogin");
                        // Called only after gloginid, gname and gemail are set.
                        app.app_gems();

                    }
                    Log.i(TAG, "Signed in");
                }
                catch (ClientProtocolException e)
                {
                    Log.e(TAG, "Error sending ID token to backend.", e);
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Error sending ID token to backend.", e);
                }
            // Stays null when the request throws, and onPostExecute then shows the sign-in button
            // again.
            return signinresponse;
        }

        protected void onPostExecute(String result) {
            if(result!=null) {
                updateUI(true);
            }
            else
            {
                updateUI(false);
            }

        }
    }


}
