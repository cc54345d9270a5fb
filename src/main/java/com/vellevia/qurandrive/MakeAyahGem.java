/*
 * Marks an ayah as a personal gem: create starts SavePersonalGem, which posts the surah, the ayah
 * and a token to the backend off the UI thread. Before the request, the mark button is disabled
 * and a progress dialog is shown. If the whitespace-stripped body is "10", the gem maps and lists
 * in MyApplication are updated, the buttons are swapped, and GemMarkActivity finishes with result
 * 1. Any other body finishes it with -1, and a failed request only restores the button.
 */
package com.vellevia.qurandrive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MakeAyahGem 
{
	Context mctx;
	Dialog ayahdialog;
	String mtoken;
	Button mgem, dgem;
	int msurah, mayah;
	MyApplication mapp;
	GemMarkActivity mgact;
	private final String TAG = "QuranTafsirPro";
	ProgressDialog mProgressDialog;

	/**
	 * Only stores its arguments; nothing is sent until create is called.
	 */
	public MakeAyahGem(Context ctx, int surah, int ayah, MyApplication app, String token  ,  Button markgem, Button deletegem, final Dialog thisdialog, GemMarkActivity thisact)
	{
		this.msurah = surah;
		this.mayah = ayah;
		this.mctx = ctx;
		this.mapp = app;
		this.mtoken = token;
		mgem = markgem;
		dgem = deletegem;
		ayahdialog = thisdialog;
		mgact = thisact;
	}

	/**
	 * Returns true at once because the save runs asynchronously; the real outcome reaches the
	 * activity later as its result code.
	 */
	public boolean create()
	{
		//Save the gem to the backend
		new SavePersonalGem().execute(msurah,mayah);

		Log.i(TAG, "Adding gem surah, ayah: " + msurah + ", " + mayah);

		return true;

	}

	class SavePersonalGem extends AsyncTask<Integer, Void, String> 
	{
		private Exception exception;

		/**
		 * The integers passed to execute are not read; the request uses the msurah, mayah and
		 * mtoken fields instead.
		 */
		protected String doInBackground(Integer... id_more) 
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://vendor.example/gems/qtpaddgem.php");
			String save_response=null;

			try
			{
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("surah", Integer.toString(msurah)));
				nameValuePairs.add(new BasicNameValuePair("ayah", Integer.toString(mayah)));
				// All newline, carriage return and other whitespace characters are stripped from
				// the token before it is sent.
				nameValuePairs.add(new BasicNameValuePair("token", mtoken.replaceAll("[\n\r\\s]", ""))); 
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);
				int status = response.getStatusLine().getStatusCode();


				// The body is the result. It stays null if the request threw, and onPostExecute
				// then hides the progress dialog and restores the button.
				save_response=EntityUtils.toString(response.getEntity());
				Log.i(TAG, "Save Gem Response: "+save_response);    
			}
			catch (ClientProtocolException e) 
			{
				Log.e(TAG, "Error saving gem to backend.", e);
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "Error saving gem to backend.", e);
			}           

			return save_response;
		}

		protected void onPreExecute() 
		{
			super.onPreExecute();
			showProgressDialog();
			mgem.setEnabled(false);
			mgem.setText("Saving Gem...");
		}


		/**
		 * Runs on the UI thread, which is why the shared gem collections and the views are changed
		 * here and not in doInBackground.
		 */
		protected void onPostExecute(String status) 
		{

			Log.i(TAG, "Post Execute, status: " + status);

			if(status!=null)
			{
				// The body is compared after all whitespace is removed, so a body of "10" followed
				// by a newline also matches.
				if(status.replaceAll("[\n\r\\s]", "").equals("10"))
				{   
					Log.i(TAG, "Post Execute, updating views");

					// For App Gems
					if(mapp.app_gems.containsKey(msurah))
					{
						TreeMap<Integer, Integer> ayah_gems = mapp.app_gems.get(msurah);
						if(ayah_gems.containsKey(mayah))
						{

							Log.i(TAG,"Existing app gem surah, ayah: "+ayah_gems.get(mayah));
							Integer ayah_vote_count = ayah_gems.get(mayah);
							ayah_vote_count++; //Change the data
							Log.i(TAG,"New app gem surah, ayah: "+ayah_vote_count);
							ayah_gems.put(mayah, ayah_vote_count);
							mapp.app_gems.put(msurah, ayah_gems);

							Integer[] integers = {msurah, mayah, ayah_vote_count};

							//Move the gem up in the app_gem_array by its new count
                            boolean iffound = false;
							// If app_gem_array is already in descending count order, this keeps it
							// so: the entry is bumped, removed and put back in before the first
							// entry with a smaller count. For counts 5,3,3,1 with the gem at index
							// 2, it becomes 4, removal leaves 5,3,1, and it goes back in at index
							// 1, giving 5,4,3,1.
							for(int x=0;x<mapp.app_gem_array.size();x++)
							{
								if (iffound) break;
								Integer[] FindSurahGem = mapp.app_gem_array.get(x);

								if(FindSurahGem[0] == msurah && FindSurahGem[1] == mayah)
								{
									FindSurahGem[2] = FindSurahGem[2] + 1;
									FindSurahGem =  mapp.app_gem_array.remove(x);
									for(int y=0;y<mapp.app_gem_array.size();y++)
									{
									if(mapp.app_gem_array.get(y)[2] < FindSurahGem[2])
                                      {
                                          mapp.app_gem_array.add(y, FindSurahGem);
                                          iffound = true;
                                          break;
                                       }
									}
									//No smaller count found, so it belongs at the end
									if(!iffound)
									{
										mapp.app_gem_array.add(FindSurahGem);
										iffound = true;
									}
								}	

							}
						}
						else
						{
							// A first vote for this ayah starts at 1 and is appended to the end of
							// app_gem_array.
							ayah_gems.put(mayah, 1);
							Integer[] Gem = {msurah, mayah, 1};
							mapp.app_gem_array.add(Gem);
						}
					}
					else
					{
						TreeMap<Integer, Integer> ayah_gems = new TreeMap<Integer, Integer>();
						ayah_gems.put(mayah, 1);
						mapp.app_gems.put(msurah, ayah_gems);
						Integer[] Gem = {msurah, mayah, 1};
						mapp.app_gem_array.add(Gem);
					}

					// For Personal Gems
					Integer[] Gem = {msurah, mayah, null};
					mapp.personal_gem_array.add(Gem);
					if(!mapp.personal_gems.containsKey(msurah))
					{
						LinkedList<Integer> ayah_gems = new LinkedList<Integer>();
						ayah_gems.add(mayah);
						mapp.personal_gems.put(msurah, ayah_gems);              
					}
					else
					{
						LinkedList<Integer> ayah_gems = mapp.personal_gems.get(msurah);
						ayah_gems.add(mayah); 
					}
					mgem.setText(R.string.markpersonalgem);
					mgem.setEnabled(true);
					//Display the change to the view
					mgem.setVisibility(View.GONE);
					dgem.setVisibility(View.VISIBLE);

					// On success the ayah dialog is dismissed, result 1 is set and the activity is
					// finished.
					ayahdialog.dismiss();
					mgact.setResult(1);
					hideProgressDialog();
					mgact.finish();
				}
				else
				{
					// Any other body leaves the gem collections unchanged and finishes the
					// activity with result -1.
					mgact.setResult(-1);
					hideProgressDialog();
					mgact.finish();
				}
			}  
			else
			{
				// The activity stays open and the gem collections are unchanged, so the user can
				// press the mark button again.
				hideProgressDialog();
				mgem.setText(R.string.markpersonalgem);
				mgem.setEnabled(true);
			}
		}
	}

	/**
	 * The dialog is created on first use and the same instance is reused on later calls.
	 */
	private void showProgressDialog() 
	{

		if (mProgressDialog == null) 
		{
			mProgressDialog = new ProgressDialog(mctx);
			mProgressDialog.setMessage(mctx.getString(R.string.loading));
			mProgressDialog.setIndeterminate(true);
		} 
		mProgressDialog.show();                  
	}

	/**
	 * Hides rather than dismisses, so the same instance can be shown again; the checks make this
	 * do nothing before the first show or when the dialog is already hidden.
	 */
	private void hideProgressDialog() 
	{
		if (mProgressDialog != null && mProgressDialog.isShowing()) 
		{
			mProgressDialog.hide();
		}
	}
}
