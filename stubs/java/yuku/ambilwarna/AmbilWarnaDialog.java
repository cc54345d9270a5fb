// Stand-in for yuku.ambilwarna.AmbilWarnaDialog, the colour picker library in the customised form
// the app calls (an extra which_asset key that onOk hands back). Not on Maven Central in this form:
// a small working picker built in code (an AlertDialog with red, green and blue SeekBars and a
// preview), using no resources.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(String which_asset, AmbilWarnaDialog dialog, int color);
	}

	final AlertDialog dialog;
	final String which_asset;
	final OnAmbilWarnaListener listener;
	final View preview;
	final SeekBar[] channels = new SeekBar[3];

	public AmbilWarnaDialog(Context context, String which_asset, int color, OnAmbilWarnaListener listener) {
		this.which_asset = which_asset;
		this.listener = listener;

		LinearLayout picker = new LinearLayout(context);
		picker.setOrientation(LinearLayout.VERTICAL);
		picker.setPadding(20, 20, 20, 20);

		preview = new View(context);
		preview.setBackgroundColor(color);
		picker.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));

		String[] names = {"Red", "Green", "Blue"};
		int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
		SeekBar.OnSeekBarChangeListener update_preview = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				preview.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		for (int i = 0; i < 3; i++) {
			TextView label = new TextView(context);
			label.setText(names[i]);
			picker.addView(label);
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			channels[i].setOnSeekBarChangeListener(update_preview);
			picker.addView(channels[i]);
		}

		dialog = new AlertDialog.Builder(context)
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this.which_asset, AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	int getColor() {
		return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
	}

	public void show() {
		dialog.show();
	}
}
