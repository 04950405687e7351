/*
 * A dialog with one edit field that the engine opens for text entry. The constructor only stores
 * the requested settings, and onCreate maps them through the three lookup tables into the field's
 * input type, keyboard action and length limit. When the keyboard's action fires, the text goes
 * through Cocos2dxHelper to the engine and the dialog closes.
 */
package org.evtevel.lib;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The engine's edit box: its title and an edit field holding the content. When the edit is done
 * the text goes to the engine and the dialog closes.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
    // inputMode: 0 any, 1 e-mail, 2 numeric, 3 phone, 4 URL, 5 decimal, 6 single line.
    private static final int[] MODE_TYPES = {
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
        InputType.TYPE_CLASS_PHONE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
        InputType.TYPE_CLASS_TEXT };
    // inputFlag: 0 password, 1 sensitive, 2 caps words, 3 caps sentences, 4 caps characters.
    private static final int[] FLAG_TYPES = {
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
        InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
    // returnType: 0 default, 1 done, 2 send, 3 search, 4 go.
    private static final int[] RETURN_ACTIONS = {
        EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
        EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

    private final String mTitle;
    private final String mContent;
    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;

    public Cocos2dxEditBoxDialog(final Cocos2dxActivity activity, final String title, final String content,
            final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
        super(activity);
        mTitle = title;
        mContent = content;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(getContext());
        // An inputMode outside the table falls back to entry 0, which is multi-line text.
        int type = mInputMode >= 0 && mInputMode < MODE_TYPES.length ? MODE_TYPES[mInputMode] : MODE_TYPES[0];
        if (mInputFlag >= 0 && mInputFlag < FLAG_TYPES.length) {
            // Flag 0 replaces the whole type with a text password and drops the mode. Other flags
            // are added to the mode's type, so mode 2 with flag 2 becomes a signed number type
            // with the cap-words flag. An out-of-range flag changes nothing.
            type = mInputFlag == 0 ? FLAG_TYPES[0] : type | FLAG_TYPES[mInputFlag];
        }
        input.setInputType(type);
        if (mReturnType >= 0 && mReturnType < RETURN_ACTIONS.length) {
            // The no-extract flag keeps the keyboard from taking over the screen in landscape. An
            // out-of-range returnType leaves the field's default action.
            input.setImeOptions(RETURN_ACTIONS[mReturnType] | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        if (mMaxLength > 0) {
            // A maxLength of zero or less means no limit.
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
        }
        // The text is set after the filter, so content longer than maxLength is cut to it.
        input.setText(mContent);
        layout.addView(input);
        setContentView(layout);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // IME_NULL comes from the Enter key and arrives for both key down and key up. Only
                // the down event is taken, so the text is sent once; any other action id sends
                // straight away.
                if (actionId == EditorInfo.IME_NULL && (event == null || event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                Cocos2dxHelper.setEditTextDialogResult(input.getText().toString());
                dismiss();
                return true;
            }
        });
    }
}
