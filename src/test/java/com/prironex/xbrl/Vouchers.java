/*
 * Test fixtures built in code rather than read from disk. The static block makes one SM2 root key
 * with a self-signed root certificate, an SM2 signer certificate issued by that root, and a
 * self-signed RSA certificate. The zip, OFD, PDF and CMS helpers sign with these keys and write
 * every file under the temporary folder DIR. PDFs go through pdf and embed, then signPdf or
 * signPdfRsa, with gpm or cms as sign functions. trustRoot puts ROOT's certificate on the
 * classpath as certs/root.cer, and assertReleasesFiles and tempEntries let tests check that the
 * code under test frees files and temp folders.
 */
package com.prironex.xbrl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.StampingProperties;
import com.itextpdf.kernel.pdf.filespec.PdfFileSpec;
import com.itextpdf.signatures.BouncyCastleDigest;
import com.itextpdf.signatures.IExternalSignatureContainer;
import com.itextpdf.signatures.PdfSigner;
import com.itextpdf.signatures.PrivateKeySignature;
import com.prironex.xbrl.entity.GPMServerInfo;
import com.prironex.xbrl.entity.GPMSignedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Arrays;
import org.ofdrw.gm.ses.v1.SES_ESPictrueInfo;
import org.ofdrw.gm.ses.v1.SES_Header;
import org.ofdrw.gm.ses.v1.SES_SignInfo;
import org.ofdrw.gm.ses.v4.CertInfoList;
import org.ofdrw.gm.ses.v4.SES_CertList;
import org.ofdrw.gm.ses.v4.SES_ESPropertyInfo;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.VirtualPage;
import org.ofdrw.layout.edit.Attachment;
import org.ofdrw.reader.OFDReader;
import org.ofdrw.sign.ExtendSignatureContainer;
import org.ofdrw.sign.OFDSigner;
import org.ofdrw.sign.SignMode;
import org.ofdrw.sign.signContainer.GBT35275DSContainer;
import org.ofdrw.sign.signContainer.SESV1Container;
import org.ofdrw.sign.signContainer.SESV4Container;

/**
 * Builds the tests' vouchers in code: SM2 and RSA keys and certificates, XBRL, zips with a CMS
 * .sign, OFDs signed with ofdrw, PDFs made and signed with iText.
 */
final class Vouchers {

    /**
     * One BouncyCastle provider instance, passed explicitly to every JCA call in this class that
     * needs SM2 or SM3.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * change relies on this text: replacing it with "changed-title", of the same length, keeps the
     * PDF's offsets valid.
     */
    static final String TITLE = "voucher-title";
    /**
     * Every file made by the helpers lives under this one folder, created once per test JVM.
     */
    static final Path DIR;
    static final KeyPair ROOT_KEY;
    static final X509Certificate ROOT;
    static final KeyPair SM2_KEY;
    static final X509Certificate SM2_CERT;
    static final KeyPair RSA_KEY;
    static final X509Certificate RSA_CERT;

    static {
        try {
            DIR = Files.createTempDirectory("vouchers-");
            ROOT_KEY = sm2KeyPair();
            // Self-signed: subject and issuer are the same name, and the root's own private key
            // signs it.
            ROOT = cert("CN=Test Root,O=Test CA", ROOT_KEY.getPublic(), "CN=Test Root,O=Test CA", ROOT_KEY.getPrivate(), "SM3withSM2");
            SM2_KEY = sm2KeyPair();
            // Issued by ROOT, so the chain is SM2_CERT → ROOT. The chain checks pass only while
            // trustRoot has put ROOT on the classpath.
            SM2_CERT = cert("CN=Test Signer,O=Test Org", SM2_KEY.getPublic(), "CN=Test Root,O=Test CA", ROOT_KEY.getPrivate(), "SM3withSM2");
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            RSA_KEY = rsa.generateKeyPair();
            // Self-signed with its own RSA key, so it never chains to ROOT.
            RSA_CERT = cert("CN=RSA Signer", RSA_KEY.getPublic(), "CN=RSA Signer", RSA_KEY.getPrivate(), "SHA256withRSA");
        } catch (Exception e) {
            // Any failure here stops the class from loading, so every test that touches Vouchers
            // fails rather than running with half-built keys.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        // The named curve sm2p256v1 is resolved by the BC provider given to getInstance.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey, String alg) throws Exception {
        // The serial number is the current time in milliseconds.
        long now = System.currentTimeMillis();
        // Valid from one day before now to 365 days after. 86400000 ms is one day, and the L
        // suffix keeps 365 * 86400000 = 31,536,000,000 in long arithmetic, past the int limit of
        // 2,147,483,647.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name(subject), key);
        // The certificate is signed with issuerKey using alg, then converted to a JCA
        // X509Certificate through BC.
        return new JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(builder.build(new JcaContentSignerBuilder(alg).setProvider(BC).build(issuerKey)));
    }

    /** An XBRL instance with the given facts (name, value, ...); schemaRef null leaves it out. */
    static String xbrl(String schemaRef, String... facts) {
        // Each fact becomes a v: element pointing to context c. For example, xbrl(null, "Fare",
        // "1.00") gives <xbrli:context id="c"/><v:Fare contextRef="c">1.00</v:Fare> inside the
        // root element.
        StringBuilder xbrl = new StringBuilder("<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\""
                + " xmlns:link=\"http://www.xbrl.org/2003/linkbase\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:v=\"urn:v\">");
        if (schemaRef != null) {
            xbrl.append("<link:schemaRef xlink:type=\"simple\" xlink:href=\"").append(schemaRef).append("\"/>");
        }
        xbrl.append("<xbrli:context id=\"c\"/>");
        // facts must come in name, value pairs; an odd count throws on facts[i + 1]. Values are
        // appended without escaping.
        for (int i = 0; i < facts.length; i += 2) {
            xbrl.append("<v:").append(facts[i]).append(" contextRef=\"c\">").append(facts[i + 1]).append("</v:").append(facts[i]).append('>');
        }
        return xbrl.append("</xbrli:xbrl>").toString();
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static Path write(String suffix, byte[] content) throws Exception {
        // Each call makes a new file with prefix v and the given suffix under DIR, and returns its
        // path.
        return Files.write(Files.createTempFile(DIR, "v", suffix), content);
    }

    /** A zip of name, content pairs. */
    static Path zip(Object... entries) throws Exception {
        // Arguments alternate between a String name and a byte[] content; anything else fails with
        // a ClassCastException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip stream is closed before toByteArray, which writes the central directory; without
        // that the bytes would not form a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
        return write(".zip", bytes.toByteArray());
    }

    /** A copy of the zip (or OFD) whose entries ending in suffix hold content instead. */
    static Path replaceEntry(Path zip, String suffix, byte[] content) throws Exception {
        // Entries are copied in their original order; only the content of names ending in suffix
        // is replaced.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(zip.toFile()); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith(suffix) ? content : IOUtils.toByteArray(in.getInputStream(entry)));
            }
        }
        // The copy is always written with an .ofd suffix, whatever kind of zip went in.
        return write(".ofd", bytes.toByteArray());
    }

    /** A detached CMS SignedData over data, SM3withSM2, holding the signer's certificate. */
    static byte[] cms(byte[] data) throws Exception {
        // false in generate leaves the content out of the SignedData (detached), so a verifier
        // must be given data separately.
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(SM2_KEY.getPrivate()), SM2_CERT));
        // The signer certificate is stored inside the CMS, so a verifier can find it without other
        // input.
        generator.addCertificates(new JcaCertStore(Collections.singletonList(SM2_CERT)));
        return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
    }

    /** An OFD whose attachment voucher.xbrl holds xbrl, signed with the container where there is one. */
    static Path ofd(String xbrl, ExtendSignatureContainer container) throws Exception {
        // The attachment gets its own temp folder so its file name is exactly voucher.xbrl.
        Path attachment = Files.createTempDirectory(DIR, "att").resolve("voucher.xbrl");
        Files.write(attachment, utf8(xbrl));
        Path plain = Files.createTempFile(DIR, "plain", ".ofd");
        // Closing the OFDDoc writes plain to disk, which must happen before the signer reads it.
        try (OFDDoc doc = new OFDDoc(plain)) {
            doc.addVPage(new VirtualPage(210d, 297d));
            doc.addAttachment(new Attachment("voucher", attachment));
        }
        // A null container yields the unsigned OFD used by the unsigned-file tests.
        if (container == null) {
            return plain;
        }
        Path signed = Files.createTempFile(DIR, "signed", ".ofd");
        try (OFDSigner signer = new OFDSigner(new OFDReader(plain), signed)) {
            // WholeProtected mode covers the whole package, so replacing voucher.xbrl afterwards
            // breaks verification, as OfdVoucherTest expects.
            signer.setSignMode(SignMode.WholeProtected);
            signer.setSignContainer(container);
            // The signature is made inside the try, and closing the signer finishes writing
            // signed.
            signer.exeSign();
        }
        return signed;
    }

    static ExtendSignatureContainer sesV4() throws Exception {
        // The same timestamp fills all three time fields of the seal's properties.
        ASN1GeneralizedTime time = new ASN1GeneralizedTime(new Date());
        // The seal's property lists SM2_CERT in a v4 certificate list.
        SES_ESPropertyInfo property = new SES_ESPropertyInfo(new ASN1Integer(1), new DERUTF8String("seal"),
                SES_ESPropertyInfo.CertListType, new SES_CertList(new CertInfoList(new ASN1OctetString[]{new DEROctetString(SM2_CERT.getEncoded())})),
                time, time, time);
        org.ofdrw.gm.ses.v4.SES_SealInfo info = new org.ofdrw.gm.ses.v4.SES_SealInfo(
                new SES_Header(SES_Header.V4, new DERIA5String("test")), new DERIA5String("1"), property, picture(), null);
        // The seal carries ROOT's encoded certificate in its signature part, and the container
        // signs with SM2_KEY and SM2_CERT.
        org.ofdrw.gm.ses.v4.SESeal seal = new org.ofdrw.gm.ses.v4.SESeal(info, new DEROctetString(ROOT.getEncoded()),
                GMObjectIdentifiers.sm2sign_with_sm3, new DERBitString(new byte[64]));
        return new SESV4Container(SM2_KEY.getPrivate(), seal, SM2_CERT);
    }

    static ExtendSignatureContainer sesV1() throws Exception {
        // Version 1 seals use UTCTime, and the certificate list is a plain SEQUENCE of octet
        // strings.
        DERUTCTime time = new DERUTCTime(new Date());
        org.ofdrw.gm.ses.v1.SES_ESPropertyInfo property = new org.ofdrw.gm.ses.v1.SES_ESPropertyInfo(new ASN1Integer(1),
                new DERUTF8String("seal"), new DERSequence(new DEROctetString(SM2_CERT.getEncoded())), time, time, time);
        org.ofdrw.gm.ses.v1.SES_SealInfo info = new org.ofdrw.gm.ses.v1.SES_SealInfo(
                new SES_Header(new ASN1Integer(1), new DERIA5String("test")), new DERIA5String("1"), property, picture(), null);
        org.ofdrw.gm.ses.v1.SESeal seal = new org.ofdrw.gm.ses.v1.SESeal(info, new SES_SignInfo(
                new DEROctetString(ROOT.getEncoded()), GMObjectIdentifiers.sm2sign_with_sm3, new DERBitString(new byte[64])));
        return new SESV1Container(SM2_KEY.getPrivate(), seal, SM2_CERT);
    }

    static ExtendSignatureContainer gbt35275() {
        // A GB/T 35275 signature container without a seal, made from SM2_CERT and SM2_KEY.
        return new GBT35275DSContainer(SM2_CERT, SM2_KEY.getPrivate());
    }

    private static SES_ESPictrueInfo picture() {
        // The picture is typed PNG with a one-byte body and a size of 10 by 10.
        return new SES_ESPictrueInfo(new DERIA5String("PNG"), new DEROctetString(new byte[1]), new ASN1Integer(10), new ASN1Integer(10));
    }

    /** A one-page PDF titled TITLE, filled by fill. */
    static byte[] pdf(Consumer<PdfDocument> fill) {
        // The title is set before fill runs, so every PDF made here carries TITLE in its document
        // info.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PdfDocument doc = new PdfDocument(new PdfWriter(bytes));
        doc.getDocumentInfo().setTitle(TITLE);
        doc.addNewPage();
        fill.accept(doc);
        // Closing the document finishes writing into bytes; toByteArray before close would return
        // an incomplete PDF.
        doc.close();
        return bytes.toByteArray();
    }

    static Consumer<PdfDocument> embed(String name, byte[] content) {
        // addFileAttachment files the attachment under name in the catalog's EmbeddedFiles name
        // tree, which is where HeNanEFIUtil.getPdfEmbeddedFile looks for a suffix match.
        return doc -> doc.addFileAttachment(name, PdfFileSpec.createEmbeddedFileSpec(doc, content, null, name, null, null, null));
    }

    interface SignFunction {
        /**
         * May throw any exception, unlike iText's container callback.
         */
        byte[] sign(byte[] data) throws Exception;
    }

    /** The PDF signed with what sign makes of its byte ranges. */
    static Path signPdf(byte[] pdf, SignFunction sign) throws Exception {
        // Adapts a SignFunction to iText's container by reading the signed byte ranges into one
        // array.
        return signPdf(pdf, new IExternalSignatureContainer() {
            public byte[] sign(InputStream data) {
                try {
                    return sign.sign(IOUtils.toByteArray(data));
                } catch (Exception e) {
                    // The iText callback cannot throw an arbitrary checked exception, so failures
                    // are wrapped in IllegalStateException and surface from signPdf.
                    throw new IllegalStateException(e);
                }
            }

            public void modifySigningDictionary(PdfDictionary signDic) {
                // The signature dictionary declares Adobe.PPKLite with adbe.pkcs7.detached, even
                // when the contents are a GPM structure rather than PKCS#7.
                signDic.put(PdfName.Filter, PdfName.Adobe_PPKLite);
                signDic.put(PdfName.SubFilter, PdfName.Adbe_pkcs7_detached);
            }
        });
    }

    private static Path signPdf(byte[] pdf, IExternalSignatureContainer container) throws Exception {
        Path out = Files.createTempFile(DIR, "signed", ".pdf");
        try (OutputStream os = Files.newOutputStream(out)) {
            // Append mode keeps earlier revisions and signatures byte for byte, which is what lets
            // a signed PDF be signed again. 8192 bytes are reserved for the signature contents.
            new PdfSigner(new PdfReader(new ByteArrayInputStream(pdf)), os, new StampingProperties().useAppendMode()).signExternalContainer(container, 8192);
        }
        return out;
    }

    /** The PDF with an ordinary PKCS#7 signature, SHA-256 with RSA. */
    static Path signPdfRsa(byte[] pdf) throws Exception {
        Path out = Files.createTempFile(DIR, "signed", ".pdf");
        try (OutputStream os = Files.newOutputStream(out)) {
            // This path does not use append mode. The RSA key is used with SHA-256, the chain is
            // RSA_CERT alone, and an estimated size of 0 leaves the contents size to iText.
            new PdfSigner(new PdfReader(new ByteArrayInputStream(pdf)), os, new StampingProperties()).signDetached(new BouncyCastleDigest(),
                    new PrivateKeySignature(RSA_KEY.getPrivate(), "SHA256", null), new java.security.cert.Certificate[]{RSA_CERT},
                    null, null, null, 0, PdfSigner.CryptoStandard.CMS);
        }
        return out;
    }

    /** SEQUENCE { INTEGER, [0] GPMSignedData } whose digest is SM3withSM2 over SM3(data) ‖ SM3(server info). */
    static byte[] gpm(byte[] data) throws Exception {
        // Server info is version 1, a [0] octet string holding "server", and the current UTC time.
        GPMServerInfo server = new GPMServerInfo(new DERSequence(new ASN1Encodable[]{
                new ASN1Integer(1), new DERTaggedObject(0, new DEROctetString(utf8("server"))), new DERUTCTime(new Date())}));
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(SM2_KEY.getPrivate());
        // Signs the two SM3 digests joined into 64 bytes, 32 for the data and 32 for the encoded
        // server info.
        signature.update(Arrays.concatenate(new SM3.Digest().digest(data), new SM3.Digest().digest(server.getEncoded())));
        // Holds the signer certificate, SM3 as the digest algorithm, SM2 with SM3 as the signature
        // algorithm, the server info, and BC's DER-encoded signature parsed as a SEQUENCE.
        GPMSignedData signedData = new GPMSignedData(new ASN1Integer(1), new DERSet(Certificate.getInstance(SM2_CERT.getEncoded())),
                (ASN1Sequence) new AlgorithmIdentifier(GMObjectIdentifiers.sm3).toASN1Primitive(),
                (ASN1Sequence) new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3).toASN1Primitive(),
                server, null, ASN1Sequence.getInstance(signature.sign()));
        // The outer SEQUENCE puts the signed data at index 1 under tag [0], which is how
        // PdfVoucherTest unpacks it.
        return new DERSequence(new ASN1Encodable[]{new ASN1Integer(1), new DERTaggedObject(0, signedData)}).getEncoded();
    }

    /** A copy of the signed PDF with a revision appended after its signatures, which changes the title. */
    static Path appendRevision(Path pdf) throws Exception {
        Path out = Files.createTempFile(DIR, "appended", ".pdf");
        // Append mode adds a new revision after the signatures rather than rewriting the file, so
        // the earlier signed byte ranges stay intact but no longer reach the end of the file.
        PdfDocument doc = new PdfDocument(new PdfReader(pdf.toString()), new PdfWriter(out.toString()), new StampingProperties().useAppendMode());
        doc.getDocumentInfo().setTitle("appended-title");
        doc.close();
        return out;
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs job twice, and checks that the second run leaves no more files open than it found. */
    static void assertReleasesFiles(Job job) throws Exception {
        // The first run loads classes and opens anything kept for the life of the JVM, so only
        // what the second run leaves open is compared.
        job.run();
        long open;
        // On Linux, /proc/self/fd has one entry per open descriptor of this process. The listing's
        // own descriptor is counted in both counts.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            open = fds.count();
        }
        job.run();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertTrue(fds.count() <= open);
        }
    }

    /** How many entries of the temporary folder have names starting with prefix. */
    static long tempEntries(String prefix) throws Exception {
        try (Stream<Path> entries = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
            // Counts names directly in java.io.tmpdir, not inside DIR, since that is where the
            // code under test creates its temporary folders.
            return entries.filter(entry -> entry.getFileName().toString().startsWith(prefix)).count();
        }
    }

    /** A copy of the file with from replaced by to, bytewise. */
    static Path change(Path file, String from, String to) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary PDF survives the round
        // trip and replace works byte for byte.
        String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        return write(".pdf", bytes.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Puts the test root into certs/ on the classpath, or takes it out. */
    static void trustRoot(boolean trusted) throws Exception {
        // Resolves the root of the test classpath and creates certs under it whether or not the
        // root is being trusted.
        Path certs = Paths.get(Vouchers.class.getResource("/").toURI()).resolve("certs");
        Files.createDirectories(certs);
        if (trusted) {
            // Writes ROOT's DER encoding as certs/root.cer, overwriting any earlier copy.
            Files.write(certs.resolve("root.cer"), ROOT.getEncoded());
        } else {
            // deleteIfExists makes repeated untrusting harmless.
            Files.deleteIfExists(certs.resolve("root.cer"));
        }
    }
}
