/*
 * Pins a heading inside a scrolling container: on each scroll change it sets the heading's top
 * margin from how far the container's top has moved above zero, capped so the heading stays within
 * the container.
 */
package ViewTreeObserver;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SubheadingOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
	
	LinearLayout mheading;
	LinearLayout themaincontainer;
	LinearLayout.LayoutParams headinglayout;
	Integer mheadingsize;
	
	public SubheadingOnScrollChangedListener(LinearLayout headingcontainer, LinearLayout maincontainer) {
		
		mheading = headingcontainer;
		// The cached params are changed in place on every scroll; the cast requires
		// LinearLayout.LayoutParams.
		headinglayout = (LinearLayout.LayoutParams) mheading.getLayoutParams();
		themaincontainer = maincontainer;
	}

	@Override
	public void onScrollChanged() {
		
		// If the main container top is less than zero, then listen for that movement else don't execute subsequent code.
		int top = themaincontainer.getTop();
		// Example: container height 1000 and heading 100 give limiter 900; top -300 sets margin
		// 299, top -950 sets 900.
		int limiter = themaincontainer.getHeight()-mheading.getHeight();		
		
		if(top<0&&Math.abs(top)<limiter) {
			headinglayout.topMargin = Math.abs(top)-1;
			mheading.setLayoutParams(headinglayout);
		}
		if(top<0&&Math.abs(top)>limiter) {
			headinglayout.topMargin = limiter;
			mheading.setLayoutParams(headinglayout);	
		}

	}

}
