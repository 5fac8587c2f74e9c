/*
 * Loads an extra dex file and splices its classes into the application's own class loader by
 * reflection. inject builds a DexClassLoader for the file, reads both loaders' dexElements through
 * their pathList objects, joins them with the new elements in front, and writes the result back
 * into the app loader's pathList.
 */
package com.cmic.cmccssolibrary.util;

import android.os.StrictMode;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;

public class DexInjector {

    private static Object getDexElements(Object obj) throws NoSuchFieldException, IllegalAccessException {
        return ReflectUtil.getField(obj, obj.getClass(), "dexElements");
    }

    private static Object mergeArrays(Object dexElements1, Object dexElements2) {
        Class<?> componentType = dexElements1.getClass().getComponentType();
        int i = Array.getLength(dexElements1);
        int j = Array.getLength(dexElements2);
        int k = i + j;
        Object result = Array.newInstance(componentType, k);//创建一个类型为componentType，长度为k的新数组
        // E.g. lengths 2 and 3 give a length-5 array: slots 0-1 from the first array, slots 2-4
        // from the second at its indices 0-2.
        for (int m = 0; m < k; ++m) {
            if (m < i) {
                Array.set(result, m, Array.get(dexElements1, m));//先添加第一个数组的内容
            } else {
                Array.set(result, m, Array.get(dexElements2, m - i));//再添加第二个数组的内容
            }
        }
        return result;
    }

    private static Object getPathList(Object obj) throws NoSuchFieldException, IllegalAccessException {
        // pathList is declared on BaseDexClassLoader, so the lookup names that class rather than
        // the loader's own subclass.
        return ReflectUtil.getField(obj, BaseDexClassLoader.class, "pathList");
    }

    // 将指定dex的dexElements插入到当前类加载器原有dexElements之前
    public static void inject(String dexPath, String optimizedDirectory) throws NoSuchFieldException, IllegalAccessException {
        StrictMode.VmPolicy olderPolicy = StrictMode.getVmPolicy();
        // StrictMode VM checks are switched off while the loader is created, and the earlier
        // policy is set back at the end.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        PathClassLoader pathClassLoader = (PathClassLoader) DexInjector.class.getClassLoader();
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, dexPath, pathClassLoader);

        Object pathList1 = getPathList(pathClassLoader);
        Object arrayElements1 = getDexElements(pathList1);
        Object pathList2 = getPathList(dexClassLoader);
        Object arrayElements2 = getDexElements(pathList2);

        // The injected elements go first because lookup walks dexElements in order, so a class
        // present in both comes from the new dex.
        Object result = mergeArrays(arrayElements2, arrayElements1);
        Object pathList3 = getPathList(pathClassLoader);
        ReflectUtil.setField(pathList3, pathList3.getClass(), "dexElements", result);
        StrictMode.setVmPolicy(olderPolicy);

    }

}
