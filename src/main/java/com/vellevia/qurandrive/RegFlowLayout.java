package com.vellevia.qurandrive;

import android.content.Context;

/**
 * The "regular" FlowLayout: rows fill left to right (button rows, surah stats, transliteration).
 */
public class RegFlowLayout extends FlowLayout {

	public RegFlowLayout(Context context) {
		// false picks the left-to-right fill named in the class comment.
		super(context, false);
	}

}
