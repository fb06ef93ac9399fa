/*
 * Stores small string secrets encrypted on disk, one file per allowed name under the no-backup
 * directory. writeEncrypted gets or creates an AES-GCM key in the Android keystore, encrypts with
 * the package and file name as associated data, and replaces the file atomically; readEncrypted
 * loads the same key without creating it and passes the stored bytes to CipherHelper.decrypt.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class CredentialStore {
    public final Context context;
    public final String keyAlias;

    public final AtomicFile openFile(String str) {
        // Names outside this fixed set are rejected before any path is built.
        if (!KotlinUtils.collectionOf(new String[]{"auth-token-v1", "cookie-jar-v1", "chart-model-v1", "chart-install-v1"}).contains(str)) {
            Logger.require("Failed requirement.");
            return null;
        }
        File file = new File(this.context.getNoBackupFilesDir(), "credentials-v1");
        if (!file.isDirectory() && !file.mkdirs()) {
            Logger.check("Check failed.");
            return null;
        }
        return new AtomicFile(new File(file, str));
    }

    /**
     * With z false a missing key ends in KeyUnavailableException, so reads never create a key;
     * with z true a missing key is generated and stored under keyAlias.
     */
    public final SecretKey getOrCreateKey(boolean z) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, KeyUnavailableException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String str = this.keyAlias;
        Key key = keyStore.getKey(str, null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        if (!z) {
            throw new KeyUnavailableException();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is PURPOSE_ENCRYPT (1) combined with PURPOSE_DECRYPT (2), so one key serves
        // both writeEncrypted and readEncrypted.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(str, 3);
        builder.setBlockModes("GCM");
        builder.setEncryptionPaddings("NoPadding");
        // Randomized encryption makes the keystore choose the IV during init, which is why
        // writeEncrypted reads it back with getIV rather than supplying one.
        builder.setRandomizedEncryptionRequired(true);
        builder.setKeySize(256);
        keyGenerator.init(builder.build());
        SecretKey generateKey = keyGenerator.generateKey();
        generateKey.getClass();
        return generateKey;
    }

    public final String readEncrypted(String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, KeyUnavailableException {
        AtomicFile openFile = openFile(str);
        // A name never written returns null without touching the keystore.
        if (!openFile.getBaseFile().exists()) {
            return null;
        }
        try {
            SecretKey orCreateKey = getOrCreateKey(false);
            Context context = this.context;
            String packageName = context.getPackageName();
            byte[] readFully = openFile.readFully();
            readFully.getClass();
            // Passes the same package|name string that writeEncrypted feeds to the cipher as
            // associated data.
            return CipherHelper.decrypt(orCreateKey, packageName + "|" + str, readFully);
        } catch (KeyPermanentlyInvalidatedException e) {
            throw new KeyUnavailableException();
        }
    }

    public final void writeEncrypted(String name, String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, KeyUnavailableException {
        // The limit counts UTF-16 chars, not encoded bytes: a value of 1048576 chars passes, one
        // more is rejected.
        if (value.length() > 1048576) {
            Logger.require("Failed requirement.");
            return;
        }
        AtomicFile openFile = openFile(name);
        SecretKey orCreateKey = getOrCreateKey(true);
        Context context = this.context;
        String packageName = context.getPackageName();
        String associatedData = packageName + "|" + name;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, orCreateKey);
        byte[] bytes = associatedData.getBytes(TextEncoding.CHARSET);
        bytes.getClass();
        cipher.updateAAD(bytes);
        byte[] iv = cipher.getIV();
        // The header reserves exactly 12 bytes for the IV, so any other length is rejected before
        // writing.
        if (iv.length != 12) {
            Logger.check("Check failed.");
            return;
        }
        // Stored layout: format byte, IV length, IV, then ciphertext
        byte[] copyOf = Arrays.copyOf(new byte[]{1, 12}, iv.length + 2);
        System.arraycopy(iv, 0, copyOf, 2, iv.length);
        byte[] bytes2 = value.getBytes(TextEncoding.CHARSET);
        bytes2.getClass();
        byte[] doFinal = cipher.doFinal(bytes2);
        doFinal.getClass();
        byte[] copyOf2 = Arrays.copyOf(copyOf, copyOf.length + doFinal.length);
        // For example, 30 bytes from doFinal give a 44-byte file: 14 header bytes followed by the
        // 30 bytes.
        System.arraycopy(doFinal, 0, copyOf2, copyOf.length, doFinal.length);
        FileOutputStream startWrite = openFile.startWrite();
        try {
            startWrite.write(copyOf2);
            // finishWrite commits the new content in one step; on any failure failWrite discards
            // the partial write and the exception is rethrown, leaving the old file in place.
            openFile.finishWrite(startWrite);
        } catch (Exception e) {
            openFile.failWrite(startWrite);
            throw e;
        }
    }

    public CredentialStore(Context context) {
        this.context = context;
        this.keyAlias = context.getPackageName() + ".credentials.v1";
    }
}
