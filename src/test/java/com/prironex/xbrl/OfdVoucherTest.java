/*
 * Builds OFD files carrying a voucher.xbrl attachment, signed with an SES v4 seal, an SES v1 seal
 * or a GB/T 35275 signature, or left unsigned. It checks what XbrlUtils and OfdVerifyUtils report
 * for them. Chain trust depends on the root.cer that trustRoot writes to the classpath, and the
 * @AfterEach removes it so each test starts untrusted.
 */
package com.prironex.xbrl;

import static com.prironex.xbrl.Vouchers.gbt35275;
import static com.prironex.xbrl.Vouchers.ofd;
import static com.prironex.xbrl.Vouchers.replaceEntry;
import static com.prironex.xbrl.Vouchers.sesV1;
import static com.prironex.xbrl.Vouchers.sesV4;
import static com.prironex.xbrl.Vouchers.tempEntries;
import static com.prironex.xbrl.Vouchers.trustRoot;
import static com.prironex.xbrl.Vouchers.utf8;
import static com.prironex.xbrl.Vouchers.xbrl;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.prironex.xbrl.util.OfdVerifyUtils;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OfdVoucherTest {

    /**
     * A ticket XBRL with a schemaRef ending in rai_issuer.xsd and two facts, reused by most tests
     * below.
     */
    private static final String TICKET = xbrl("http://example.com/rai_issuer.xsd", "TicketNumber", "E001", "Fare", "55.50");

    @AfterEach
    void untrustRoot() throws Exception {
        // trustRoot(false) uses deleteIfExists, so this is harmless when a test never trusted the
        // root or already untrusted it.
        trustRoot(false);
    }

    @Test
    void fullyDigitalInvoiceOfdIsReadAndVerified() throws Exception {
        Path ofd = ofd(xbrl("inv_spcl_receiver.xsd", "InvoiceNumber", "0002"), sesV4());
        // RootVerified below needs root.cer in place; building the file does not.
        trustRoot(true);

        JSONObject result = XbrlUtils.getXbrlJsonWithPath(ofd.toString(), "inv_spcl_receiver");
        assertEquals(true, result.get("Suc"));
        assertEquals("0002", result.getJSONObject("XbrlJson").getString("InvoiceNumber"));
        assertEquals(true, result.get("Verified"));
        assertEquals(true, result.get("RootVerified"));
        JSONObject info = result.getJSONObject("SignatureInfo");
        // SignatureInfo is expected to hold common names, not full DNs. The signer certificate's
        // subject is "CN=Test Signer,O=Test Org" and its issuer is "CN=Test Root,O=Test CA".
        assertEquals("Test Signer", info.getString("SubjectDN"));
        assertEquals("Test Root", info.getString("IssuerDN"));
        // Both validity dates are expected as strings 10 characters long.
        assertEquals(10, info.getString("NotBefore").length());
        assertEquals(10, info.getString("NotAfter").length());
        assertEquals(xbrl("inv_spcl_receiver.xsd", "InvoiceNumber", "0002"), XbrlUtils.getXbrlWithPath(ofd.toString(), "inv_spcl_receiver"));
    }

    @Test
    void ticketIsReadThroughItsSchema() throws Exception {
        JSONObject result = XbrlUtils.getXbrlJsonWithPath(ofd(TICKET, sesV4()).toString(), "rai_issuer");

        assertEquals(true, result.get("Suc"));
        // The exact JSON holds only the two facts, in document order; neither schemaRef nor
        // context appears.
        assertEquals("{\"TicketNumber\":\"E001\",\"Fare\":\"55.50\"}", result.getJSONObject("XbrlJson").toJSONString());
    }

    @Test
    void ticketWithoutSchemaFallsBackToXmlReader() throws Exception {
        // No schemaRef is written, and the voucher type is bker_issuer.
        JSONObject result = XbrlUtils.getXbrlJsonWithPath(ofd(xbrl(null, "Fare", "1.00"), sesV4()).toString(), "bker_issuer");

        assertEquals(true, result.get("Suc"));
        assertEquals("1.00", result.getJSONObject("XbrlJson").getString("Fare"));
        // context shows up as the empty string, the way InvXbrlReader.toJson renders an empty leaf
        // element.
        assertEquals("", result.getJSONObject("XbrlJson").getString("context"));
    }

    @Test
    void eachSignatureKindIsVerified() throws Exception {
        trustRoot(true);
        // Each of the three container kinds must pass both the signature check and the chain check
        // to the trusted root.
        for (Path ofd : new Path[]{ofd(TICKET, sesV4()), ofd(TICKET, sesV1()), ofd(TICKET, gbt35275())}) {
            Map<String, Object> verify = OfdVerifyUtils.verify(ofd.toString());
            assertEquals(true, verify.get("Verified"), ofd.toString());
            assertEquals(true, verify.get("RootVerified"));
        }
        // Once root.cer is removed mid-test, a freshly built file of the same kind must report
        // RootVerified false.
        trustRoot(false);
        assertEquals(false, OfdVerifyUtils.verify(ofd(TICKET, gbt35275()).toString()).get("RootVerified"));
    }

    @Test
    void attachmentChangedAfterSigningIsNotVerified() throws Exception {
        for (Path signed : new Path[]{ofd(TICKET, sesV4()), ofd(TICKET, sesV1()), ofd(TICKET, gbt35275())}) {
            // replaceEntry swaps the content of entries ending in .xbrl and leaves the signature
            // files as they were.
            Path changed = replaceEntry(signed, ".xbrl", utf8(TICKET.replace("55.50", "99.50")));

            JSONObject result = XbrlUtils.getXbrlJsonWithPath(changed.toString(), "rai_issuer");
            // The changed value is still parsed and returned; only Verified reports the change.
            assertEquals("99.50", result.getJSONObject("XbrlJson").getString("Fare"));
            assertEquals(false, result.get("Verified"));
        }
        Path changedSeal = replaceEntry(ofd(TICKET, sesV4()), ".xbrl", utf8(TICKET.replace("55.50", "99.50")));
        // Even when the seal check fails, its SignatureInfo still names the signer.
        JSONObject failedSeal = (JSONObject) OfdVerifyUtils.verify(changedSeal.toString()).get("SignatureInfo");
        assertEquals("Test Signer", failedSeal.getString("SubjectDN"));
    }

    @Test
    void signAndSealChecksReportBadFiles() throws Exception {
        Path sign = ofd(TICKET, gbt35275());
        Path seal = ofd(TICKET, sesV4());

        assertEquals(true, OfdVerifyUtils.verifySign(sign.toString()).get("Verified"));
        // A passing check is expected to leave no VerifyException key at all.
        assertNull(OfdVerifyUtils.verifySign(sign.toString()).get("VerifyException"));
        assertEquals(true, OfdVerifyUtils.verifySeal(seal.toString()).get("Verified"));
        long unpacked = tempEntries("ofd-tmp-");
        // verifySign on a sealed file is reported as an exception, not as a plain failure.
        assertEquals(true, OfdVerifyUtils.verifySign(seal.toString()).get("VerifyException"));
        // The failing check must leave no extra "ofd-tmp-" entries in the temp folder.
        assertEquals(unpacked, tempEntries("ofd-tmp-"));
        assertEquals(true, OfdVerifyUtils.verifySeal(sign.toString()).get("VerifyException"));
        Path unsigned = ofd(TICKET, null);
        // For an unsigned OFD, verify reports false, while verifySeal flags an exception.
        assertEquals(false, OfdVerifyUtils.verify(unsigned.toString()).get("Verified"));
        assertEquals(true, OfdVerifyUtils.verifySeal(unsigned.toString()).get("VerifyException"));
    }
}
