/*
 * TextView that, while fit is true, shrinks its text after each draw until the last line fits the
 * view's height. fit starts false. _shrinkToFit compares the baseline returned by getLineBounds
 * for the last line against getHeight. It lowers the size by 2 px and recurses until the baseline
 * fits or the size drops below 8 px.
 */
package com.quavobex.droid_quavobex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextFitTextView extends android.support.v7.widget.AppCompatTextView {
    boolean fit = false;
    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFitTextView(Context context) {
        super(context);
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected  void onDraw (Canvas canvas){
        super.onDraw(canvas);
        if(fit){
            _shrinkToFit();
        }
    }
    protected  void _shrinkToFit(){
        // Text is shrunk until the last line's baseline fits vertically.
        int tvHeight = this.getHeight();
        int lineCount = this.getLineCount();
        Rect bounds = new Rect();
        this.getLineBounds(0, bounds);
        int lastLine  = this.getLineBounds(lineCount - 1, bounds);
        float textSize = this.getTextSize();
        // Example: 12 px text that keeps overflowing goes to 10, 8 and then 6, because 8 still
        // passes the >= 8 test; at 6 px the shrinking stops.
        if ((lastLine > tvHeight) && (textSize >= 8)){
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize-2);
            this._shrinkToFit();
        }
    }
}
