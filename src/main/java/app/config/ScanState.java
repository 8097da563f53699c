package app.config;

/**
 * The media type of the scan the user is in.
 */
public class ScanState {

    // Mime type opened when the home screen gets storage access without a pending choice
    public static final String DEFAULT_SCAN_TYPE = "11";

    // Mime type of the running scan ("11", "12", "20", "30", "50"), "" when none
    public static String currentType = "";
}
