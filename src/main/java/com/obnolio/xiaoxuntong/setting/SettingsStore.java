package com.obnolio.xiaoxuntong.setting;

import com.obnolio.xiaoxuntong.util.PreferenceUtil;

/**
 * What the screen showing a large avatar (PortraitBrowserScreen) is to show: set by the screen
 * that opens it and kept in the preferences, so that load() finds it again after a restart.
 */
public class SettingsStore {
	private static final String KEY_PREFIX = "settings_store_";
	private static SettingsStore instance;

	private String title = "";
	private String imageUrl = "";
	private String avatarCachePath = "";
	private long userId;
	private boolean pubAccount;

	public static SettingsStore getInstance() {
		if (instance == null)
			instance = new SettingsStore();
		return instance;
	}

	public void setTitle(String title) {
		this.title = title;
		put("title", title);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		put("image_url", imageUrl);
	}

	/** Where the avatar's file is cached on the device. */
	public void setAvatarCachePath(String avatarCachePath) {
		this.avatarCachePath = avatarCachePath;
		put("avatar_cache_path", avatarCachePath);
	}

	public void setUserId(long userId) {
		this.userId = userId;
		put("user_id", String.valueOf(userId));
	}

	public void setPubAccount(boolean pubAccount) {
		this.pubAccount = pubAccount;
		put("pub_account", String.valueOf(pubAccount));
	}

	public void load() {
		PreferenceUtil prefs = PreferenceUtil.getInstance();
		title = nullToEmpty(prefs.getKeyValue(KEY_PREFIX + "title"));
		imageUrl = nullToEmpty(prefs.getKeyValue(KEY_PREFIX + "image_url"));
		avatarCachePath = nullToEmpty(prefs.getKeyValue(KEY_PREFIX + "avatar_cache_path"));
		String id = prefs.getKeyValue(KEY_PREFIX + "user_id");
		userId = id == null || id.isEmpty() ? 0 : Long.parseLong(id);
		pubAccount = Boolean.parseBoolean(prefs.getKeyValue(KEY_PREFIX + "pub_account"));
	}

	public String getAvatarUrl() {
		return imageUrl;
	}

	public boolean isPublicAccount() {
		return pubAccount;
	}

	public long getUserId() {
		return userId;
	}

	private void put(String key, String value) {
		PreferenceUtil.getInstance().putKeyValue(KEY_PREFIX + key, value == null ? "" : value);
	}

	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
