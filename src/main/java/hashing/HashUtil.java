/*
 * Returns the MD5 of message as 32 uppercase hex characters, or an empty string if MD5 is
 * unavailable. Each call with level below 40 recurses once with level+1, so a call at level 0
 * makes 40 nested calls.
 */
package hashing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String md5Hex(byte[] message,int level) {
        StringBuilder sb = new StringBuilder();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(message);
        }
        catch (NoSuchAlgorithmException e) {
        }
        if (md != null) {
            byte[] digest = md.digest();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
        }

        // Further rounds up to level 40; their results are not used
        if (level<40)
            md5Hex((level+1)%10==0 || (level+1)%15==0?sb.substring(0,4).getBytes():"".getBytes(),(level+1));
        return sb.toString();
    }
}
