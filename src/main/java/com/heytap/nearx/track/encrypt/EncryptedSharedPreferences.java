/*
 * Stores string values in a named preferences file as Base64 text: a 12-byte random IV, then the
 * AES-GCM ciphertext with its 128-bit tag. The constructor gets the AES key once through loadKey,
 * which every instance shares. putString encrypts each value under a fresh IV. getString splits
 * the IV off again before it decrypts. A null value, or any failure while encrypting, removes the
 * entry, so later reads return the caller's default.
 */
package com.heytap.nearx.track.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values are stored AES-GCM encrypted, with a random key made for this
 * install and kept in the app's private storage. A value that can't be decrypted reads as the default.
 */
public class EncryptedSharedPreferences {
    /**
     * Name of the separate preferences file that holds the Base64 key, kept apart from the value
     * files.
     */
    private static final String KEY_PREFS = "track_encrypt_key";
    private static final String KEY_NAME = "aes_key";
    /**
     * GCM IV length in bytes; putString writes exactly this many leading bytes and getString reads
     * them back, so both sides depend on it.
     */
    private static final int IV_LENGTH = 12;

    private final SharedPreferences prefs;
    private final SecretKey key;

    public EncryptedSharedPreferences(String name, Context context) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.key = loadKey(context);
    }

    /**
     * Synchronized on the class so two first-time callers can't each generate and store a
     * different key; the second caller finds the key the first one put.
     */
    private static synchronized SecretKey loadKey(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = keyPrefs.getString(KEY_NAME, null);
        if (stored != null) {
            // The stored key is decoded with the same NO_WRAP flag it was encoded with.
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            keyPrefs.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            return key;
        } catch (Exception e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }

    public void putString(String name, String value) {
        // A null value deletes the entry, so a later getString returns its default.
        if (value == null) {
            prefs.edit().remove(name).apply();
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV for every write, because GCM must not reuse an IV under the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then ciphertext with tag; e.g. a 5-byte UTF-8 value gives 12 + 5 + 16 =
            // 33 bytes before Base64.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            prefs.edit().putString(name, Base64.encodeToString(out, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // On failure the old value is removed rather than kept, so the entry reads as the
            // default instead of a stale value.
            prefs.edit().remove(name).apply();
        }
    }

    public String getString(String name, String defValue) {
        String stored = prefs.getString(name, null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first IV_LENGTH bytes; the remainder is decrypted and its
            // tag checked.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return defValue;
        }
    }
}
