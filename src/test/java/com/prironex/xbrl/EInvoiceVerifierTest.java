/*
 * Checks EInvoiceVerifier two ways. One runs its main with no arguments and reads what it prints.
 * The other calls its private verifySignature through reflection, using a detached SM3withSM2 CMS
 * made by Vouchers.
 */
package com.prironex.xbrl;

import static com.prironex.xbrl.Vouchers.SM2_KEY;
import static com.prironex.xbrl.Vouchers.cms;
import static com.prironex.xbrl.Vouchers.utf8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prironex.xbrl.util.EInvoiceVerifier;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;

class EInvoiceVerifierTest {

    @Test
    void mainChecksBothSignaturesOfItsSample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 so the Chinese result lines compare equal. Autoflush pushes
        // each println into the buffer.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            EInvoiceVerifier.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps later tests printing normally even when main
            // throws.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // Expects both signature results and the overall verdict to be printed as failures. The
        // captured text is passed as the assertion message.
        assertTrue(text.contains("开票方签名验证结果: 失败"), text);
        assertTrue(text.contains("监管方签名验证结果: 失败"), text);
        assertTrue(text.contains("电子发票签名验证失败"), text);
    }

    @Test
    void signatureValueIsCheckedAsDetachedCms() throws Exception {
        // getDeclaredMethod reaches the private method. invoke with a null target works because
        // the method is static.
        Method verify = EInvoiceVerifier.class.getDeclaredMethod("verifySignature", byte[].class, byte[].class, PublicKey.class, String.class);
        verify.setAccessible(true);
        byte[] signed = utf8("<Header><EInvoiceTag>CZ-EI-43</EInvoiceTag></Header>");

        // The same CMS must pass for the bytes it was made over and fail for other bytes, which
        // shows the checked content is passed in beside the signature.
        assertEquals(true, verify.invoke(null, signed, cms(signed), SM2_KEY.getPublic(), "SM3withSM2Encryption"));
        assertEquals(false, verify.invoke(null, utf8("<Header/>"), cms(signed), SM2_KEY.getPublic(), "SM3withSM2Encryption"));
    }
}
