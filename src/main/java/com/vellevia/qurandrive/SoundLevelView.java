package com.vellevia.qurandrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the recording level as a row of bar segments, one per unit of SoundMeter amplitude
 * (0 to about 12). Segments at or above a non-zero threshold are drawn red.
 */
public class SoundLevelView extends View {
	private static final int SEGMENTS = 12;
	private int mVol = 0;
	private int mThreshold = 0;
	private Paint mPaint = new Paint();

	public SoundLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLevel(int volume, int threshold) {
		// Skips invalidate when nothing changed, so repeated equal meter readings cause no redraw.
		if (volume == mVol && threshold == mThreshold) return;
		mVol = volume;
		mThreshold = threshold;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float segment_width = (float) getWidth() / SEGMENTS;
		int height = getHeight();
		// A volume above 12 lights every segment; zero or negative lights none.
		int lit = Math.min(mVol, SEGMENTS);
		for (int i = 0; i < lit; i++) {
			// Threshold 0 turns the red marker off; with threshold 5, segments 5 and up are red.
			if (mThreshold > 0 && i >= mThreshold) {
				mPaint.setColor(Color.RED);
			} else if (i < 7) {
				mPaint.setColor(Color.GREEN);
			} else if (i < 10) {
				mPaint.setColor(Color.YELLOW);
			} else {
				mPaint.setColor(Color.RED);
			}
			// One pixel each side and two top and bottom leave gaps between segments.
			canvas.drawRect(i * segment_width + 1, 2, (i + 1) * segment_width - 1, height - 2, mPaint);
		}
	}

}
