package com.prironex.xbrl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prironex.xbrl.util.EInvoiceVerifier;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EInvoiceVerifierTest {

    @Test
    void mainChecksBothSignaturesOfItsSample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            EInvoiceVerifier.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("开票方签名验证结果: 失败"), text);
        assertTrue(text.contains("监管方签名验证结果: 失败"), text);
        assertTrue(text.contains("电子发票签名验证失败"), text);
    }
}
