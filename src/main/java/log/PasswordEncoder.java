package log;

import java.security.MessageDigest;

/**
 * One-way password encoding: lower-case hex of the SHA-256 of the UTF-8 bytes.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps the byte unsigned and %02x keeps the leading zero. -1 gives ff
                // and 10 gives 0a, so the result is always 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
