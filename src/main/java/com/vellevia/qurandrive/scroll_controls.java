/*
 * Listens to a MyListView and acts only when scrolling settles to idle. It then finds the first
 * visible row with more than one child and reads a fixed nesting of views inside it: the row box,
 * a number box, and within that a spacer image and a content box. The spacer's height is set from
 * how far the row sticks out above the list's top, up to a limit set by the row and content
 * heights. The casts expect exactly this view layout.
 */
package com.vellevia.qurandrive;

import android.util.Log;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

// adjusts the spacer of the top visible row once scrolling stops
public class scroll_controls  implements AbsListView.OnScrollListener{
	MyListView thislist;
	Animation expandAnimation;

	scroll_controls(MyListView mylist){
		
		thislist = mylist;
		
		expandAnimation = new ExpandAnimation(0,0, null);

	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
		

	    if( scrollState == SCROLL_STATE_IDLE ) {
	    	
	    	
	    	
	    	// define all views here
	      	LinearLayout big_box_view; 
	    	
	    	
	    	// If the first visible child has one child or none, it is skipped and the second child
	    	// is used instead.
	    	int children = ((LinearLayout) view.getChildAt(0) ).getChildCount();

	    	
	    	if ( children > 1   ) {
		 	   big_box_view =  (LinearLayout) view.getChildAt(0);

	    	} else {
		 	 	   big_box_view =  (LinearLayout) view.getChildAt(1);	    		
	    	}
	    	
	    	
	    	//  Get the maximum height the spacer could be
	    	LinearLayout number_box = (LinearLayout) big_box_view.getChildAt(0); 
	    	LinearLayout content_box = (LinearLayout) number_box.getChildAt(1);
	    	
	    	
	    	
	    	// define the spacer view
	    	ImageView spacer = (ImageView) number_box.getChildAt(0);
	    	

    		
    		
    		
    		
    		
    		// calculate limit of distance of movement
            float limiter = Math.abs(  big_box_view.getHeight() - content_box.getHeight() ) - 6;
            
            
    		// set some variables for formula to get position of current itesm
    		float outside_pos;
    		outside_pos = (float) big_box_view.getTop();   		   		
    		float bottom_pos = (float) big_box_view.getBottom();


    		Log.v("listpos","big_box height is: " + big_box_view.getHeight() + " and number_box height is: " + number_box.getHeight()+ " and content_box height is: " + content_box.getHeight() );

    		Log.v("listpos","top position is: " + outside_pos + " and limiter is: " + limiter + " and spacer height is: " + spacer.getHeight() + " and bottom is: " + bottom_pos );



    		float spacer_height = spacer.getHeight();
    		
    		
    		// The spacer follows the offset only while the row is partly above the top and that
    		// overshoot is under the limit. Example: row height 200 and content height 120 give a
    		// limit of 74; a top of -40 sets the spacer to 41. A top of 0 or -90 falls to the else
    		// branch and sets it to 74.
    		if ( outside_pos < (float) 0.0 && Math.abs(outside_pos) < limiter  ){
    			
    			Log.v("listpos","move it down " + outside_pos );
        		spacer.setLayoutParams(new LinearLayout.LayoutParams(1,  (int) Math.abs( outside_pos - 1 ) ) );

    			
    		} else {
        		Log.v("listpos","move to limit " + outside_pos );

        		// The absolute value keeps the height non-negative even when the content is within
        		// 6 pixels of the row height.
        		spacer.setLayoutParams(new LinearLayout.LayoutParams(1, (int) Math.abs( limiter ) ) );

    		}
	    }
	}

	

	


}
