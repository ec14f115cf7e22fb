/*
 * Reads public static fields by class name through reflection. A class or field that cannot be
 * found or read gives false, 0 or null, so callers cannot tell a failed lookup from a field that
 * really holds that default.
 */
package com.cocos.game.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static boolean getStaticBoolean(String className, String fieldName) {
        try {
            // getBoolean throws for a field that is not boolean, and that also ends in false.
            return Class.forName(className).getField(fieldName).getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getStaticInt(String className, String fieldName) {
        try {
            return Class.forName(className).getField(fieldName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Object getStaticField(String className, String fieldName) {
        try {
            Class<?> reflectionClass = Class.forName(className);
            Field field = reflectionClass.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
