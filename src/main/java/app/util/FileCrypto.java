/*
 * Encrypts and decrypts whole files with AES by streaming the source through a Cipher into a
 * freshly recreated destination file. Both file methods get their cipher from createCipher, which
 * turns the key string into a 16-byte key through buildKey, so the same key string must be passed
 * in both directions. Failures are reported as a false return rather than thrown. An I/O failure
 * during copying removes the partial destination through deleteFile.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto
{

	public static boolean decryptFile(String decryptFilePath, String newFilePath, String key)
	{
		try
		{
			File decryptFile = new File(decryptFilePath);
			if (!decryptFile.exists())
			{
				// A missing source surfaces as an exception that the outer catch turns into false,
				// before the destination is touched.
				throw new NullPointerException("Decrypt file is empty");
			}
			File tempNewFile = new File(newFilePath);
			try
			{
				// Any existing destination is removed first, so the output is always written to a
				// newly created file.
				if (tempNewFile.exists())
					tempNewFile.delete();
				FileUtils2.ensureFile(tempNewFile);

				Cipher cph = createCipher(key, Cipher.DECRYPT_MODE);
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempNewFile));
				// Decryption happens on read: bytes pass through the cipher as they come from the
				// encrypted file, and the final padded block is resolved only when the stream
				// reaches its end.
				CipherInputStream in = new CipherInputStream(new FileInputStream(decryptFile), cph);
				byte[] buffers = new byte[1024];
				int r;
				while ((r = in.read(buffers)) != -1)
				{
					output.write(buffers, 0, r);
				}
				in.close();
				// Closing the buffered output flushes its last bytes; returning before this would
				// leave the decrypted file short.
				output.close();
				return true;
			} catch (IOException e)
			{
				// Only I/O failures delete the partial output; other exceptions go to the outer
				// catch and leave the destination in place.
				deleteFile(tempNewFile.getAbsolutePath());
				e.printStackTrace();
				return false;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static boolean encryptFile(String oldFilePath, String newFilePath, String key)
	{
		try
		{
			File file = new File(oldFilePath);
			if (!file.exists())
			{
				throw new NullPointerException("Encrypt file is empty");
			}
			File tempFile = new File(newFilePath);
			try
			{
				if (tempFile.exists())
				{
					tempFile.delete();
				}
				tempFile.createNewFile();

				// CipherOutputStream encrypts as data is written and emits the final padded block
				// only when closed, so out.close() below is what completes the file.
				CipherOutputStream out = new CipherOutputStream(new FileOutputStream(tempFile), createCipher(key, Cipher.ENCRYPT_MODE));

				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				byte[] buffers = new byte[1024];
				int r;
				while ((r = in.read(buffers)) != -1)
				{
					out.write(buffers, 0, r);
				}
				in.close();
				out.close();
				return true;
			} catch (IOException e)
			{
				deleteFile(tempFile.getAbsolutePath());
				e.printStackTrace();
			}
			return false;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static SecretKey buildKey(String key)
	{
		// Makes a 128-bit AES key from the UTF-8 bytes of the string: shorter input is followed by
		// zero bytes, longer input is cut at 16 bytes. For example "abc" gives 3 key bytes and 13
		// zeros, and two 20-byte strings that share their first 16 bytes give the same key.
		byte[] keyStr = new byte[16];
		try
		{
			Arrays.fill(keyStr, (byte) 0x0);
			byte[] sourceKey = key.getBytes("UTF-8");
			System.arraycopy(sourceKey, 0, keyStr, 0, (sourceKey.length < 16) ? sourceKey.length : 16);
			SecretKeySpec sks = new SecretKeySpec(keyStr, "AES");
			return sks;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Reached only if UTF-8 is unsupported, in which case callers get a null key.
		return null;
	}

	/**
	 * Returns true when the path names an existing regular file, after calling delete on it;
	 * missing paths and directories give false.
	 */
	public static boolean deleteFile(String filePath)
	{
		if (filePath == null)
		{
			throw new NullPointerException("Encrypt file is empty");
		}
		File file = new File(filePath);
		if (file.isFile() && file.exists())
		{
			file.delete();
			return true;
		}
		return false;
	}

	public static Cipher createCipher(String key, int cipherMode)
	{
		Cipher cph = null;
		try
		{
			SecretKey sKeySpec = buildKey(key);
			// With PKCS5 padding the encrypted file is always a multiple of 16 bytes and 1 to 16
			// bytes larger than the source, e.g. 1000 bytes become 1008 and 1024 bytes become
			// 1040.
			cph = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cph.init(cipherMode, sKeySpec);
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		} catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		// If getInstance fails this is null; if only init fails, the cipher is returned
		// uninitialised.
		return cph;
	}
}
