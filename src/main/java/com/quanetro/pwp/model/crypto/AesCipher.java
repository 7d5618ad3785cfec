package com.quanetro.pwp.model.crypto;

import com.quanetro.pwp.error.PWPException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The database's string cipher: AES-256 in CBC mode with a constant IV, keyed by the SHA-256 of
 * the password alone, so that records copied raw between two files with one password stay
 * readable. Values are zero-padded to whole blocks; readers cut the text at the first NUL.
 */
public class AesCipher {
    private static final byte[] IV = new byte[16];

    private byte[] key;

    /** Sets the key in place, so every object that already holds this cipher uses it. */
    public void init(byte[] password) {
        try {
            key = MessageDigest.getInstance("SHA-256").digest(password);
        } catch (GeneralSecurityException e) {
            throw new PWPException(e);
        }
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    /** Wipes the key; init sets a new one. */
    public void close() {
        if (key != null) {
            Arrays.fill(key, (byte) 0);
            key = null;
        }
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new PWPException(e);
        }
    }
}
