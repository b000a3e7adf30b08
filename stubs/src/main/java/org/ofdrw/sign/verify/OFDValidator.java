/*
 * Stand-in for ofdrw-sign's org.ofdrw.sign.verify.OFDValidator: the served 1.20.2 has no
 * getCertificate(), which OfdVerifyUtils calls. It checks each signature of the default document
 * (file integrity, then the validate container) and reads the signer's certificate out of the
 * signed value with ofdrw-gm. A deployment uses an ofdrw-sign build that has getCertificate().
 */
package org.ofdrw.sign.verify;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.dom4j.DocumentException;
import org.ofdrw.core.basicType.ST_Loc;
import org.ofdrw.core.signatures.SigType;
import org.ofdrw.core.signatures.Signatures;
import org.ofdrw.core.signatures.range.Reference;
import org.ofdrw.core.signatures.range.References;
import org.ofdrw.core.signatures.sig.Signature;
import org.ofdrw.gm.cert.CertTools;
import org.ofdrw.gm.ses.parse.SESVersion;
import org.ofdrw.gm.ses.parse.SESVersionHolder;
import org.ofdrw.gm.ses.parse.VersionParser;
import org.ofdrw.gm.ses.v4.SES_Signature;
import org.ofdrw.gm.sm2strut.ContentInfo;
import org.ofdrw.gm.sm2strut.SignedData;
import org.ofdrw.gm.sm2strut.SignerInfo;
import org.ofdrw.reader.BadOFDException;
import org.ofdrw.reader.OFDReader;
import org.ofdrw.reader.ResourceLocator;
import org.ofdrw.sign.verify.exceptions.DocNotSignException;
import org.ofdrw.sign.verify.exceptions.FileIntegrityException;

public class OFDValidator {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final OFDReader reader;
    private final ResourceLocator rl;
    private SignedDataValidateContainer validator;

    public OFDValidator(OFDReader reader) {
        this.reader = reader;
        this.rl = reader.getResourceLocator();
    }

    public OFDValidator setValidator(SignedDataValidateContainer validator) {
        this.validator = validator;
        return this;
    }

    /**
     * Checks every signature: each Reference's CheckValue against its file's digest, then the
     * signed value through the validate container.
     */
    public void exeValidate() throws IOException, GeneralSecurityException {
        rl.save();
        try {
            for (org.ofdrw.core.signatures.Signature sigRecord : signatureRecords()) {
                ST_Loc signFileLoc = sigRecord.getBaseLoc();
                Signature sig = rl.get(signFileLoc, Signature::new);
                References references = sig.getSignedInfo().getReferences();
                MessageDigest md = MessageDigest.getInstance(references.getCheckMethod(), PROVIDER);
                for (Reference ref : references.getReferences()) {
                    byte[] actual = md.digest(Files.readAllBytes(rl.getFile(ref.getFileRef())));
                    if (!Arrays.equals(ref.getCheckValue(), actual)) {
                        throw new FileIntegrityException(ref.getFileRef(), ref.getCheckValue(), actual);
                    }
                }
                SigType type = sigRecord.getType() == null ? SigType.Seal : sigRecord.getType();
                validator.validate(type, sig.getSignedInfo().getSignatureMethod(),
                        Files.readAllBytes(rl.getFile(signFileLoc)), signedValue(signFileLoc, sig));
            }
        } catch (DocumentException e) {
            throw new BadOFDException("OFD文件内部结构错误，无法解析。", e);
        } finally {
            rl.restore();
        }
    }

    /**
     * The certificate of the first signature's signer, read whether or not exeValidate passed.
     */
    public Certificate getCertificate() throws IOException, GeneralSecurityException {
        rl.save();
        try {
            org.ofdrw.core.signatures.Signature sigRecord = signatureRecords().get(0);
            ST_Loc signFileLoc = sigRecord.getBaseLoc();
            byte[] signedValue = signedValue(signFileLoc, rl.get(signFileLoc, Signature::new));
            if (sigRecord.getType() == SigType.Sign) {
                SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(signedValue).getContent());
                SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
                return CertTools.obj(signedData.getSignCert(signerInfo.getIssuerAngSerialNumber()));
            }
            SESVersionHolder holder = VersionParser.parseSES_SignatureVersion(signedValue);
            ASN1OctetString cert = holder.getVersion() == SESVersion.v4
                    ? SES_Signature.getInstance(holder.getObjSeq()).getCert()
                    : org.ofdrw.gm.ses.v1.SES_Signature.getInstance(holder.getObjSeq()).getToSign().getCert();
            return CertificateFactory.getInstance("X.509", PROVIDER)
                    .generateCertificate(new ByteArrayInputStream(cert.getOctets()));
        } catch (DocumentException e) {
            throw new BadOFDException("OFD文件内部结构错误，无法解析。", e);
        } finally {
            rl.restore();
        }
    }

    /**
     * The signature records of the default document; leaves the locator in their directory.
     */
    private List<org.ofdrw.core.signatures.Signature> signatureRecords()
            throws IOException, DocumentException, DocNotSignException {
        ST_Loc signsListLoc = reader.getDefaultDocSignaturesPath();
        if (signsListLoc == null) {
            throw new DocNotSignException("文件未进行电子签名");
        }
        Signatures sigList = rl.get(signsListLoc, Signatures::new);
        rl.cd(signsListLoc.parent());
        return sigList.getSignatures();
    }

    /**
     * The bytes of the signature's SignedValue, which lies relative to its Signature.xml.
     */
    private byte[] signedValue(ST_Loc signFileLoc, Signature sig) throws IOException {
        rl.save();
        try {
            rl.cd(signFileLoc.parent());
            return Files.readAllBytes(rl.getFile(sig.getSignedValue()));
        } finally {
            rl.restore();
        }
    }
}
