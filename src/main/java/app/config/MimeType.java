package app.config;

/**
 * The choose modes under the name the clear-image screens use; see FileConfig.
 */
public class MimeType {

    /**
     * Forwards to FileConfig, so both names give the same image mode, 1.
     */
    public static int ofImage() {
        return FileConfig.ofImage();
    }
}
