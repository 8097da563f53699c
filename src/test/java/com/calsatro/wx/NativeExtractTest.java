/*
 * Checks that the native ExtractImags method finds whole JPEG and PNG images embedded at arbitrary
 * offsets inside other files and writes each one as its own file under .ImageCache in the output
 * directory. setUp forces the main screen class to initialise so the library is loaded before any
 * native call, then builds a bare activity to call the method on. Each test builds input files
 * from generated images with the static helpers, calls ExtractImags once, and then checks both the
 * returned status and the decoded sizes that recovered() reads back.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The native ExtractImags: images kept inside cache files come out as image files in .ImageCache. */
@RunWith(RobolectricTestRunner.class)
public class NativeExtractTest {
    /**
     * Created but never set up; only its native method and application context are used.
     */
    private PictureSelectorClearImageActivity screen;
    private String root;
    private String outputDir;

    @Before
    public void setUp() throws Exception {
        // The app loads the library when its main screen class is first used.
        Class.forName(PictureMainActivity.class.getName(), true, getClass().getClassLoader());
        // get() without setup() constructs the activity without running its lifecycle, which is
        // enough to reach the native method.
        screen = Robolectric.buildActivity(PictureSelectorClearImageActivity.class).get();
        root = Environment.getExternalStorageDirectory().getPath();
        // Extracted images land in .ImageCache below this app-specific directory, and recovered()
        // lists them from there.
        outputDir = screen.getApplicationContext().getExternalFilesDir("").getPath();
    }

    /**
     * Sizes differ between inputs so each recovered file can be matched to its source by width and
     * height alone.
     */
    static byte[] image(String format, int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Gives every pixel a different colour so the encoders produce real image data: at
                // x=1, y=2 the value is (7+26)<<8 | 2 = 8450.
                img.setRGB(x, y, (x * 7 + y * 13) << 8 | x * y);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static byte[] join(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    /**
     * Creates any missing directories first, so deep paths such as a cache folder under
     * Android/data can be written in one call.
     */
    static void write(String dir, String relPath, byte[] data) throws Exception {
        File f = new File(dir, relPath);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** "WxH" of each decodable file in .ImageCache, sorted. */
    List<String> recovered() throws Exception {
        List<String> sizes = new ArrayList<>();
        // If the directory was never created, listFiles returns null and the loop fails the test.
        File[] files = new File(outputDir, ".ImageCache").listFiles();
        for (File f : files) {
            BufferedImage img = ImageIO.read(f);
            assertNotNull(f.getName(), img);
            sizes.add(img.getWidth() + "x" + img.getHeight());
        }
        // Sorted because listFiles gives no order; the comparison is between strings, so "30x20"
        // comes before "50x25".
        Collections.sort(sizes);
        return sizes;
    }

    @Test
    public void twoJpegsInsideACacheFileBecomeTwoDecodableFiles() throws Exception {
        // Eight leading bytes, a 40x30 JPEG, 37 zero bytes, a 64x48 JPEG and 5 trailing bytes, so
        // both images sit at offsets other than zero and have data on each side.
        write(root, "Android/data/com.android.gallery3d/cache/imgcache.0",
                join(new byte[]{0x10, 0x20, 0x30, 0x40, 0, 0, 0, 0}, image("jpg", 40, 30), new byte[37], image("jpg", 64, 48), new byte[5]));

        String status = screen.ExtractImags(0, 1, root, outputDir, 0);

        // The count after "ok:" equals the number of image files written.
        assertEquals("ok:2", status);
        assertEquals(Arrays.asList("40x30", "64x48"), recovered());
    }

    @Test
    public void onlyWholeImagesOfCacheFilesAndOfTheLocalCopiesAreWritten() throws Exception {
        byte[] jpeg = image("jpg", 20, 10);
        // Carved: a PNG in a thumbnail file, and with safMode 1 a JPEG in a local copy below outputDir.
        write(root, "DCIM/.thumbnails/.thumbdata4--1967290299", join(new byte[9], image("png", 30, 20)));
        write(outputDir, ".SafCache/Android/data/com.miui.gallery/files/blob", join(new byte[3], image("jpg", 50, 25)));
        // Not carved: outside cache and thumbnail paths, a cut-off stream, an image file itself.
        write(root, "Download/photos.bin", join(new byte[3], jpeg));
        // Dropping the last 40 bytes removes the end of the stream, so this image is not whole and
        // must not be written.
        write(root, "Android/data/com.android.gallery3d/cache/imgcache.1", Arrays.copyOf(jpeg, jpeg.length - 40));
        write(root, "Android/data/com.android.gallery3d/cache/shown.jpg", jpeg);

        String status = screen.ExtractImags(0, 1, root, outputDir, 1);

        // Only two of the five inputs qualify: the thumbnail PNG and the JPEG inside the local
        // copy.
        assertEquals("ok:2", status);
        assertEquals(Arrays.asList("30x20", "50x25"), recovered());
    }
}
