package com.eltelix.edu.parent;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "com.eltelix.edu.mianyangparent";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "my";
	public static final int VERSION_CODE = 110;
	public static final String VERSION_NAME = "1.4.0build09222118";
	public static final String districtCode = "510700";
	public static final String upgradeId = "YOUR_UPGRADE_ID";
	public static final boolean TINKER_ENABLE=true;
}
