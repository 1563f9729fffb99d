package com.talnonia.android.widget.edittext.validation;

import java.util.regex.Pattern;

/**
 * Validates text by requiring the whole of it to match a regular expression.
 */
public class RegexpValidator extends METValidator {

    private Pattern pattern;

    /**
     * Use this class to match a regular expression
     *
     * @param errorMessage Error message to display
     * @param regex        Regular expression which must be matched
     */
    public RegexpValidator(String errorMessage, String regex) {
        super(errorMessage);
        // Compiling here makes an invalid expression fail when the validator is built, not on
        // first check.
        pattern = Pattern.compile(regex);
    }

    /**
     * Use this class to match a regular expression
     *
     * @param errorMessage Error message to display
     * @param pattern      Regular expression which must be matched
     */
    public RegexpValidator(String errorMessage, Pattern pattern) {
        super(errorMessage);
        this.pattern = pattern;
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        // matches() needs the entire text to fit, not a substring; isEmpty is ignored.
        return pattern.matcher(text).matches();
    }
}
