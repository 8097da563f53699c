/*
 * Writes a small UTF-8 file, then encrypts it into a path whose parent folder does not exist.
 * encryptFile must return false and no target file may be left behind.
 */
package app.util;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** Encrypting a file with FileCrypto reports whether the encrypted copy was written. */
public class FileCryptoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptingIntoAMissingFolderReportsFailure() throws Exception {
        File source = folder.newFile("notes.txt");
        FileOutputStream out = new FileOutputStream(source);
        out.write("notes to keep".getBytes("UTF-8"));
        out.close();
        // The backup folder is not created here; the test expects encryptFile not to create it
        // either.
        File target = new File(folder.getRoot(), "backup/notes.enc");

        assertFalse(FileCrypto.encryptFile(source.getPath(), target.getPath(), "secret"));
        assertFalse(target.exists());
    }
}
