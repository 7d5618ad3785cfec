package com.quanetro.pwp.model.crypto;

/**
 * Decodes nothing: the values in config.dvz are not decoded here, so the stored line is handed on
 * as it is (see README, "Hidden strings").
 */
public class StringDecryptor {

    public String decrypt(byte[] key, String text, String storedValue, String parameters) {
        return storedValue;
    }
}
