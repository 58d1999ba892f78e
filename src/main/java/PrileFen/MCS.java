package PrileFen;

/**
 * Reads the licence file's text: decrypted as Crypt does.
 */
public class MCS {

    /**
     * Same key and DES as Crypt, so text from encryptHexString reads back. Text that does not
     * decrypt gives "".
     */
    public static String Decrypt(String text) {
        return new Crypt("DES").decryptHexString(text);
    }
}
