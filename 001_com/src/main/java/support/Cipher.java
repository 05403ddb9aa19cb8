package support;

import com.melsanex.common.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the platform saves (passwords, API keys) so they are not stored as plain
 * text: AES-GCM under a key derived from the user's account name, with a fresh random IV per
 * value. The text form is Base64 of the IV followed by the cipher text.
 */
public class Cipher
{
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;
  private static final byte[] SALT = "MelsaNex.saved-secrets".getBytes(StandardCharsets.UTF_8);
  private static SecretKey key;

  /**
   * Returns the encrypted form of the text; null and empty text stay as they are.
   */
  public static String encrypt(String text)
  {
    if (text == null || text.isEmpty()) return text;
    try
    {
      byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);
      javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
      c.init(javax.crypto.Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
      byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
      byte[] out = new byte[iv.length + enc.length];
      System.arraycopy(iv, 0, out, 0, iv.length);
      System.arraycopy(enc, 0, out, iv.length, enc.length);
      return Base64.getEncoder().encodeToString(out);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot encrypt", e);
    }
  }

  /**
   * Returns the text that encrypt turned into the value; null and empty values stay as they are.
   * A value that was not made by encrypt (or under another account) gives an empty text.
   */
  public static String decrypt(String value)
  {
    if (value == null || value.isEmpty()) return value;
    try
    {
      byte[] in = Base64.getDecoder().decode(value);
      if (in.length <= IV_LENGTH) return "";
      javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
      c.init(javax.crypto.Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
      return new String(c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      CommonUtil.logger.warning("Cipher::decrypt() unreadable saved value: " + CommonUtil.messageOf(e));
      return "";
    }
  }

  private static synchronized SecretKey getKey() throws Exception
  {
    if (key == null)
    {
      char[] secret = ("MelsaNex:" + System.getProperty("user.name", "")).toCharArray();
      SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      byte[] k = f.generateSecret(new PBEKeySpec(secret, SALT, 65536, 128)).getEncoded();
      key = new SecretKeySpec(k, "AES");
    }
    return key;
  }
}
