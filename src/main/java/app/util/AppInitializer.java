/*
 * Caches the ROM family and the shared storage root in public static fields. Every getter runs
 * init first, so the fields are filled on first use and kept afterwards; getManufacturer does not
 * use them.
 */
package app.util;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts the screens ask for, worked out once by init and then kept.
 */
public class AppInitializer {
    public static String systemType;
    public static String baseDir;

    /**
     * Idempotent: only fills what is not known yet.
     */
    public static void init() {
        if (systemType == null) {
            // Once a ROM type is known it is never looked up again in this process.
            systemType = RomDetector.getRomType().systemType;
        }
        // An empty root is looked up again, so a failed first lookup is retried on the next call.
        if (baseDir == null || baseDir.isEmpty()) {
            baseDir = FileUtils2.getExternalStoragePath();
        }
    }

    public static void initialize() {
        init();
    }

    /**
     * The ROM name: "EMUI", "HONOR", "MIUI", "OPPO", "VIVO", "FLYME" or "OTHER"; never null.
     */
    public static String getSystemType() {
        init();
        return systemType;
    }

    /**
     * Returns the ROM family, the same value as getSystemType.
     */
    public static String getDeviceKey() {
        return getSystemType();
    }

    /**
     * The maker in upper case ("VIVO", "OPPO", "ONEPLUS", "REALME", "HONOR" ...); "EMUI" for a
     * Huawei ROM.
     */
    public static String getManufacturer() {
        // Huawei ROMs are checked first and answered with "EMUI" rather than the maker name from
        // Build.
        if (RomDetector.getRomType() == RomType.HUAWEI) {
            return RomType.HUAWEI.systemType;
        }
        // Locale.ROOT keeps the upper-casing the same under every locale; under Turkish rules, for
        // example, an "i" would become a dotted capital İ.
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT);
    }

    /**
     * The shared storage root, e.g. "/storage/emulated/0".
     */
    public static String getBaseDir() {
        init();
        return baseDir;
    }
}
