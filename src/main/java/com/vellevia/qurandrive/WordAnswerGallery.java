/*
 * Gallery that stops moving for scroll and fling gestures after set_answer_selected is called, by
 * consuming those events while itemIsSelected is true.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

public class WordAnswerGallery extends Gallery {

    boolean itemIsSelected = false;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (itemIsSelected)
            return true;
        else
            return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public WordAnswerGallery(Context context) {
        super(context);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (itemIsSelected)
            return true;
        else
            return super.onFling(e1, e2, velocityX, velocityY);
    }

    public void set_answer_selected(){
        // Within this class the flag is only ever set, so movement stays blocked after the first
        // call.
        itemIsSelected = true;
    }


}
