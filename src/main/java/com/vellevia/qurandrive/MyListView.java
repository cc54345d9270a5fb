/*
 * A ListView that can rebuild its fast-scroll index after the adapter's data changes.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

class MyListView extends ListView 
{
	public MyListView(Context context)
	{
		super(context);

	}
	
	/**
	 * Turns fast scroll off, notifies the adapter, turns it back on, then calls onSizeChanged with
	 * the unchanged size so the scroller lays itself out again. The adapter must be a BaseAdapter,
	 * either directly or inside a wrapper, or the cast fails.
	 */
	public void invalidateSectionIndexer()
	{
		super.setFastScrollEnabled(false);

		BaseAdapter adapter;

		ListAdapter ladapter = getAdapter();
		
		if (ladapter instanceof WrapperListAdapter)
			adapter = (BaseAdapter) (((WrapperListAdapter) ladapter).getWrappedAdapter());
		else
			adapter = (BaseAdapter) ladapter;
		adapter.notifyDataSetChanged();

		final int width = getWidth();
		final int height = getHeight();

		super.setFastScrollEnabled(true);

		super.onSizeChanged(width, height, width, height);
	}	
}
