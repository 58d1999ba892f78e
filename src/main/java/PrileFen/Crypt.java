/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, under a key built from a
 * fixed 8-byte constant, and carries the cipher bytes as signed hex text. Each call builds a fresh
 * Cipher from the algorithm name given to the constructor. Both directions answer an empty string
 * when any exception occurs.
 */
package PrileFen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES text cipher. The text form writes each byte as an optional "-" (a negative byte) and two
 * upper-case hex digits, e.g. 5244-2C1E11-7E-5D29.
 */
public class Crypt {

    private static final byte[] KEY = "PrFn2Key".getBytes(StandardCharsets.US_ASCII);
    private String algorithm;

    public Crypt(String algorithm) {
        this.algorithm = algorithm;
    }

    private Cipher cipher(int mode) throws Exception {
        // DESKeySpec reads the first 8 bytes of KEY. The algorithm name is used for both the key
        // factory and the transformation string.
        SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(KEY));
        Cipher c = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        c.init(mode, key);
        return c;
    }

    public String encryptHexString(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Bytes are taken as signed. 0xD3 is -45, so it becomes "-2D", and -128 becomes
                // "-80". Each byte therefore takes 2 or 3 characters.
                sb.append(b < 0 ? "-" : "").append(String.format("%02X", Math.abs((int) b)));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String decryptHexString(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < text.length(); i += 2) {
                int sign = 1;
                if (text.charAt(i) == '-') {
                    sign = -1;
                    // Stepping past the sign makes the two hex digits start at i, and the loop's
                    // step then moves past them. An odd tail or a non-hex character throws, and
                    // the method answers "".
                    i++;
                }
                // write keeps only the low 8 bits, so -45 goes back to 0xD3 and -128 to 0x80.
                bytes.write(sign * Integer.parseInt(text.substring(i, i + 2), 16));
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes.toByteArray()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
