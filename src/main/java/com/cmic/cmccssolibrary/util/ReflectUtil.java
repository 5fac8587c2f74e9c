package com.cmic.cmccssolibrary.util;

import java.lang.reflect.Field;

/** Reads and writes a field declared by a given class. */
public class ReflectUtil {

    public static Object getField(Object obj, Class<?> cls, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void setField(Object obj, Class<?> cls, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(obj, value);
    }
}
