/*
 * Tracker type constants for initTrackerType; the annotation itself is kept only in source.
 */
package com.brarinex.base.tracker.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TrackerType {
    public static final int GAME = 1;
    public static final int NONE = -1;
}
