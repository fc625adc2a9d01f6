/*
 * Checks that AESUtil.encrypt and decrypt round-trip text under one key, and that encryption is
 * not a fixed mapping from plaintext to ciphertext.
 */
package com.garralin.cloudquery_cqhxjs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void encryptedTextDecryptsWithTheSameKey() throws Exception {
        String secret = AESUtil.encrypt("图斑 42", "0123456789abcdef");
        assertNotEquals("图斑 42", secret);
        assertEquals("图斑 42", AESUtil.decrypt(secret, "0123456789abcdef"));
    }

    @Test
    public void theSameTextEncryptsDifferentlyEachTime() throws Exception {
        // These are 32 ASCII characters, so two identical 16-byte AES blocks; the two encryptions
        // of this text must still differ.
        String text = "0123456789abcdef0123456789abcdef";
        assertNotEquals(AESUtil.encrypt(text, "0123456789abcdef"), AESUtil.encrypt(text, "0123456789abcdef"));
    }
}
