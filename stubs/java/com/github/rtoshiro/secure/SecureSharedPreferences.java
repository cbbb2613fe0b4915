// Replacement for SecureSharedPreferences: the members the app calls. Values live in a private
// SharedPreferences file, each encrypted with AES-GCM under a random key kept in a second private
// file, and bound to its name. A value that does not decrypt reads as the default.
package com.github.rtoshiro.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSharedPreferences {
  private static final String FILE = "secure_prefs";
  private static final String KEY_FILE = "secure_prefs_key";
  private static final String KEY = "key";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  private final SharedPreferences preferences;
  private final SecretKey secretKey;

  public SecureSharedPreferences(Context context) {
    preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    secretKey = loadKey(context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE));
  }

  private static synchronized SecretKey loadKey(SharedPreferences keyPreferences) {
    String stored = keyPreferences.getString(KEY, null);
    if (stored != null) {
      return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
    try {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128);
      SecretKey key = generator.generateKey();
      keyPreferences
          .edit()
          .putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))
          .commit();
      return key;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean getBoolean(String key, boolean defValue) {
    String value = decrypt(key, preferences.getString(key, null));
    return value == null ? defValue : Boolean.parseBoolean(value);
  }

  public long getLong(String key, long defValue) {
    String value = decrypt(key, preferences.getString(key, null));
    if (value == null) {
      return defValue;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return defValue;
    }
  }

  public Editor edit() {
    return new Editor();
  }

  private String encrypt(String key, String value) {
    try {
      byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
      cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
      byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
      byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
      return Base64.encodeToString(out, Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private String decrypt(String key, String stored) {
    if (stored == null) {
      return null;
    }
    try {
      byte[] in = Base64.decode(stored, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(
          Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
      cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
      return new String(
          cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * This stub's editor has only putBoolean, putLong and apply, while the library's editor is a
   * full SharedPreferences.Editor with commit, remove, clear and the other typed puts.
   */
  public class Editor {
    private final SharedPreferences.Editor editor = preferences.edit();

    public Editor putBoolean(String key, boolean value) {
      editor.putString(key, encrypt(key, String.valueOf(value)));
      return this;
    }

    public Editor putLong(String key, long value) {
      editor.putString(key, encrypt(key, String.valueOf(value)));
      return this;
    }

    public void apply() {
      editor.apply();
    }
  }
}
