/*
 * EditText that clears its own focus when Back is released, before the input method handles the
 * key. Closing the keyboard with Back therefore also leaves the field unfocused. The event still
 * goes to the standard onKeyPreIme, and that result is returned.
 */
package com.quavobex.droid_quavobex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextV2 extends EditText {

    public EditTextV2(Context context) {
        super(context);
    }

    public EditTextV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.clearFocus();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
