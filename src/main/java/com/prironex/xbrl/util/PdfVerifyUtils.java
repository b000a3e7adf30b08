/*
 * Verifies the digital signatures in a PDF file with iText and Bouncy Castle, and reports whether
 * they hold and whether their certificate was signed by a bundled root certificate. Each of the
 * three public entry points opens the file and walks every signature name from SignatureUtil. For
 * each one it records the signing certificate's issuer organisation, subject name and validity
 * dates, checks the signature, and asks RootCertTools about the certificate. pdfVerifyCPTSignInfo
 * first registers two extra algorithm OIDs in iText's static tables, while verifyGPMSignInfo
 * parses the signature container itself and checks an SM3-based digest with the certificate's
 * public key. All three then require the last signature to cover the whole file and return a map
 * with the same three keys.
 */
package com.prironex.xbrl.util;

import com.alibaba.fastjson.JSONObject;
import com.prironex.xbrl.entity.GPMServerInfo;
import com.prironex.xbrl.entity.GPMSignedData;
import com.itextpdf.io.source.RASInputStream;
import com.itextpdf.io.source.RandomAccessFileOrArray;
import com.itextpdf.io.source.RandomAccessSourceFactory;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfString;
import com.itextpdf.signatures.DigestAlgorithms;
import com.itextpdf.signatures.EncryptionAlgorithms;
import com.itextpdf.signatures.PdfPKCS7;
import com.itextpdf.signatures.PdfSignature;
import com.itextpdf.signatures.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.ofdrw.gm.cert.CertTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: Pdf 数字签名验证工具类
 */
public class PdfVerifyUtils {
    private static final Logger logger = LoggerFactory.getLogger(PdfVerifyUtils.class);
    /**
     * 签名信息
     */
    private String subjectDnName;
    private String issuerName;

    public PdfVerifyUtils() {

    }


    /**
     * Checks every signature through iText's PdfPKCS7 and returns Verified, RootVerified and
     * SignatureInfo, the last a JSON object holding the signing certificate's IssuerDN, SubjectDN,
     * NotBefore and NotAfter. Exceptions, including an unreadable path, are logged and never
     * rethrown, so callers see only the map.
     */
    public static Map<String, Object> pdfVerifySignInfo(String path) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        // Shared across the loop, so each signature overwrites the same four keys and the map ends
        // up holding the last signature's certificate details.
        JSONObject jsonObject = new JSONObject();
        File pdfFile = new File(path);
        PdfReader reader = null;
        FileInputStream signInputStream = null;
        try {
            signInputStream = new FileInputStream(pdfFile);
            reader = new PdfReader(signInputStream);
            PdfDocument pdfDocument = new PdfDocument(reader);
            SignatureUtil signatureUtil = new SignatureUtil(pdfDocument);
            List<String> signedNames = signatureUtil.getSignatureNames();
            boolean failed = false;
            // 加载 BC 库
            BouncyCastleProvider bcp = new BouncyCastleProvider();
            // Position 1 gives Bouncy Castle priority over the JDK providers for the algorithms
            // PdfPKCS7 looks up; the JDK leaves the list unchanged and returns -1 if a provider of
            // that name is already installed, so repeated calls do not stack providers.
            Security.insertProviderAt(bcp, 1);
            for (String signedName : signedNames) {
                System.out.println(signedName);
                PdfPKCS7 pk = signatureUtil.readSignatureData(signedName);
                X509Certificate x509Certificate = pk.getSigningCertificate();
                String issuerName = issuerToName(x509Certificate.getIssuerDN());
                String subjectDnName = subjectDNToName(x509Certificate.getSubjectDN());
                // subjectDNToName appends the organisation as "(O)" when it differs from the CN,
                // so cutting at the first "(" keeps only the CN; e.g. "Signer(Example Org)"
                // becomes "Signer". A CN that itself contains "(" is cut there too.
                if (subjectDnName.contains("(")){
                    subjectDnName = subjectDnName.substring(0, subjectDnName.indexOf("("));
                }
                jsonObject.put("IssuerDN", issuerName);
                jsonObject.put("SubjectDN", subjectDnName);
                // The formatter uses the JVM's default time zone, so a validity boundary near
                // midnight can print as a neighbouring day on another server.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String notBefore = simpleDateFormat.format(x509Certificate.getNotBefore());
                String notAfter = simpleDateFormat.format(x509Certificate.getNotAfter());
                jsonObject.put("NotBefore", notBefore);
                jsonObject.put("NotAfter", notAfter);
                // Checks the document digest over the signed byte range and the signature value
                // against the certificate key. The result replaces the value left by earlier
                // signatures, so failed is what remembers an earlier failure.
                verified = pk.verifySignatureIntegrityAndAuthenticity();
                if (verified){
                    // rootVerified changes only for signatures that pass, so it ends holding the
                    // root check of the last passing signature.
                    rootVerified = RootCertTools.verifyCertByRootCerts(x509Certificate);
                } else {
                    failed = true;
                }
            }
            // True only if at least one signature exists, the last one passed, none failed, and
            // the last one covers the whole file. With no signatures verified is already false, so
            // the && stops before coversWholeDocument and its index lookup never sees an empty
            // list.
            verified = verified && !failed && coversWholeDocument(signatureUtil, signedNames);
            // A root result counts only when the signatures themselves verified.
            rootVerified = verified && rootVerified;
        } catch (Exception e) {
            logger.info("签名异常！{}{}", e.getMessage(), e);
        } finally {
            // A failure while closing the reader is ignored so that the result map is still built
            // and returned.
            IOUtils.closeQuietly(signInputStream);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }

    /**
     * Same flow and result map as pdfVerifySignInfo, preceded by the reflective registration below
     * so that iText can name the digest and encryption algorithms given by those two OIDs when it
     * reads the signature data.
     */
    public static Map<String, Object> pdfVerifyCPTSignInfo(String path) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        File pdfFile = new File(path);
        PdfReader reader = null;
        FileInputStream signInputStream = null;
        try {
            signInputStream = new FileInputStream(pdfFile);
            reader = new PdfReader(signInputStream);
            PdfDocument pdfDocument = new PdfDocument(reader);
            SignatureUtil signatureUtil = new SignatureUtil(pdfDocument);
            List<String> signedNames = signatureUtil.getSignatureNames();
            boolean failed = false;
            // 加载 BC 库
            BouncyCastleProvider bcp = new BouncyCastleProvider();
            Security.insertProviderAt(bcp, 1);

            {
                //反射添加国密算法
                Field digestNamesField = DigestAlgorithms.class.getDeclaredField("digestNames");
                digestNamesField.setAccessible(true);
                HashMap<String, String> digestNames = (HashMap<String, String>) digestNamesField.get(null);
                // getDeclaredField throws if the field is absent, and the cast assumes a HashMap;
                // either failure reaches the catch below and leaves both flags false.
                digestNames.put("1.2.156.10197.1.401", "SM3");
                Field algorithmNamesField = EncryptionAlgorithms.class.getDeclaredField("algorithmNames");
                algorithmNamesField.setAccessible(true);
                HashMap<String, String> algorithmNames = (HashMap<String, String>) algorithmNamesField.get(null);
                algorithmNames.put("1.2.156.10197.1.501", "SM2");
            }

            for (String signedName : signedNames) {
                PdfPKCS7 pk = signatureUtil.readSignatureData(signedName);
                X509Certificate x509Certificate = pk.getSigningCertificate();
                String issuerName = issuerToName(x509Certificate.getIssuerDN());
                String subjectDnName = subjectDNToName(x509Certificate.getSubjectDN());
                if (subjectDnName.contains("(")){
                    subjectDnName = subjectDnName.substring(0, subjectDnName.indexOf("("));
                }
                jsonObject.put("IssuerDN", issuerName);
                jsonObject.put("SubjectDN", subjectDnName);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String notBefore = simpleDateFormat.format(x509Certificate.getNotBefore());
                String notAfter = simpleDateFormat.format(x509Certificate.getNotAfter());
                jsonObject.put("NotBefore", notBefore);
                jsonObject.put("NotAfter", notAfter);
                verified = pk.verifySignatureIntegrityAndAuthenticity();
                if (verified){
                    rootVerified = RootCertTools.verifyCertByRootCerts(x509Certificate);
                } else {
                    failed = true;
                }
            }
            // Same final rule as in pdfVerifySignInfo: at least one signature, no failure, and the
            // last one covering the whole file.
            verified = verified && !failed && coversWholeDocument(signatureUtil, signedNames);
            rootVerified = verified && rootVerified;
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("签名异常！{}{}", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(signInputStream);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }

    /**
     * Verifies signatures without PdfPKCS7. For each signature it hashes the signed byte ranges
     * and the container's server info with SM3 and checks the container's encrypted digest against
     * that pair, using the first embedded certificate's public key. Returns the same three keys as
     * the other entry points.
     */
    public static Map<String, Object> verifyGPMSignInfo(String path){
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();

        File pdfFile = new File(path);
        FileInputStream signInputStream = null;
        PdfReader pdfReader = null;
        try {
            signInputStream = new FileInputStream(pdfFile);
            pdfReader = new PdfReader(signInputStream);
            PdfDocument pdfDocument = new PdfDocument(pdfReader);
            SignatureUtil signatureUtil = new SignatureUtil(pdfDocument);
            List<String> signedNames = signatureUtil.getSignatureNames();
            boolean failed = false;
            for (String signedName : signedNames) {
                // The raw signature container and the file bytes its ByteRange covers;
                // getOriginData returns null when reading fails, so hashing it below throws and
                // lands in the per-signature catch.
                byte[] signedDataContents = getSignData(signatureUtil,signedName);
                byte[] originData = getOriginData(pdfReader,signatureUtil,signedName);

                ASN1Primitive asn1Primitive;
                ASN1InputStream asn1InputStream = new ASN1InputStream(signedDataContents);
                try {
                    // Reads the container's top-level ASN.1 objects one by one. Each is cast to a
                    // sequence whose second element must be a tagged object wrapping the
                    // signed-data sequence; any other shape throws a ClassCastException that the
                    // inner catch logs.
                    while ((asn1Primitive = asn1InputStream.readObject()) != null) {
                        ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Primitive;
                        ASN1TaggedObject signSequence = (ASN1TaggedObject) asn1Sequence.getObjectAt(1);
                        DLSequence dlSequence = (DLSequence) signSequence.getObject();
                        // A null result skips that object; GPMSignedData alone decides which
                        // sequences it accepts.
                        GPMSignedData  signedData = GPMSignedData.getInstance(dlSequence);
                        if (signedData != null){
                            GPMServerInfo serverInfo = signedData.getServerInfo();
                            byte[] serverInfoByte = serverInfo.toASN1Primitive().getEncoded();
                            // MessageDigest.digest resets the instance after each call, so reusing
                            // md for the second hash starts from a clean state.
                            MessageDigest md = new SM3.Digest();
                            byte[] serverInfoSM3 = md.digest(serverInfoByte);
                            byte[] originalSM3 = md.digest(originData);

                            // The data checked against the signature is the original-content
                            // digest merged with the server-info digest, in that order; swapping
                            // the arguments would make every verification fail.
                            byte[] composeSM3 = Util4Byte.byteMerger(originalSM3,serverInfoSM3);
                            ASN1Set  certificates = signedData.getCertificates();
                            int size = certificates.size();
                            // A container without certificates is skipped and leaves verified,
                            // rootVerified and failed untouched.
                            if (size < 1){
                                continue;
                            } else {
                                // 只取第一张证书
                                ASN1Encodable item = certificates.getObjectAt(0);
                                Certificate certificate = Certificate.getInstance(item);
                                // The verification algorithm comes from the certificate's own
                                // signatureAlgorithm OID, the algorithm its issuer used to sign
                                // the certificate, and is later passed to Signature.getInstance.
                                String alg = certificate.getSignatureAlgorithm().getAlgorithm().getId();

                                java.security.cert.Certificate jc= CertTools.obj(certificate);
                                PublicKey publicKey = jc.getPublicKey();
                                X509Certificate x509Certificate = (X509Certificate) jc;
                                String issuerName = issuerToName(x509Certificate.getIssuerDN());
                                String subjectDnName = subjectDNToName(x509Certificate.getSubjectDN());
                                if (subjectDnName.contains("(")){
                                    subjectDnName = subjectDnName.substring(0, subjectDnName.indexOf("("));
                                }
                                jsonObject.put("IssuerDN", issuerName);
                                jsonObject.put("SubjectDN", subjectDnName);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String notBefore = simpleDateFormat.format(x509Certificate.getNotBefore());
                                String notAfter = simpleDateFormat.format(x509Certificate.getNotAfter());
                                jsonObject.put("NotBefore", notBefore);
                                jsonObject.put("NotAfter", notAfter);
                                // 验签
                                byte[] encryptedSign = signedData.getEncryptedDigest().toASN1Primitive().getEncoded();
                                // A fresh Bouncy Castle instance is passed directly, so the lookup
                                // works even though this method never installs the provider
                                // globally.
                                Signature signature= Signature.getInstance(alg,new BouncyCastleProvider());
                                signature.initVerify(publicKey);
                                signature.update(composeSM3);
                                // As in the other methods, each result replaces the earlier one
                                // and failed records any failure.
                                verified = signature.verify(encryptedSign);
                                if (verified){
                                    rootVerified = RootCertTools.verifyCertByRootCerts(x509Certificate);
                                } else {
                                    failed = true;
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                } catch (Exception e){
                    logger.info("验签异常！{}{}", e.getMessage(), e);
                } finally {
                    if (asn1InputStream != null) {
                        asn1InputStream.close();
                    }
                }

            }
            // Same final rule as the other entry points; with no signatures, or none that
            // verified, coversWholeDocument is never called.
            verified = verified && !failed && coversWholeDocument(signatureUtil, signedNames);
            rootVerified = verified && rootVerified;
        } catch (Exception e) {
            logger.info("验签异常！{}{}", e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(signInputStream, pdfReader);
        }

        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);

        return returnMap;
    }



    /**
     * 从 Subject DN 提取名称
     */
    private static String subjectDNToName(Principal principal){
        // Builds "CN(O)" by splitting the principal name on commas and then on "="; e.g.
        // "CN=Signer, O=Example Org, C=CN" gives "Signer(Example Org)". When O is missing or
        // equals CN, only the CN is returned. Keys are trimmed but values are not, a value
        // containing a comma is split apart, text after a second "=" is dropped, and null gives
        // "".
        if (principal == null) return "";
        String strCNValue = "";
        String strOValue = "";
        String prinName = principal.getName();
        String[] prikeys = prinName.split(",");
        for (String item : prikeys){
            String[] itemArray = item.split("=");
            if (itemArray.length >= 2){
                if (StringUtils.isBlank(strCNValue) && "CN".equals(itemArray[0].trim())){
                    strCNValue = itemArray[1];
                }
                if (StringUtils.isBlank(strOValue) && "O".equals(itemArray[0].trim())){
                    strOValue = itemArray[1];
                }
                // Scanning continues until a CN is seen, and the break below stops at the first
                // item where both values are set, so later repeats of either key are ignored.
                if (StringUtils.isBlank(strCNValue))
                    continue;
                if (!StringUtils.isBlank(strCNValue) && !StringUtils.isBlank(strOValue))
                    break;
            }
        }
        String result = strCNValue;
        if (!StringUtils.isBlank(strOValue) && !strCNValue.equals(strOValue)){
            result += "(" + strOValue + ")";
        }
        return result;
    }

    public String getSubjectDnName() {
        return subjectDnName;
    }

    /**
     * 从 Issuer DN 提取组织名称
     */
    private static String issuerToName(Principal principal){
        // Uses the same comma and "=" split as subjectDNToName but returns only the first O value,
        // or "" when there is none; e.g. "CN=Example CA, O=Example Trust" gives "Example Trust".
        // The CN is collected only to decide when to stop scanning.
        if (principal == null) return "";
        String strCNValue = "";
        String strOValue = "";
        String prinName = principal.getName();
        String[] prikeys = prinName.split(",");
        for (String item : prikeys){
            String[] itemArray = item.split("=");
            if (itemArray.length >= 2){
                if (StringUtils.isBlank(strCNValue) && "CN".equals(itemArray[0].trim())){
                    strCNValue = itemArray[1];
                }
                if (StringUtils.isBlank(strOValue) && "O".equals(itemArray[0].trim())){
                    strOValue = itemArray[1];
                }
                if (!StringUtils.isBlank(strCNValue) && !StringUtils.isBlank(strOValue))
                    break;
            }
        }
        return strOValue;
    }

    public String getIssuerName() {
        return issuerName;
    }

    /**
     * 获取 Pdf文件签名内容
     */
    private static byte[] getSignData(SignatureUtil signatureUtil, String signedName){
        byte[] signBytes;
        // Contents is read as a PdfString. If its text form passes isBase64, the decoded bytes are
        // returned; otherwise the string's raw value bytes are taken as the container. A signature
        // dictionary without Contents gives null here, and toString then throws.
        PdfDictionary pdfDictionary = signatureUtil.getSignatureDictionary(signedName);
        PdfString contents = pdfDictionary.getAsString(PdfName.Contents);
        String contentsStr = contents.toString();
        boolean isBase64 = isBase64(contentsStr);
        if (isBase64){
            // 去除换行和空白
            contentsStr = contentsStr.replaceAll("(\\r\\n|\\n|\\\\n|\\s)", "");
            signBytes = Base64.getDecoder().decode(contentsStr.getBytes());
        } else {
            signBytes = contents.getValueBytes();
        }
        return signBytes;
    }

    /**
     * 验证一个字符串是否为base64字符串
     */
    private static boolean isBase64(String str) {
        // Blank input is never treated as Base64. Otherwise the string counts as Base64 exactly
        // when java.util.Base64's basic decoder accepts it after whitespace removal, so any
        // character outside that alphabet or any wrong padding makes it false.
        boolean suc = false;
        if (StringUtils.isNotBlank(str)){
            // 去除换行和空白
            str = str.replaceAll("(\\r\\n|\\n|\\\\n|\\s)", "");
            try {
                Base64.getDecoder().decode(str.getBytes());
                suc = true;
            } catch (Exception e) {
                suc =  false;
            }
        }
        return suc;
    }

    /**
     * 最后一个签名须覆盖整个文件，签名之后追加的内容不在任何签名之内
     */
    private static boolean coversWholeDocument(SignatureUtil signatureUtil, List<String> signedNames) {
        // Only the last name in the list is checked, so content appended after that signature
        // makes the result false. The callers reach this only after a signature verified, so the
        // list is never empty here.
        return signatureUtil.signatureCoversWholeDocument(signedNames.get(signedNames.size() - 1));
    }

    /**
     * 获取 Pdf文件原内容
     */
    private static byte[] getOriginData(PdfReader pdfReader,SignatureUtil signatureUtil,String signedName) {
        // Returns the file bytes selected by the signature's ByteRange, which holds offset and
        // length pairs; e.g. [0 1000 5000 800] yields bytes 0 to 999 followed by bytes 5000 to
        // 5799, skipping the Contents gap between them. An IOException is logged and gives null.
        byte[] originData = null;
        try {
            PdfSignature pdfSignature = signatureUtil.getSignature(signedName);
            PdfArray pdfArray = pdfSignature.getByteRange();
            RandomAccessFileOrArray randomAccessFileOrArray = pdfReader.getSafeFile();
            InputStream stream = new RASInputStream(new RandomAccessSourceFactory().createRanged(randomAccessFileOrArray.createSourceView(), pdfArray.toLongArray()));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int n = 0;
            byte[] buf = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1, so any range size works without
            // knowing the total length first.
            while (-1 != (n = stream.read(buf))) {
                outputStream.write(buf, 0, n);
            }
            originData = outputStream.toByteArray();
        } catch (IOException e) {
            logger.error("读取签名原文异常！{}", e.getMessage(), e);
        }
        return originData;
    }
}
