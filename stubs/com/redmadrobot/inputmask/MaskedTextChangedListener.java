// Stand-in for the input-mask library (not served by the registries reachable here): formats an
// EditText's text by a mask such as "[0000]-[00]-[00] [00]:[00]:[00]", a digit in each [0] place
// and the literal characters between them put in by the mask.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rebuilds the text after each change: each bracketed place takes the next digit, skipping other
 * input, and literals are added as they are reached, so mask "[00]-[00]" turns "1234" into "12-34"
 * with extracted "1234" and filled true. Unlike the library, every bracketed character means a
 * digit.
 */
public class MaskedTextChangedListener implements TextWatcher {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public MaskedTextChangedListener installOn(EditText editText, String mask, ValueListener valueListener) {
            MaskedTextChangedListener listener = new MaskedTextChangedListener(mask, valueListener);
            editText.addTextChangedListener(listener);
            return listener;
        }
    }

    private final String mask;
    private final ValueListener valueListener;
    private boolean formatting;

    public MaskedTextChangedListener(String mask, ValueListener valueListener) {
        this.mask = mask;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (formatting) {
            return;
        }
        String input = text.toString();
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int next = 0;
        boolean inBrackets = false;
        boolean filled = true;
        for (char slot : mask.toCharArray()) {
            if (slot == '[' || slot == ']') {
                inBrackets = slot == '[';
                continue;
            }
            if (!inBrackets) {
                if (next >= input.length()) {
                    break;
                }
                formatted.append(slot);
                if (input.charAt(next) == slot) {
                    next++;
                }
                continue;
            }
            while (next < input.length() && !Character.isDigit(input.charAt(next))) {
                next++;
            }
            if (next >= input.length()) {
                filled = false;
                break;
            }
            formatted.append(input.charAt(next));
            extracted.append(input.charAt(next++));
        }
        if (!formatted.toString().equals(input)) {
            formatting = true;
            text.replace(0, text.length(), formatted);
            formatting = false;
        }
        valueListener.onTextChanged(filled, extracted.toString(), formatted.toString());
    }
}
