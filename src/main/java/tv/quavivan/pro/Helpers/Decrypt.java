/*
 * Reverses the activation server's packing of its reply: it Base64-decodes the text, decrypts the
 * bytes with the shared password and reads the result as UTF-8.
 */
package tv.quavivan.pro.Helpers;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Opens the activation server's "data" field: Base64 of a JNCryptor (AES-256, password) message
 * whose plain text is the reply's JSON. The server side encrypts with {@link #KEY}.
 */
public class Decrypt {

    /** The password shared with the activation server (the project's own stand-in). */
    public static final String KEY = "quavivan-standin-activation";

    /** The JSON text inside {@code data}; throws when it is not a message under {@link #KEY}. */
    public static String decrypt(String data) throws CryptorException {
        // A null data is decoded as empty instead of failing here; the MIME decoder also skips
        // line breaks and other characters outside the Base64 alphabet.
        byte[] message = Base64.getMimeDecoder().decode(data == null ? "" : data);
        return new String(new AES256JNCryptor().decryptData(message, KEY.toCharArray()), StandardCharsets.UTF_8);
    }
}
