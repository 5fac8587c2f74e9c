/*
 * Static helpers for random strings, reflection-based JSON conversion, string slicing, whole-file
 * text I/O and MD5 hex digests. toJson and fromJson walk an object's public fields and sort each
 * one by the suffix of its type's class name. Both recurse into nested objects and list elements,
 * so they mirror each other for classes built from numbers, booleans, strings, lists and further
 * such classes. The file and digest helpers print failures and return null or false instead of
 * throwing.
 */
package com.lorreno.opensdk.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {
    static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    /**
     * Created on the first call to randomString and reused by every later call.
     */
    private static Random random;

    /**
     * Each character is drawn by SecureRandom from the 62 letters and digits, so length 3 makes
     * three nextInt(62) draws. A length of zero or less returns "".
     */
    public static String randomString(int length) {
        if (random == null) {
            random = new SecureRandom();
        }

        String res = "";

        for(int i = 0; i < length; ++i) {
            res = res + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(random.nextInt("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".length()));
        }

        return res;
    }

    /**
     * Builds JSON object text by hand from the public fields given by getFields. Numbers and
     * booleans, primitive or boxed, are written as they are, strings are quoted, lists become
     * arrays and any other type is serialized recursively. For public fields int a = 1 and String
     * b = "x" the result is {"a":1,"b":"x"}, with members in getFields order. On an
     * IllegalAccessException the text built so far is closed and returned.
     */
    public static String toJson(Object object) {
        StringBuilder json = new StringBuilder("{");

        try {
            Field[] fields = object.getClass().getFields();
            int fieldCount = fields.length;

            for(int index = 0; index < fieldCount; ++index) {
                Field field = fields[index];
                String typeName = field.getType().getName();

                String elementClassName;
                String element;
                Object value;
                // Types are sorted by name suffix, so int and java.lang.Integer both match here,
                // and both java.util.List and java.util.ArrayList take the "List" branch below.
                if (!typeName.endsWith("int") && !typeName.endsWith("long") && !typeName.endsWith("double") && !typeName.endsWith("boolean")
                        && !typeName.endsWith("Integer") && !typeName.endsWith("Long") && !typeName.endsWith("Double") && !typeName.endsWith("Boolean")) {
                    if (typeName.endsWith("String")) {
                        json.append("\"");
                        json.append(field.getName());
                        json.append("\":");
                        json.append(JSONObject.quote((String)field.get(object)));
                        json.append(",");
                    } else if (typeName.endsWith("List")) {
                        json.append("\"");
                        json.append(field.getName());
                        json.append("\":");
                        // A null list is written as null; "null," already carries its separator,
                        // so continue skips the bracket code.
                        List list = (List)field.get(object);
                        if (list == null) {
                            json.append("null,");
                            continue;
                        }
                        json.append("[");
                        if (list.size() != 0) {
                            // The first element alone decides how every element is written, so a
                            // list should hold one kind of value.
                            elementClassName = list.get(0).getClass().getName();
                            if (!elementClassName.endsWith("Integer") && !elementClassName.endsWith("Long") && !elementClassName.endsWith("Double") && !elementClassName.endsWith("Boolean")) {
                                if (elementClassName.endsWith("String")) {
                                    Iterator iterator = list.iterator();

                                    while(iterator.hasNext()) {
                                        element = (String)iterator.next();
                                        json.append(JSONObject.quote(element));
                                        json.append(",");
                                    }
                                } else {
                                    Iterator iterator = list.iterator();

                                    while(iterator.hasNext()) {
                                        value = iterator.next();
                                        json.append(toJson(value));
                                        json.append(",");
                                    }
                                }
                            } else {
                                Iterator iterator = list.iterator();

                                while(iterator.hasNext()) {
                                    value = iterator.next();
                                    json.append(value);
                                    json.append(",");
                                }
                            }

                            // Drops the comma after the last element; this runs only for a
                            // non-empty list, so an empty list becomes [].
                            json.replace(json.length() - 1, json.length(), "");
                        }

                        json.append("]");
                        json.append(",");
                    } else {
                        json.append("\"");
                        json.append(field.getName());
                        json.append("\":");
                        value = field.get(object);
                        json.append(value == null ? "null" : toJson(value));
                        json.append(",");
                    }
                } else {
                    json.append("\"");
                    json.append(field.getName());
                    json.append("\":");
                    value = field.get(object);
                    // JSON has no NaN literal, so a Double NaN is written as null; 2.5 stays 2.5.
                    json.append(value instanceof Double && ((Double) value).isNaN() ? "null" : value);
                    json.append(",");
                }
            }

            // Removes the trailing comma; with no public fields nothing was appended and the
            // result is {}.
            if (fieldCount > 0) {
                json.replace(json.length() - 1, json.length(), "");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        json.append("}");
        return json.toString();
    }

    /**
     * Creates the instance through clazz's no-argument constructor and fills each non-static
     * public field from the JSON member of the same name, using toJson's suffix rules. Missing
     * members take the opt defaults: 0 for int and long, NaN for double, false for boolean and ""
     * for String. Any exception is printed, and the object is returned as filled so far, or null
     * if it could not be created.
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        Object object = null;

        try {
            object = clazz.newInstance();
            Field[] fields = clazz.getFields();
            int fieldCount = fields.length;

            for(int index = 0; index < fieldCount; ++index) {
                Field field = fields[index];
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String typeName = field.getType().getName();
                Object value;
                if (typeName.endsWith("int") || typeName.endsWith("Integer")) {
                    value = json.optInt(field.getName());
                } else if (typeName.endsWith("long") || typeName.endsWith("Long")) {
                    value = json.optLong(field.getName());
                } else if (typeName.endsWith("double") || typeName.endsWith("Double")) {
                    value = json.optDouble(field.getName());
                } else if (typeName.endsWith("boolean") || typeName.endsWith("Boolean")) {
                    value = json.optBoolean(field.getName());
                } else if (typeName.endsWith("String")) {
                    value = json.optString(field.getName());
                } else if (typeName.endsWith("List")) {
                    // Elements are added to the list the instance already holds, so the class must
                    // initialise every list field itself. If there is no array under that name,
                    // the list stays as constructed.
                    JSONArray jsonList = json.optJSONArray(field.getName());
                    if (jsonList != null) {
                        // The element type comes from the declared generic argument, e.g. Integer
                        // for List<Integer>.
                        Class<?> paramClass = (Class)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                        String paramClassName = paramClass.getName();
                        List<Object> list = (List)field.get(object);
                        int i;
                        if (paramClassName.endsWith("Integer")) {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(jsonList.optInt(i));
                            }
                        } else if (paramClassName.endsWith("Long")) {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(jsonList.optLong(i));
                            }
                        } else if (paramClassName.endsWith("Double")) {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(jsonList.optDouble(i));
                            }
                        } else if (paramClassName.endsWith("Boolean")) {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(jsonList.optBoolean(i));
                            }
                        } else if (paramClassName.endsWith("String")) {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(jsonList.optString(i));
                            }
                        } else {
                            for(i = 0; i < jsonList.length(); ++i) {
                                list.add(fromJson(jsonList.optJSONObject(i), paramClass));
                            }
                        }
                    }
                    continue;
                } else {
                    // A missing member, or one that is not a JSON object, leaves the field null.
                    // Otherwise the nested object is built with the field's declared type.
                    if (json.optJSONObject(field.getName()) == null) {
                        field.set(object, (Object)null);
                        continue;
                    }

                    value = fromJson(json.optJSONObject(field.getName()), field.getType());
                }

                field.set(object, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) object;
    }

    /**
     * Upper-cases only the first character, in the default locale, so "name" becomes "Name". An
     * empty str makes substring(0, 1) throw.
     */
    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1);
    }

    public static String uncapitalize(String str) {
        return str.substring(0, 1).toLowerCase(Locale.getDefault()) + str.substring(1);
    }

    /**
     * For "a[b]c[d]" with "[" and "]": open is at 1, start moves to 2, close is found at 3, and
     * the result is "b". The result is null if either marker is absent.
     */
    public static String substringBetween(String str, String open, String close) {
        int start = str.indexOf(open);
        if (start < 0) {
            return null;
        } else {
            start += open.length();
            int end = str.indexOf(close, start);
            return end < 0 ? null : str.substring(start, end);
        }
    }

    /**
     * Works from the end. For "a[b]c[d]" the last "]" is at 7 and the last "[" at or before it is
     * at 5, so substring(6, 7) gives "d".
     */
    public static String substringBetweenLast(String str, String open, String close) {
        int end = str.lastIndexOf(close);
        if (end < 0) {
            return null;
        } else {
            int start = str.lastIndexOf(open, end);
            return start < 0 ? null : str.substring(start + open.length(), end);
        }
    }

    /**
     * Replaces any existing file with content in the platform default charset. It returns true on
     * success and false after an IOException, and finally closes the stream either way.
     */
    public static boolean writeFile(String path, String content) {
        FileOutputStream output = null;
        boolean success = false;

        boolean result;
        try {
            File file = new File(path);
            output = new FileOutputStream(file);
            output.write(content.getBytes());
            output.flush();
            success = true;
            return success;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * ("ab", 3) gives "ababab"; a count of zero or less gives "".
     */
    public static String repeat(String str, int count) {
        String res = "";

        for(int i = 0; i < count; ++i) {
            res = res + str;
        }

        return res;
    }

    public static String readFile(String path) {
        return readFile(new File(path));
    }

    /**
     * Reads 1024-byte chunks and decodes each one with the default charset. It returns null if the
     * file cannot be opened or read.
     */
    public static String readFile(File file) {
        FileInputStream input = null;

        String content;
        try {
            input = new FileInputStream(file);
            StringBuilder str = new StringBuilder();
            byte[] buffer = new byte[1024];

            while(true) {
                int length = input.read(buffer);
                if (length == -1) {
                    content = str.toString();
                    break;
                }

                str.append(new String(buffer, 0, length));
            }
        } catch (FileNotFoundException notFound) {
            notFound.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return content;
    }

    /**
     * Returns 32 lowercase hex characters, or null if no MD5 provider exists.
     */
    public static String md5(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder(digest.length * 2);
            byte[] bytes = digest;
            int count = digest.length;

            for(int index = 0; index < count; ++index) {
                byte b = bytes[index];
                // Masking makes the signed byte 0..255, so -1 becomes 255, written "ff".
                int value = b & 255;
                // toHexString drops leading zeros, so 10 is written "0a" to keep two characters
                // per byte.
                if (value < 16) {
                    hexString.append("0");
                }

                hexString.append(Integer.toHexString(value));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
