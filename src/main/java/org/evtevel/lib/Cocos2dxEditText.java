package org.evtevel.lib;

import android.content.Context;
import android.widget.EditText;

/** The text field that sits under the game's surface. */
public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(final Context context) {
        super(context);
    }
}
