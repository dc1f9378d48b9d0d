/*
 * Caps an EditText at maxLength characters and can show a "count/max" label. Only afterTextChanged
 * acts: it cuts overlong text, puts the cursor back, shows a toast and updates counterView if one
 * was given.
 */
package com.galrizo.old.flashlight.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 设置EditText 的最大字数长度，用法如下：
 * editTextV.addTextChangedListener(new TextLengthWatcher(this,editTextV,300,null));
 * 其中300是最大字数
 */
public class TextLengthWatcher implements TextWatcher {

    private int maxLength;
    private Context context;
    private EditText editText;
    /**
     * May be null; the counter update is then skipped.
     */
    private TextView counterView;

    public TextLengthWatcher(Context context, EditText editText, int maxLength, TextView counterView) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.counterView = counterView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.length();
        if (length > maxLength) {
            // Read before setText replaces the content.
            int selectionEnd = Selection.getSelectionEnd(editable);
            String subString = editable.toString().substring(0, maxLength);
            // setText runs this watcher again with exactly maxLength characters, which then takes
            // the else branch.
            editText.setText(subString);
            int cutLength = subString.length();
            // Example: maxLength 10 and a paste leaving 14 characters with the cursor at 14 give
            // the first 10 characters and a cursor clamped to 10.
            if (selectionEnd > cutLength) {
                selectionEnd = cutLength;
            }
            Selection.setSelection(editText.getText(), selectionEnd);
            Toast.makeText(context, "文字数不能超过  " + maxLength, Toast.LENGTH_SHORT).show();
            if (counterView == null) return;
            counterView.setText(maxLength + "/" + maxLength);
        } else {
            if (counterView == null) return;
            counterView.setText(length + "/" + maxLength);
        }
    }
}
