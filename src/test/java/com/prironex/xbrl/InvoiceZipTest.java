/*
 * Reads invoice zips holding an .xml voucher and a .sign CMS over it through XbrlUtils. The tests
 * check the parsed JSON, the Verified flag, the raw text, refusal of badly named entries, and that
 * no temporary unzip folders are left behind.
 */
package com.prironex.xbrl;

import static com.prironex.xbrl.Vouchers.cms;
import static com.prironex.xbrl.Vouchers.tempEntries;
import static com.prironex.xbrl.Vouchers.utf8;
import static com.prironex.xbrl.Vouchers.xbrl;
import static com.prironex.xbrl.Vouchers.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class InvoiceZipTest {

    /**
     * Base name shared by the .xml and .sign entries of the well-formed zips.
     */
    private static final String NAME = "inv_ord_issuer_24000000000000000001_20260101";
    private static final String XBRL = xbrl("inv_ord_issuer.xsd", "InvoiceNumber", "0001", "TotalAmount", "100.00");

    @Test
    void signedZipIsReadAndVerified() throws Exception {
        // Here the .sign entry holds the CMS Base64-encoded.
        Path zip = zip(NAME + ".xml", utf8(XBRL), NAME + ".sign", Base64.getEncoder().encode(cms(utf8(XBRL))));
        // Counts "invoice-tmp-" entries in the temp folder before reading; the equal count
        // afterwards shows both calls left nothing behind.
        long unzipped = tempEntries("invoice-tmp-");

        JSONObject result = XbrlUtils.getXbrlJsonWithPath(zip.toString(), "inv_ord_issuer");
        assertEquals(true, result.get("Suc"));
        assertEquals("100.00", result.getJSONObject("XbrlJson").getString("TotalAmount"));
        assertEquals(true, result.get("Verified"));
        // getXbrlWithPath must return the XML text exactly as stored in the zip.
        assertEquals(XBRL, XbrlUtils.getXbrlWithPath(zip.toString(), "inv_ord_issuer"));
        assertEquals(unzipped, tempEntries("invoice-tmp-"));
    }

    @Test
    void xmlChangedAfterSigningIsNotVerified() throws Exception {
        // The .xml says 900.00 but the CMS was made over the 100.00 text. Parsing still succeeds,
        // and only Verified turns false.
        Path zip = zip(NAME + ".xml", utf8(XBRL.replace("100.00", "900.00")), NAME + ".sign", cms(utf8(XBRL)));

        JSONObject result = XbrlUtils.getXbrlJsonWithPath(zip.toString(), "inv_ord_issuer");
        assertEquals(true, result.get("Suc"));
        assertEquals(false, result.get("Verified"));
    }

    @Test
    void zipWithoutInvoiceNamesIsRefused() throws Exception {
        // The contents and signature match the good case; only the entry names differ, and Suc
        // must be false.
        Path zip = zip("a_b_c_d.xml", utf8(XBRL), "a_b_c_d.sign", cms(utf8(XBRL)));

        assertEquals(false, XbrlUtils.getXbrlJsonWithPath(zip.toString(), "inv_ord_issuer").get("Suc"));
    }
}
