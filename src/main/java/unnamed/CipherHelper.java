/*
 * Reverses CredentialStore.writeEncrypted: format byte 1, IV length 12, the IV, then the AES-GCM
 * ciphertext with its 16-byte tag, checked against the associated data.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class CipherHelper {
    private CipherHelper() {
    }

    /**
     * Decrypts and authenticates the data, then decodes the plaintext with TextEncoding.CHARSET,
     * which must match the charset the writer encoded with.
     */
    public static String decrypt(SecretKey key, String aad, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(open(key, aad, data), TextEncoding.CHARSET);
    }

    public static byte[] open(SecretKey key, String aad, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 14 header bytes plus at least the 16-byte tag
        if (data.length < 30 || data[0] != 1 || data[1] != 12) {
            Logger.require("Failed requirement.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE, and the 128-bit tag length and the IV read from
        // data[2..13] must match what the writer used.
        cipher.init(2, key, new GCMParameterSpec(128, data, 2, 12));
        // The aad string must equal the one used when writing, or authentication fails.
        cipher.updateAAD(aad.getBytes(TextEncoding.CHARSET));
        // Decrypts everything after the 14-byte header: a 50-byte record gives 36 bytes of
        // ciphertext and tag, which is 20 plaintext bytes. A bad tag throws AEADBadTagException,
        // which is a BadPaddingException.
        return cipher.doFinal(data, 14, data.length - 14);
    }
}
