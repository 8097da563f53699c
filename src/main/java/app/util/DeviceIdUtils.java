package app.util;

import android.content.Context;

/**
 * Static shortcuts: the device id comes from DeviceUtils, and the Huawei test compares against
 * RomType.HUAWEI's systemType string.
 */
public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * True for a Huawei ROM, given AppInitializer.getSystemType().
     */
    public static boolean isHuawei(String systemType) {
        return RomType.HUAWEI.systemType.equals(systemType);
    }
}
