package com.brarinex.base.net.ex.util;

import android.text.TextUtils;

import com.brarinex.base.net.ex.translator.AbstractTranslator;
import com.brarinex.base.net.ex.translator.CompositeTranslator;
import com.brarinex.base.net.ex.translator.LookupTranslator;

public class PayloadEncryptor
{
    // Turns escaped slashes ("\/") back into "/"
    public static final AbstractTranslator TRANSLATOR;

    public static String unescape(final String ss) {
        if (TextUtils.isEmpty(ss)) {
            return "";
        }
        return PayloadEncryptor.TRANSLATOR.translateToString(ss);
    }
    
    static {
        TRANSLATOR = new CompositeTranslator(new LookupTranslator(new String[][] { { "\\/", "/" } }));
    }
}
