/*
 * Integer constants that tag SDK kinds, with NONE at -1; SOURCE retention means the annotation is
 * dropped after compilation.
 */
package com.brarinex.base.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SDKType {
    int NONE = -1;
    int BASE = 0;
    int MAGNET = 1;
    int THUNDER = 2;
}
