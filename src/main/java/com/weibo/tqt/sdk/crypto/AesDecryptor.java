/*
 * Decrypts AES data in CBC mode with PKCS5 padding, using a key and IV fixed when the object is
 * built. decrypt feeds the input in 1024-byte chunks through a CipherOutputStream built by
 * createCipher and collects the plaintext in memory. Each decrypt call builds a fresh cipher, so
 * one instance can decrypt many buffers without carrying cipher state between calls.
 */
package com.weibo.tqt.sdk.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {

    /**
     * Raw AES key bytes, kept as given with no copy. Their length (16, 24 or 32 bytes) selects the
     * AES key size when the cipher is initialised.
     */
    protected final byte[] key;
    /**
     * CBC initialisation vector; it must be 16 bytes, the AES block size.
     */
    protected final byte[] iv;

    public AesDecryptor(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * Returns a cipher set to decrypt mode with this instance's key and IV.
     */
    private Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = null;
        try {
            IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            //AES解密使用CBC/PKCS5Padding来填充内容
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        }
        return cipher;
    }

    /**
     * Null or empty input returns an empty array without touching the cipher.
     */
    public final byte[] decrypt(byte[] srcBytes) {
        if (srcBytes == null || srcBytes.length == 0)
            return new byte[0];
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        CipherOutputStream cOut = null;
        try {
            out = new BufferedOutputStream(bOut);
            in = new BufferedInputStream(new ByteArrayInputStream(srcBytes));
            Cipher cipher = createCipher();
            cOut = new CipherOutputStream(out, cipher);
            byte[] buf = new byte[1024];
            int length = 0;
            // read returns -1 at end of input, which ends the loop. For example, 2500 input bytes
            // are written as chunks of 1024, 1024 and 452.
            while ((length = in.read(buf, 0, buf.length)) >= 0) {
                cOut.write(buf, 0, length);
            }
            // Closing the cipher stream finishes decryption: the last block is decrypted, its
            // PKCS5 padding is removed, and the result is flushed through the buffered stream into
            // bOut. toByteArray below depends on this having happened.
            cOut.close();
        } catch (IOException e) {
            // whatever was written so far is still returned
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeInput(in);
            StreamUtils.closeOutputs(out, bOut);
        }
        return bOut.toByteArray();
    }

}
