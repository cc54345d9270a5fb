package com.vellevia.qurandrive;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children in rows, wrapping to a new row when one is full, and takes the height of
 * all rows. It holds Arabic, so it takes the whole width it is offered, the first child sits at
 * the right edge and rows fill leftwards. GONE children take no room. With no width limit
 * everything goes in one row.
 */
public class FlowLayout extends ViewGroup {
	// true lays rows out right to left, false left to right (RegFlowLayout)
	private final boolean mRightToLeft;

	public FlowLayout(Context context) {
		this(context, true);
	}

	/**
	 * Package-private. The public constructor always lays out right to left.
	 */
	FlowLayout(Context context, boolean right_to_left) {
		super(context);
		mRightToLeft = right_to_left;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width_mode = MeasureSpec.getMode(widthMeasureSpec);
		int max_width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (width_mode == MeasureSpec.UNSPECIFIED) {
			// With no width limit the wrap test below never fires, so all children share one row.
			max_width = Integer.MAX_VALUE;
		}
		// Children choose their own height; the rows decide this layout's height.
		int child_height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int row_width = 0;
		int row_height = 0;
		int widest_row = 0;
		int total_height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			// measureChild takes this layout's padding off the width the child may use.
			measureChild(child, widthMeasureSpec, child_height_spec);
			int child_width = child.getMeasuredWidth();
			int child_height = child.getMeasuredHeight();
			// row_width > 0 lets a child wider than the space start a row of its own instead of
			// leaving an empty row. onLayout repeats this test, so both must wrap alike.
			if (row_width > 0 && row_width + child_width > max_width) {
				widest_row = Math.max(widest_row, row_width);
				total_height += row_height;
				row_width = 0;
				row_height = 0;
			}
			row_width += child_width;
			row_height = Math.max(row_height, child_height);
		}
		widest_row = Math.max(widest_row, row_width);
		total_height += row_height;
		// A short Arabic line still starts at the right edge of the space it is given.
		if (mRightToLeft && width_mode != MeasureSpec.UNSPECIFIED) {
			widest_row = max_width;
		}

		// resolveSize: an exact spec wins, an at-most spec caps the value, and an unspecified one
		// keeps it.
		setMeasuredDimension(
				resolveSize(widest_row + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(total_height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The same inner width that onMeasure wrapped against.
		int max_width = r - l - getPaddingLeft() - getPaddingRight();
		int row_width = 0;
		int row_height = 0;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int child_width = child.getMeasuredWidth();
			int child_height = child.getMeasuredHeight();
			if (row_width > 0 && row_width + child_width > max_width) {
				y += row_height;
				row_width = 0;
				row_height = 0;
			}
			if (mRightToLeft) {
				// Rows fill leftwards from the right edge. With 300 px inside and children of 100
				// and 120, the first spans 200 to 300 and the second 80 to 200.
				int right = r - l - getPaddingRight() - row_width;
				child.layout(right - child_width, y, right, y + child_height);
			} else {
				int left = getPaddingLeft() + row_width;
				child.layout(left, y, left + child_width, y + child_height);
			}
			row_width += child_width;
			row_height = Math.max(row_height, child_height);
		}
	}

}
