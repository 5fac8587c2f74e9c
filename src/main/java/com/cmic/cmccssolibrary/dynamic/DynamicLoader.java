/*
 * Chooses which SDK jar and native .so files go into a private files directory, copies them there
 * from a pending update cache or from the APK assets, and records the chosen names in
 * UpdateConfig. Later the jar is injected into the app class loader so SDK classes can be loaded
 * by name. The constructor runs loadSdkFiles(true) at once, while injection waits for the first
 * loadSdkClass call. soPath and tempSoPath are static, so the most recent successful load sets
 * what getSoPath and getTempSoPath return.
 */
package com.cmic.cmccssolibrary.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.cmccssolibrary.util.AbiUtil;
import com.cmic.cmccssolibrary.util.DexInjector;
import com.cmic.cmccssolibrary.util.FileUtil2;
import com.cmic.cmccssolibrary.util.Logger2;
import com.cmic.cmccssolibrary.util.UpdateConfig;

import dalvik.system.PathClassLoader;

import java.io.File;

public class DynamicLoader {

	private Context context;
	private PathClassLoader classLoader;

	private String sdkDir;

	private String cpuAbi;

	private String jarPath;

	/**
	 * True only after the jar is confirmed or copied into sdkDir; loadSdkClass refuses every class
	 * while it is false.
	 */
	private boolean loaded;

	private static String soPath;
	private static String tempSoPath;

	//按CPU架构区分的临时so文件名
	private String tempSoName;

	public DynamicLoader(final Context context) {
		this.context = context.getApplicationContext();
		//sdk的路径名固定为cmic_sso_sdk
		this.sdkDir = context.getFilesDir().getAbsolutePath() + File.separatorChar + "cmic_sso_sdk";
		// Selects the libkh_ file for this ABI, and through the arm, mips or x86 substring, which
		// temp so family is copied.
		this.cpuAbi = AbiUtil.getCpuAbi();
		this.loadSdkFiles(true);
	}

	/**
	 * Injects the jar, then takes the class loader that loaded DynamicLoader, so SDK classes
	 * resolve through the injected path. Reflection errors are only printed, and classLoader is
	 * still assigned.
	 */
	private void loadDex() {
		if (TextUtils.isEmpty(this.jarPath)) {
			Logger2.debug("DynamicLoader", jarPath + " empty");
			return;
		}
		if (!new File(this.jarPath).exists()) {
			Logger2.debug("DynamicLoader", jarPath + " not exist");
			return;
		}
		try {
			DexInjector.inject(this.jarPath, this.sdkDir);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		this.classLoader = (PathClassLoader) DynamicLoader.class.getClassLoader();
	}

	/**
	 * Asset and loaded names are compared as strings, so a newer asset jar is detected only if its
	 * name sorts after the recorded one; if it does, the else branch recopies from assets.
	 */
	private void loadSdkFiles(boolean retry) {
		String loadedJarName = UpdateConfig.get(this.context, "loaded_sdk_jar_name", null);
		String loadedSoName = UpdateConfig.get(this.context, "loaded_sdk_so_name", null);
		tempSoName =  UpdateConfig.get(this.context, "temp_sdk_so_name", null);


		String assetJarName = FileUtil2.findAssetFile(this.context, "quick_login_android");
		Logger2.error("DynamicLoader", "加载jar包和so包|assetSdkJarName： " + assetJarName);
		Logger2.error("DynamicLoader", "加载判断|loadedSdkJarName： " + loadedJarName);






		//已加载的jar不旧于assets中的jar时，优先使用缓存的更新包，否则从assets复制
		if (!TextUtils.isEmpty(loadedJarName) && assetJarName.compareTo(loadedJarName) <= 0) {
			// A pending update cache replaces sdkDir with its jar and so files, then the cache
			// directory and its two keys are removed so the update is applied once.
			if (!TextUtils.isEmpty(UpdateConfig.get(this.context, "cache_update_version_number", null))) {
				String cacheDir = UpdateConfig.get(this.context, "cache_update_dir_path", null);
				String cacheJarName = FileUtil2.findFileContaining(cacheDir, "quick_login_android");
				String cacheSoName = FileUtil2.findFileContaining(cacheDir, "libkh_" + this.cpuAbi);
				if (cpuAbi.contains("arm")) {
					tempSoName = FileUtil2.findFileContaining(cacheDir, "libkh_armeabi_");

				} else if (cpuAbi.contains("mips")) {
					tempSoName = FileUtil2.findFileContaining(cacheDir, "libkh_mips_");

				} else if (cpuAbi.contains("x86")) {
					tempSoName = FileUtil2.findFileContaining(cacheDir, "libkh_x86_");
				}
				// Short-circuit && means a failed delete or copy leaves loaded false; the names
				// are then cleared, and the retry falls through to the assets.
				if (FileUtil2.deleteDirectory(this.sdkDir) && FileUtil2.copyFile(cacheDir, cacheJarName, this
						.sdkDir)) {
					// && binds tighter than ||: with no so for this ABI both so copies are
					// skipped, otherwise the main and temp so must both copy.
					if (TextUtils.isEmpty(cacheSoName) || FileUtil2.copyFile(cacheDir, cacheSoName, this
							.sdkDir) && FileUtil2.copyFile(cacheDir,tempSoName, this
							.sdkDir)) {
						FileUtil2.deleteDirectory(cacheDir);

						UpdateConfig.put(this.context, "loaded_sdk_jar_name", cacheJarName);
						UpdateConfig.put(this.context, "loaded_sdk_so_name", cacheSoName);
						UpdateConfig.put(this.context, "temp_sdk_so_name", tempSoName);

						UpdateConfig.remove(this.context, "cache_update_version_number");
						UpdateConfig.remove(this.context, "cache_update_dir_path");

						this.loaded = true;
						loadedJarName = cacheJarName;
						loadedSoName = cacheSoName;
					}
				}
			} else {
				// With no pending update, the recorded names are reused only if a jar is still in
				// sdkDir.
				String localJarName = FileUtil2.findFileContaining(this.sdkDir, "quick_login_android");
				if (!TextUtils.isEmpty(localJarName) && (new File(this.sdkDir, localJarName)).exists()) {
					this.loaded = true;
				}
			}
		} else {
			String assetSoName = FileUtil2.findAssetFile(this.context, "libkh_" + this.cpuAbi);
			if (cpuAbi.contains("arm")) {
				tempSoName = FileUtil2.findAssetFile(this.context, "libkh_armeabi_");
			} else if (cpuAbi.contains("mips")) {
				tempSoName = FileUtil2.findAssetFile(this.context, "libkh_mips_");
			} else if (cpuAbi.contains("x86")) {
				tempSoName = FileUtil2.findAssetFile(this.context, "libkh_x86_");
			}
			if (FileUtil2.deleteDirectory(this.sdkDir) && FileUtil2.copyAsset(this.context, assetJarName,this
					.sdkDir)) {
				if (TextUtils.isEmpty(assetSoName) || FileUtil2.copyAsset(this.context, assetSoName, this
						.sdkDir) && FileUtil2.copyAsset(this
						.context, tempSoName, this.sdkDir)) {
					UpdateConfig.put(this.context, "loaded_sdk_jar_name", assetJarName);
					UpdateConfig.put(this.context, "loaded_sdk_so_name", assetSoName);
					UpdateConfig.put(this.context, "temp_sdk_so_name", tempSoName);
					this.loaded = true;
					loadedJarName = assetJarName;
					loadedSoName = assetSoName;
				}
			}
		}

		if (this.loaded) {
			this.jarPath = this.sdkDir + File.separatorChar + loadedJarName;
			soPath=this.sdkDir + File.separatorChar+ loadedSoName;
			tempSoPath = this.sdkDir + File.separatorChar + tempSoName;
			Logger2.debug("DynamicLoader", jarPath + " " + soPath);
		} else {
			// Clearing the names makes the retry's loadedJarName check fail, forcing the asset
			// branch; retry false stops a second recursion.
			UpdateConfig.put(this.context, "loaded_sdk_jar_name", null);
			UpdateConfig.put(this.context, "loaded_sdk_so_name", null);
			UpdateConfig.put(this.context, "temp_sdk_so_name", null);
			if (retry) {
				this.loadSdkFiles(false);
			}

		}

	}

	/**
	 * 获取so库文件路径
	 */
	public static String getSoPath(){
		return soPath;
	}
	/**
	 * 获取临时so库文件路径
	 */
	public static String getTempSoPath(){
		return tempSoPath;
	}

	/**
	 * Returns null for an empty name or when loading failed; the dex is injected only on the first
	 * call that finds classLoader null.
	 */
	public Class loadSdkClass(String name) throws ClassNotFoundException {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		if (!loaded) {
			Logger2.debug("DynamicLoader", "动态加载失败");
			return null;
		}

		if (classLoader == null) {
			loadDex();
		}
		PathClassLoader temp = classLoader;
		return classLoader.loadClass(name);
	}
}
