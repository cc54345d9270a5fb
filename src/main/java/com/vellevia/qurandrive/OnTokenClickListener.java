/*
 * On tap, opens WordActivity with this token's encoded string, type and Arabic characters.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class OnTokenClickListener implements View.OnClickListener
{
	Context mContext;
	String mhex_token;
	String mtoken_type;
	char marabic_token[];
	MyApplication mapp;
	AyahActivity mend_ayah;

	OnTokenClickListener(MyApplication app, Context ctx, String hex_token,
			String token_type, char arabic_token[], AyahActivity end_ayah)
	{
		mContext = ctx;
		mhex_token = hex_token;
		mtoken_type = token_type;
		marabic_token = arabic_token;
		mapp = app;
		mend_ayah = end_ayah;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent newIntent = new Intent(mContext, WordActivity.class);
		// WordActivity reads these under the keys token_encoded, type and arabic.
		Bundle b = new Bundle();
		b.putString("token_encoded", mhex_token);
		b.putString("type", mtoken_type);
		b.putCharArray("arabic", marabic_token);
		newIntent.putExtras(b);

		mContext.startActivity(newIntent);

	}

}
