package com.quanetro.pwp.model.crypto;

import com.quanetro.pwp.error.PWPException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The stored password checksum. Mode 1 (legacy files) is the 16-byte MD5 of the password; mode 2
 * (version 7 and up) is the 64-byte SHA-512 of the salt followed by the password.
 */
public class DigestVerifier {

    public byte[] computeDigest(byte[] password, byte[] salt, int mode) {
        try {
            if (mode == 1) {
                return MessageDigest.getInstance("MD5").digest(password);
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            sha.update(salt);
            return sha.digest(password);
        } catch (GeneralSecurityException e) {
            throw new PWPException(e);
        }
    }

    public boolean verify(byte[] password, byte[] stored, byte[] salt, int mode) {
        return Arrays.equals(computeDigest(password, salt, mode), stored);
    }
}
