/*
 * Checks that HashUtil.md5Hex returns the digest of the bytes of "abc" as upper-case hexadecimal.
 */
package hashing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HashUtilTest {
    @Test
    public void md5HexGivesTheUpperCaseDigest() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.md5Hex("abc".getBytes(), 0));
    }
}
