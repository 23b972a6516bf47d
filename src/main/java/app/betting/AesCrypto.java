/*
 * Encrypts strings with AES into uppercase hex text and decrypts that hex text back into strings.
 * Both directions build the same 16-byte key into a SecretKeySpec and ask for the provider's
 * default AES transformation, so only text made by encrypt is sure to decrypt. The bytes go
 * through the platform default charset both ways.
 */
package app.betting;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String decrypt(String encrypted) throws java.security.InvalidKeyException,
    java.security.NoSuchAlgorithmException,
    javax.crypto.BadPaddingException,
    javax.crypto.IllegalBlockSizeException,
    javax.crypto.NoSuchPaddingException
    {
    	// Every two hex characters become one byte. For example, "0aFF" gives {0x0A, 0xFF}, and
    	// either case is accepted. An odd length drops the last character.
    	int len = encrypted.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(encrypted.substring(2*i, 2*i+2), 16).byteValue();
        }
        
        SecretKeySpec k = new SecretKeySpec(key,"AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, k);
        byte[] decryptedData = c.doFinal(result);
        return new String(decryptedData);
    }
    
    private final static String HEX = "0123456789ABCDEF";

    /**
     * Sixteen bytes, which makes an AES-128 key.
     */
    public static final byte[] key = new byte[] { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E', '_', 'K', 'E', 'Y', '_', '1', '6' };

    public static String encrypt(String value) throws java.security.InvalidKeyException,
    java.security.NoSuchAlgorithmException,
    javax.crypto.BadPaddingException,
    javax.crypto.IllegalBlockSizeException,
    javax.crypto.NoSuchPaddingException
    {
        byte[] encrypted = value.getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] cipherText = cipher.doFinal(encrypted);
        return cipherText == null ? "" : toHex(cipherText);
    }

    private static String toHex(byte[] raw)
    {
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (final byte b : raw) 
        {
            // The byte 0xAB gives high nibble 10 and low nibble 11, so "AB". Masking before the
            // shift keeps negative bytes within 0..15.
            hex.append(HEX.charAt((b & 0xF0) >> 4)).append(HEX.charAt((b & 0x0F)));
        }

        return hex.toString();
    }

}
