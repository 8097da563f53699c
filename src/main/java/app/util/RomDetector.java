/*
 * Classifies the device into a RomType once and reuses the answer. getRomType fills the static
 * romType on its first call, and detectRomType checks vendor markers in a fixed order and returns
 * the first that matches.
 */
package app.util;

import android.os.Build;

/**
 * Tells the ROM family from the system properties each vendor sets. Detected once, then cached.
 */
public class RomDetector {
    /**
     * Null until the first getRomType call; a value assigned here directly is returned from then
     * on instead of a detected one.
     */
    public static RomType romType;

    public static RomType getRomType() {
        if (romType == null) {
            romType = detectRomType();
        }
        return romType;
    }

    public static RomType detectRomType() {
        // Honor phones made since the split report HONOR; older ones report HUAWEI and run EMUI.
        if ("HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            return RomType.HONOR;
        }
        if (hasProperty("ro.build.version.emui")) {
            return RomType.HUAWEI;
        }
        // MIUI, or HyperOS on newer Xiaomi phones
        if (hasProperty("ro.miui.ui.version.name") || hasProperty("ro.mi.os.version.name")) {
            return RomType.XIAOMI;
        }
        // ColorOS, also on OnePlus and realme
        if (hasProperty("ro.build.version.opporom") || hasProperty("ro.build.version.oplusrom")) {
            return RomType.OPPO;
        }
        if (hasProperty("ro.vivo.os.version")) {
            return RomType.VIVO;
        }
        // The last test looks for a substring of the upper-cased build display id, so FLYME in any
        // case counts. If nothing matches, the result is OTHER.
        if (SystemProps.getProperty("ro.build.display.id", "").toUpperCase().contains("FLYME")) {
            return RomType.MEIZU;
        }
        return RomType.OTHER;
    }

    public static boolean hasProperty(String key) {
        // A property counts as present when the lookup, given null as its default, returns
        // non-null.
        return SystemProps.getProperty(key, null) != null;
    }
}
