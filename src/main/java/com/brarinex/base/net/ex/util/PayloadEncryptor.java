/*
 * Converts between text with "\/" escapes and text with plain slashes, through two lookup
 * translators. Null or empty input gives an empty string in both directions.
 */
package com.brarinex.base.net.ex.util;

import android.text.TextUtils;

import com.brarinex.base.net.ex.translator.AbstractTranslator;
import com.brarinex.base.net.ex.translator.CompositeTranslator;
import com.brarinex.base.net.ex.translator.LookupTranslator;

public class PayloadEncryptor
{
    // Turns escaped slashes ("\/") back into "/"
    public static final AbstractTranslator TRANSLATOR;
    // The inverse of TRANSLATOR: escapes every "/" as "\/"
    private static final AbstractTranslator ESCAPER = new LookupTranslator(new String[][] { { "/", "\\/" } });

    /**
     * For example "a\/b" becomes "a/b"; other backslashes pass through unchanged.
     */
    public static String decrypt(final String ss) {
        if (TextUtils.isEmpty(ss)) {
            return "";
        }
        return PayloadEncryptor.TRANSLATOR.translateToString(ss);
    }

    /**
     * For example "a/b" becomes "a\/b".
     */
    public static String encrypt(final String ss) {
        if (TextUtils.isEmpty(ss)) {
            return "";
        }
        return ESCAPER.translateToString(ss);
    }
    
    static {
        TRANSLATOR = new CompositeTranslator(new LookupTranslator(new String[][] { { "\\/", "/" } }));
    }
}
