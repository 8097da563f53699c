/*
 * Lists the ROM families RomDetector can report, each with its label string. OTHER covers every
 * device that no test matches.
 */
package app.util;

/**
 * The phone's ROM family. systemType is the name AppInitializer.getSystemType reports.
 * DeviceUtils.getBrandId hands the position in this list to native code: append, don't reorder.
 */
public enum RomType {
    HUAWEI("EMUI"),
    HONOR("HONOR"),
    XIAOMI("MIUI"),
    OPPO("OPPO"),
    VIVO("VIVO"),
    MEIZU("FLYME"),
    OTHER("OTHER");

    public final String systemType;

    RomType(String systemType) {
        this.systemType = systemType;
    }
}
