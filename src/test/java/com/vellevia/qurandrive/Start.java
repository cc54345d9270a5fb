package com.vellevia.qurandrive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, follows Splash to the landing screen, prints its visible
 * text and saves a screenshot as target/landing.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * There are no assertions here. The printed text and the image are for inspection.
	 */
	@Test
	public void start() throws Exception {
		Activity landing = Host.start();
		View content = landing.findViewById(android.R.id.content);
		System.out.println("Screen: " + landing.getClass().getSimpleName());
		print(content);
		// NATIVE graphics mode lets draw() produce real pixels in this bitmap.
		Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(shot));
		// The target folder must already exist, as it does after a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View view) {
		// Hidden views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) print(((ViewGroup) view).getChildAt(x));
	}
}
