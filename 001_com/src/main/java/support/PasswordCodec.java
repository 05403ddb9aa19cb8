package support;

/**
 * Turns a password into the form the settings file keeps; Cipher.decrypt reads it back.
 */
public class PasswordCodec
{
  public static String encode(String password)
  {
    return Cipher.encrypt(password);
  }
}
