/*
 * Restricts annotated String values, at compile time only, to the launch sources fcm, recent_task
 * and desktop.
 */
package com.cocos.game.thinking;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef(value = {OpenType.FCM, OpenType.RECENT_TASK, OpenType.DESKTOP})
public @interface OpenType {
    String FCM = "fcm";

    String RECENT_TASK = "recent_task";

    String DESKTOP = "desktop";
}
