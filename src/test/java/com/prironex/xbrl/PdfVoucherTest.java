/*
 * Makes PDFs with iText that embed a voucher and sign it with a GPM structure, a detached CMS or a
 * plain RSA PKCS#7 signature. It checks what XbrlUtils and PdfVerifyUtils report for payment
 * slips, for bills read as type efi under several EInvoiceTag values, and for a treasury voucher
 * stored in the catalog. The read helper fails a test at once unless parsing succeeded, so each
 * test's own asserts concern content and verification. Root trust is set per test with trustRoot
 * and reset after each.
 */
package com.prironex.xbrl;

import static com.prironex.xbrl.Vouchers.appendRevision;
import static com.prironex.xbrl.Vouchers.assertReleasesFiles;
import static com.prironex.xbrl.Vouchers.change;
import static com.prironex.xbrl.Vouchers.cms;
import static com.prironex.xbrl.Vouchers.embed;
import static com.prironex.xbrl.Vouchers.gpm;
import static com.prironex.xbrl.Vouchers.pdf;
import static com.prironex.xbrl.Vouchers.signPdf;
import static com.prironex.xbrl.Vouchers.signPdfRsa;
import static com.prironex.xbrl.Vouchers.trustRoot;
import static com.prironex.xbrl.Vouchers.utf8;
import static com.prironex.xbrl.Vouchers.write;
import static com.prironex.xbrl.Vouchers.xbrl;
import static com.prironex.xbrl.Vouchers.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfString;
import com.prironex.xbrl.entity.GPMEncryptedDigest;
import com.prironex.xbrl.entity.GPMSignedData;
import com.prironex.xbrl.util.PdfVerifyUtils;
import com.prironex.xbrl.util.RootCertTools;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PdfVoucherTest {

    /**
     * An XBRL slip with PayerName and Amount facts, embedded as voucher.xbrl in most tests.
     */
    private static final String SLIP = xbrl("ntrev_gpm_issuer.xsd", "PayerName", "Payer", "Amount", "30.00");

    @AfterEach
    void untrustRoot() throws Exception {
        trustRoot(false);
    }

    private static String bill(String tag) {
        // A minimal bill in which only the EInvoiceTag varies, so one document serves for every
        // tag tried below. TotalAmount is fixed at 6.00.
        return "<EInvoice><Header><EInvoiceTag>" + tag + "</EInvoiceTag></Header>"
                + "<EInvoiceData><Main><TotalAmount>6.00</TotalAmount></Main></EInvoiceData></EInvoice>";
    }

    private static JSONObject read(Path pdf, String type) {
        // Suc true means the voucher was found and parsed; verification is reported separately in
        // Verified.
        JSONObject result = XbrlUtils.getXbrlJsonWithPath(pdf.toString(), type);
        assertEquals(true, result.get("Suc"));
        return result;
    }

    @Test
    void paymentSlipWithGpmSignatureIsVerified() throws Exception {
        // signPdf passes the PDF's signed byte ranges to Vouchers.gpm, and the GPM bytes become
        // the signature contents.
        Path pdf = signPdf(pdf(embed("voucher.xbrl", utf8(SLIP))), Vouchers::gpm);
        trustRoot(true);

        JSONObject result = read(pdf, "ntrev_gpm_issuer");
        assertEquals("30.00", result.getJSONObject("XbrlJson").getString("Amount"));
        assertEquals(true, result.get("Verified"));
        assertEquals(true, result.get("RootVerified"));
        assertEquals("Test Signer", result.getJSONObject("SignatureInfo").getString("SubjectDN"));
        // IssuerDN comes out as Test CA here, the O of the root's "CN=Test Root,O=Test CA", while
        // the OFD tests expect its CN.
        assertEquals("Test CA", result.getJSONObject("SignatureInfo").getString("IssuerDN"));
        // A slip read with the receiver type must return the same embedded XBRL text.
        assertEquals(SLIP, XbrlUtils.getXbrlWithPath(pdf.toString(), "ntrev_gpm_receiver"));
    }

    @Test
    void paymentSlipChangedAfterSigningIsNotVerified() throws Exception {
        Path pdf = signPdf(pdf(embed("voucher.xbrl", utf8(SLIP))), Vouchers::gpm);

        // change swaps voucher-title for changed-title, both 13 characters long, so the file's
        // offsets stay valid and the PDF still opens. Only bytes covered by the signature differ.
        assertEquals(false, read(change(pdf, Vouchers.TITLE, "changed-title"), "ntrev_gpm_receiver").get("Verified"));
    }

    @Test
    void revisionAppendedAfterSigningIsNotVerified() throws Exception {
        byte[] slip = pdf(embed("voucher.xbrl", utf8(SLIP)));

        // Each of the three checks must notice a revision appended after its signature, since the
        // appended title change lies outside the signed byte ranges.
        assertEquals(false, PdfVerifyUtils.verifyGPMSignInfo(appendRevision(signPdf(slip, Vouchers::gpm)).toString()).get("Verified"));
        assertEquals(false, PdfVerifyUtils.pdfVerifySignInfo(appendRevision(signPdfRsa(slip)).toString()).get("Verified"));
        assertEquals(false, PdfVerifyUtils.pdfVerifyCPTSignInfo(appendRevision(signPdf(slip, Vouchers::cms)).toString()).get("Verified"));
    }

    @Test
    void everySignatureOfThePdfMustHold() throws Exception {
        byte[] slip = pdf(embed("voucher.xbrl", utf8(SLIP)));
        // The first signature is a CMS made over a one-byte array instead of the PDF's byte
        // ranges. A valid CMS signature is appended on top of it.
        Path badThenGood = signPdf(Files.readAllBytes(signPdf(slip, data -> cms(new byte[1]))), Vouchers::cms);
        Path goodTwice = signPdf(Files.readAllBytes(signPdf(slip, Vouchers::cms)), Vouchers::cms);
        trustRoot(true);

        // A later valid signature must not hide an earlier bad one, so both flags stay false.
        assertEquals(false, PdfVerifyUtils.pdfVerifyCPTSignInfo(badThenGood.toString()).get("Verified"));
        assertEquals(false, PdfVerifyUtils.pdfVerifyCPTSignInfo(badThenGood.toString()).get("RootVerified"));
        // With two valid signatures and the root trusted, the chain check passes.
        assertEquals(true, PdfVerifyUtils.pdfVerifyCPTSignInfo(goodTwice.toString()).get("RootVerified"));
    }

    @Test
    void checksReleaseTheirFiles() throws Exception {
        byte[] slip = pdf(embed("voucher.xbrl", utf8(SLIP)));
        Path gpmSigned = signPdf(slip, Vouchers::gpm);
        Path cmsSigned = signPdf(slip, Vouchers::cms);
        // Target folder for copyJarResourcesFileToTemp, made under Vouchers.DIR.
        File copy = Files.createTempDirectory(Vouchers.DIR, "jar").toFile();

        // Each call runs twice, and the second run must not raise the number of open file
        // descriptors.
        assertReleasesFiles(() -> PdfVerifyUtils.verifyGPMSignInfo(gpmSigned.toString()));
        assertReleasesFiles(() -> PdfVerifyUtils.pdfVerifySignInfo(cmsSigned.toString()));
        assertReleasesFiles(() -> PdfVerifyUtils.pdfVerifyCPTSignInfo(cmsSigned.toString()));
        // The zip's URI is passed as the jar. Its one-byte certs/root.cer must be copied out under
        // the same relative path, as the length check below shows.
        assertReleasesFiles(() -> RootCertTools.copyJarResourcesFileToTemp(zip("certs/root.cer", new byte[]{1}).toUri(), copy.toString(), "certs"));
        assertEquals(1, new File(copy, "certs/root.cer").length());
    }

    @Test
    void gpmStructuresAreReadBackAfterEncoding() throws Exception {
        // gpm returns SEQUENCE { INTEGER, [0] GPMSignedData }, so element 1 is the tagged signed
        // data.
        ASN1TaggedObject tagged = (ASN1TaggedObject) ASN1Sequence.getInstance(gpm(utf8(SLIP))).getObjectAt(1);
        GPMSignedData signedData = GPMSignedData.getInstance(tagged.getObject());
        signedData.setExtendData(new DERSet(new DERUTF8String("extend")));
        signedData.setContentInfo(new DERSet(new DERUTF8String("content")));

        // After the optional extend data and content info are set, encoding and reading back must
        // keep both.
        GPMSignedData read = GPMSignedData.getInstance(signedData.getEncoded());
        assertEquals(signedData.getExtendData(), read.getExtendData());
        assertEquals(signedData.getContentInfo(), read.getContentInfo());
        // GPMEncryptedDigest built from a [1]-tagged octet string must read back from its own
        // ASN.1 form unchanged.
        GPMEncryptedDigest digest = GPMEncryptedDigest.getInstance(new DERTaggedObject(1, new DEROctetString(new byte[]{7})));
        assertEquals(digest.toASN1Primitive(), GPMEncryptedDigest.getInstance(digest.toASN1Primitive()).toASN1Primitive());
    }

    @Test
    void paymentSlipWithPkcs7SignatureFallsBack() throws Exception {
        // A slip with an ordinary RSA PKCS#7 signature is still expected to verify, reporting the
        // RSA certificate's CN.
        JSONObject result = read(signPdfRsa(pdf(embed("voucher.xbrl", utf8(SLIP)))), "ntrev_gpm_issuer");

        assertEquals(true, result.get("Verified"));
        assertEquals("RSA Signer", result.getJSONObject("SignatureInfo").getString("SubjectDN"));
    }

    @Test
    void zhejiangBillIsReadFromItsZip() throws Exception {
        // The bill sits in a zip, and the zip's bytes are embedded in the PDF as hidexml.zip.
        byte[] hidexml = Files.readAllBytes(zip("bill.xml", utf8(bill("CZ-EI-33"))));

        JSONObject result = read(signPdfRsa(pdf(embed("hidexml.zip", hidexml))), "efi");
        // Read as efi, the bill is parsed element by element, so the tag sits under Header.
        assertEquals("CZ-EI-33", result.getJSONObject("XbrlJson").getJSONObject("Header").getString("EInvoiceTag"));
        assertEquals(true, result.get("Verified"));
    }

    @Test
    void henanBillIsVerifiedByItsPdfSignature() throws Exception {
        // CZ-EI-41 is the tag HeNanEFIUtil.isHeNanEFI compares against. The PDF's RSA signature is
        // expected to verify.
        JSONObject result = read(signPdfRsa(pdf(embed("bill.xml", utf8(bill("CZ-EI-41"))))), "efi");

        assertEquals("6.00", result.getJSONObject("XbrlJson").getJSONObject("EInvoiceData").getJSONObject("Main").getString("TotalAmount"));
        assertEquals(true, result.get("Verified"));
    }

    @Test
    void hunanBillIsReadUnverified() throws Exception {
        // With tag CZ-EI-43, the bill is expected unverified with the remark 未验签, although the PDF
        // carries a valid RSA signature.
        JSONObject result = read(signPdfRsa(pdf(embed("bill.xml", utf8(bill("CZ-EI-43"))))), "efi");

        assertEquals("CZ-EI-43", result.getJSONObject("XbrlJson").getJSONObject("Header").getString("EInvoiceTag"));
        assertEquals("未验签", result.getString("Remark"));
        assertEquals(false, result.get("Verified"));
    }

    @Test
    void otherBillIsCheckedForGpmSignature() throws Exception {
        // The same bill with tag CZ-EI-35, once left unsigned and once GPM-signed.
        Path unsigned = write(".pdf", pdf(embed("bill.xml", utf8(bill("CZ-EI-35")))));
        Path signed = signPdf(pdf(embed("bill.xml", utf8(bill("CZ-EI-35")))), Vouchers::gpm);

        JSONObject result = read(unsigned, "efi");
        assertEquals("CZ-EI-35", result.getJSONObject("XbrlJson").getJSONObject("Header").getString("EInvoiceTag"));
        assertEquals("未验签", result.getString("Remark"));
        assertEquals(false, result.get("Verified"));
        // Only the GPM-signed copy verifies.
        assertEquals(true, read(signed, "efi").get("Verified"));
        // The raw text returned is the bill exactly as embedded.
        assertEquals(bill("CZ-EI-35"), XbrlUtils.getXbrlWithPath(unsigned.toString(), "efi"));
    }

    @Test
    void treasuryPaymentKeepsChineseTextAndIsVerified() throws Exception {
        // The voucher is declared as GBK and will be encoded in GBK.
        String voucher = "<?xml version=\"1.0\" encoding=\"GBK\"?><Voucher><PayeeName>国库支付中心</PayeeName></Voucher>";
        // The Base64 of the GBK bytes goes inside a CTP wrapper. The wrapper is UTF-8 encoded and
        // Base64 encoded again, and stored as /AttachmentData of an /Attachment dictionary in the
        // catalog rather than as an embedded file.
        String attachment = "<CTP><Voucher>" + Base64.getEncoder().encodeToString(voucher.getBytes(Charset.forName("GBK"))) + "</Voucher></CTP>";
        PdfDictionary data = new PdfDictionary(Collections.singletonMap(new PdfName("AttachmentData"),
                new PdfString(Base64.getEncoder().encodeToString(utf8(attachment)))));
        Path pdf = signPdf(pdf(doc -> doc.getCatalog().put(new PdfName("Attachment"), data)), Vouchers::cms);

        JSONObject result = read(pdf, "ctp");
        // The Chinese payee name must come back intact, which needs the inner bytes decoded as GBK
        // and the outer ones as UTF-8.
        assertEquals("国库支付中心", result.getJSONObject("XbrlJson").getString("PayeeName"));
        assertEquals(true, result.get("Verified"));
        // The returned text must equal the original string, XML declaration included.
        assertEquals(voucher, XbrlUtils.getXbrlWithPath(pdf.toString(), "ctp"));
    }
}
