/*
 * EditText inflated from XML that rejects any typed or pasted text containing emoji or other
 * symbol characters.
 */
package com.fenbevex.gocoaching.helper;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        installFilters();
    }

    private void installFilters() {
        // setFilters replaces the whole filter array, so after construction this filter is the
        // only one installed.
        setFilters(new InputFilter[] {
                new EmojiFilter()
        });
    }

    private class EmojiFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(s.charAt(i));
                // A single surrogate or OTHER_SYMBOL character empties the whole inserted chunk,
                // so pasting a word followed by an emoji inserts nothing; returning null keeps the
                // input as it is.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // Surrogate characters (emoji) and other symbol characters are not allowed
                    return "";
                }
            }
            return null;
        }
    }
}
