/*
 * Verifies the signatures or seals in an OFD file and reports the result as a map with the keys
 * Verified, RootVerified and SignatureInfo. verify opens a single OFDReader and asks
 * getOFDSignTypeAndVersion(OFDReader) for the signature type and the seal version. It then passes
 * that same reader to verifySign, verifySealV2 or verifySealV4, and each of these chooses an ofdrw
 * validation container. After validation, buildSubject and buildIssuer fill SignatureInfo with the
 * certificate's validity dates and its subject and issuer names. Methods that take a reader never
 * close it, so the caller owns it; methods that take a path open and close their own reader.
 */
package com.prironex.xbrl.util;

import com.alibaba.fastjson.JSONObject;
import com.prironex.xbrl.entity.SESSignature;
import com.prironex.xbrl.entity.TBSSign;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.ofdrw.core.basicType.ST_Loc;
import org.ofdrw.core.signatures.SigType;
import org.ofdrw.core.signatures.Signature;
import org.ofdrw.core.signatures.Signatures;
import org.ofdrw.reader.OFDReader;
import org.ofdrw.reader.ResourceLocator;
import org.ofdrw.sign.verify.OFDValidator;
import org.ofdrw.sign.verify.container.GBT35275ValidateContainer;
import org.ofdrw.sign.verify.container.SESV1ValidateContainer;
import org.ofdrw.sign.verify.container.SESV4ValidateContainer;
import org.ofdrw.sign.verify.exceptions.OFDVerifyException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfdVerifyUtils {

    /**
     * Exceptions from verification and from signature lookup are logged here and not rethrown, so
     * callers learn of a failure mainly through false flags in the returned map.
     */
    private static final Logger logger = LoggerFactory.getLogger(OfdVerifyUtils.class);

    /**
     * Entry point: one reader serves both the type lookup and the verification, and it is closed
     * only after the chosen verifier has finished. If the reader constructor or anything else
     * throws before a branch assigns a result, the method returns the empty map created below,
     * with no keys at all.
     */
    public static Map<String, Object> verify(String path) {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        OFDReader ofdReader = null;
        try {
            // 只初始化一次OFDReader，供类型判断与验证共用
            ofdReader = new OFDReader(path);
            // suc is false when the default document has no signatures list or when the lookup
            // threw; in that case the all-false branch below is taken.
            Map<String, Object> signMap = getOFDSignTypeAndVersion(ofdReader);
            boolean signSuc = (boolean) signMap.get("suc");
            if (signSuc) {
                SigType type = (SigType) signMap.get("sigType");
                Integer version = (Integer) signMap.get("version");
                // A null type, which happens when the signatures list is empty, and every non-Seal
                // type go to verifySign with the GB/T 35275 container.
                if (type != null && type == SigType.Seal) {
                    // Seal dispatch: a version below 4 uses the SES V1 container and anything else
                    // uses SES V4, including the default 4 used when no seal version was read. For
                    // example, version 1 goes to verifySealV2 and version 4 goes to verifySealV4.
                    if (version != null && version < 4) {
                        returnMap = verifySealV2(ofdReader);
                    } else {
                        returnMap = verifySealV4(ofdReader);
                    }
                } else {
                    returnMap = verifySign(ofdReader);
                }
            } else {
                // The failure result keeps the same three keys and has an empty SignatureInfo, so
                // callers can read it the same way as a real result.
                JSONObject jsonObject = new JSONObject();
                returnMap.put("Verified", false);
                returnMap.put("RootVerified", false);
                returnMap.put("SignatureInfo", jsonObject);
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (ofdReader != null) {
                // Failing to close only prints a stack trace; the result already computed is still
                // returned.
                try {
                    ofdReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnMap;
    }


    /**
     * Validates against GB/T 35275 using the caller's reader and does not close it. Verified
     * becomes true only after exeValidate passes and the certificate fields are built.
     * RootVerified is computed after that, so if RootCertTools throws, Verified stays true and
     * RootVerified stays false. An exception thrown earlier leaves both false, and SignatureInfo
     * may already hold some fields.
     */
    public static Map<String, Object> verifySign(OFDReader ofdReader) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        try {
            OFDValidator validator = new OFDValidator(ofdReader);
            validator.setValidator(new GBT35275ValidateContainer());
            // 验证
            validator.exeValidate();
            // 获取验证通过的证书
            Certificate certificate = validator.getCertificate();
            // The cast assumes the validator's certificate is X.509. If validation produced no
            // certificate, the getNotBefore call below throws and control goes to the catch with
            // Verified still false.
            X509Certificate x509Cert = (X509Certificate) certificate;

            // Dates are formatted as yyyy-MM-dd in the JVM's default time zone. A new formatter is
            // made for each call because SimpleDateFormat has mutable state.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String notBefore = simpleDateFormat.format(x509Cert.getNotBefore());
            jsonObject.put("NotBefore", notBefore);
            String notAfter = simpleDateFormat.format(x509Cert.getNotAfter());
            jsonObject.put("NotAfter", notAfter);
            buildSubject(x509Cert, jsonObject);
            buildIssuer(x509Cert, jsonObject);

            verified = true;
            // Chain trust is a separate check from signature validity, so Verified can be true
            // while RootVerified is false.
            rootVerified = RootCertTools.verifyCertByRootCerts(x509Cert);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }


    /**
     * Opens its own reader and closes it in finally. Unlike the reader overload, it adds
     * VerifyException=true when anything throws.
     */
    public static Map<String, Object> verifySign(String path) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        OFDReader ofdReader = null;
        try {
            ofdReader = new OFDReader(path);
            OFDValidator validator = new OFDValidator(ofdReader);
            validator.setValidator(new GBT35275ValidateContainer());
            // 验证
            validator.exeValidate();
            // 获取验证通过的证书
            Certificate certificate = validator.getCertificate();
            X509Certificate x509Cert = (X509Certificate) certificate;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String notBefore = simpleDateFormat.format(x509Cert.getNotBefore());
            jsonObject.put("NotBefore", notBefore);
            String notAfter = simpleDateFormat.format(x509Cert.getNotAfter());
            jsonObject.put("NotAfter", notAfter);
            buildSubject(x509Cert, jsonObject);
            buildIssuer(x509Cert, jsonObject);

            verified = true;
            rootVerified = RootCertTools.verifyCertByRootCerts(x509Cert);
        } catch (Exception e) {
            // Also set when only the root-chain check threw, and in that case Verified is already
            // true.
            returnMap.put("VerifyException", true);
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (ofdReader != null) {
                try {
                    ofdReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }

    /**
     * Seal verification by path that always uses the SES V4 container and reads no version, unlike
     * verify. It opens and closes its own reader and, like verifySign(String), adds
     * VerifyException=true if anything throws.
     */
    public static Map<String, Object> verifySeal(String path) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        OFDReader ofdReader = null;
        try {
            ofdReader = new OFDReader(path);
            OFDValidator validator = new OFDValidator(ofdReader);
            validator.setValidator(new SESV4ValidateContainer());
            // 验证
            validator.exeValidate();
            // 获取验证通过的证书
            Certificate certificate = validator.getCertificate();
            X509Certificate x509Cert = (X509Certificate) certificate;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String notBefore = simpleDateFormat.format(x509Cert.getNotBefore());
            jsonObject.put("NotBefore", notBefore);
            String notAfter = simpleDateFormat.format(x509Cert.getNotAfter());
            jsonObject.put("NotAfter", notAfter);
            buildSubject(x509Cert, jsonObject);
            buildIssuer(x509Cert, jsonObject);

            verified = true;
            rootVerified = RootCertTools.verifyCertByRootCerts(x509Cert);
        } catch (Exception e) {
            returnMap.put("VerifyException", true);
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (ofdReader != null) {
                try {
                    ofdReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }


    /**
     * Seal verification used by verify for version 4 and the default. Only exeValidate is wrapped
     * for the three expected exception types, so the certificate dates, names and RootVerified are
     * still filled in when validation fails. Any other exception type thrown by exeValidate goes
     * to the outer catch and leaves SignatureInfo empty.
     */
    public static Map<String, Object> verifySealV4(OFDReader ofdReader) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        try {
            OFDValidator validator = new OFDValidator(ofdReader);
            validator.setValidator(new SESV4ValidateContainer());
            // 验证
            try {
                validator.exeValidate();
                verified = true;
            } catch (OFDVerifyException e) {
                verified = false;
                // Only an exception whose simple class name is InvalidSealDateException, compared
                // ignoring case, adds ErrorMsg with its message. Every other validation failure
                // reports just Verified=false.
                if ("InvalidSealDateException".equalsIgnoreCase(e.getClass().getSimpleName())) {
                    returnMap.put("Verified", verified);
                    returnMap.put("ErrorMsg", e.getLocalizedMessage());
                }
            } catch (IOException e) {
                verified = false;
            } catch (GeneralSecurityException e) {
                verified = false;
            }
            // 获取证书（验证失败时同样读取）
            Certificate certificate = validator.getCertificate();
            // If no certificate was extracted, the next line throws into the outer catch. That
            // leaves SignatureInfo empty and RootVerified false, though any ErrorMsg already set
            // stays in the map.
            X509Certificate x509Cert = (X509Certificate) certificate;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String notBefore = simpleDateFormat.format(x509Cert.getNotBefore());
            jsonObject.put("NotBefore", notBefore);
            String notAfter = simpleDateFormat.format(x509Cert.getNotAfter());
            jsonObject.put("NotAfter", notAfter);
            buildSubject(x509Cert, jsonObject);
            buildIssuer(x509Cert, jsonObject);

            // This value does not depend on verified, so a seal can report RootVerified true while
            // Verified is false.
            rootVerified = RootCertTools.verifyCertByRootCerts(x509Cert);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }


    /**
     * Seal verification with the SES V1 container, which verify chooses for seal versions below 4.
     * Otherwise it follows the same flow as verifySign(OFDReader): Verified is set only after
     * validation and the certificate report both succeed.
     */
    public static Map<String, Object> verifySealV2(OFDReader ofdReader) {
        Map<String, Object> returnMap = new HashMap<>();
        boolean verified = false;
        boolean rootVerified = false;
        JSONObject jsonObject = new JSONObject();
        try {
            OFDValidator validator = new OFDValidator(ofdReader);
            validator.setValidator(new SESV1ValidateContainer());
            // 验证
            validator.exeValidate();
            // 获取验证通过的证书
            Certificate certificate = validator.getCertificate();
            X509Certificate x509Cert = (X509Certificate) certificate;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String notBefore = simpleDateFormat.format(x509Cert.getNotBefore());
            jsonObject.put("NotBefore", notBefore);
            String notAfter = simpleDateFormat.format(x509Cert.getNotAfter());
            jsonObject.put("NotAfter", notAfter);
            buildSubject(x509Cert, jsonObject);
            buildIssuer(x509Cert, jsonObject);

            verified = true;
            rootVerified = RootCertTools.verifyCertByRootCerts(x509Cert);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        returnMap.put("Verified", verified);
        returnMap.put("RootVerified", rootVerified);
        returnMap.put("SignatureInfo", jsonObject);
        return returnMap;
    }

    /**
     * Sets SubjectDN from the subject's distinguished name. The name is split on commas, and each
     * part is split on '='. The first CN value found is used; if there is no CN, the last OU value
     * is used. For example, "OU=Unit A, OU=Unit B, O=Org" gives "Unit B", and "CN=Demo, OU=Unit A"
     * gives "Demo". A null or empty DN gives an empty SubjectDN.
     */
    private static void buildSubject(X509Certificate certificate, JSONObject jsonObject) {
        String subjectCnName = "";
        String subjectOuName = "";
        Principal subject = certificate.getSubjectDN();
        String subjectName = null != subject && !StringUtils.isEmpty(subject.getName()) ? subject.getName() : "";
        String[] subjectNameArray = subjectName.split(",");
        for (String unit : subjectNameArray) {
            unit = unit.trim();
            // The break stops at the first CN, so later parts are never read. Any OU values read
            // before it are ignored because CN takes precedence.
            if (unit.startsWith("CN")) {
                subjectCnName = unit.split("=")[1].trim();
                break;
            } else if (unit.startsWith("OU")) {
                subjectOuName = unit.split("=")[1].trim();
            }
        }
        jsonObject.put("SubjectDN", StringUtils.isNotEmpty(subjectCnName) ? subjectCnName : subjectOuName);
    }

    /**
     * Uses the same CN-then-OU parsing as buildSubject, but on the issuer's distinguished name,
     * and stores the result as IssuerDN.
     */
    private static void buildIssuer(X509Certificate certificate, JSONObject jsonObject) {
        String issuerCnName = "";
        String issuerOuName = "";
        Principal issuer = certificate.getIssuerDN();
        String issuerName = null != issuer && !StringUtils.isEmpty(issuer.getName()) ? issuer.getName() : "";
        String[] issuerNameArray = issuerName.split(",");
        for (String unit : issuerNameArray) {
            unit = unit.trim();
            if (unit.startsWith("CN")) {
                issuerCnName = unit.split("=")[1].trim();
                break;
            } else if (unit.startsWith("OU")) {
                issuerOuName = unit.split("=")[1].trim();
            }
        }
        jsonObject.put("IssuerDN", StringUtils.isNotEmpty(issuerCnName) ? issuerCnName : issuerOuName);
    }


    /**
     * Variant that takes a path and opens and closes its own reader. It reads the version from the
     * Version attribute of each signature file's SignedInfo/Provider element instead of from the
     * seal data. Here the version is kept as a String, and exceptions are logged without setting
     * suc to false.
     */
    private static Map<String, Object> getOFDSignTypeAndVersion(String path) {
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("suc", true);
        signMap.put("sigType", null);
        signMap.put("version", "4");
        OFDReader ofdReader = null;
        try {
            ofdReader = new OFDReader(path);
            SAXReader saxReader = new SAXReader();
            // These three parser features stop external general entities, external parameter
            // entities and external DTDs from being loaded while the signature XML from the
            // package is parsed.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            ResourceLocator rl = ofdReader.getResourceLocator();
            // This is null when the default document declares no signatures list, which is the
            // only case where suc is set to false here.
            ST_Loc signsListLoc = ofdReader.getDefaultDocSignaturesPath();
            if (signsListLoc == null) {
                signMap.put("suc", false);
            } else {
                Signatures sigList = rl.get(signsListLoc, Signatures::new);
                // 切换工作目录
                rl.cd(signsListLoc.parent());
                List<Signature> signatures = sigList.getSignatures();
                for (Signature sigRecord : signatures) {
                    SigType type = sigRecord.getType();
                    signMap.put("sigType", type);
                    // sig 路径
                    ST_Loc signFileLoc = sigRecord.getBaseLoc();
                    Path signatureFilePath = rl.getFile(signFileLoc);
                    byte[] xmlBytes = Files.readAllBytes(signatureFilePath);
                    InputStream targetStream = IOUtils.toInputStream(new String(xmlBytes), StandardCharsets.UTF_8.name());
                    Document document = saxReader.read(targetStream);
                    Element root = document.getRootElement();
                    String ns = root.getNamespace().getPrefix();
                    // The XPath uses the root element's namespace prefix. For example, the prefix
                    // "ofd" gives "./ofd:SignedInfo/ofd:Provider", and no prefix gives
                    // "./SignedInfo/Provider".
                    String signedInfoPath = StringUtils.isNotBlank(ns) ? ns + ":" + "SignedInfo" : "SignedInfo";
                    String providerPath = StringUtils.isNotBlank(ns) ? ns + ":" + "Provider" : "Provider";
                    String xPath = "./" + signedInfoPath + "/" + providerPath;
                    List<Node> selectNodes = root.selectNodes(xPath);
                    // A signature file without a Provider element keeps the version left by an
                    // earlier signature, or the default if there was none.
                    if (selectNodes != null && selectNodes.size() > 0) {
                        Node node = selectNodes.get(0);
                        String version = node.valueOf("@Version");
                        signMap.put("version", version);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (ofdReader != null) {
                try {
                    ofdReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return signMap;
    }


    // 逐个读取签名，sigType 与 version 以最后一个签名为准
    private static Map<String, Object> getOFDSignTypeAndVersion(OFDReader ofdReader) {
        // The version starts as the Integer 4, so a document with only Sign entries, or with none,
        // gets the V4/verifySign routing in verify. Any exception in the loop sets suc to false,
        // and verify then reports the all-false result.
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("suc", true);
        signMap.put("sigType", null);
        signMap.put("version", 4);
        try {
            ResourceLocator rl = ofdReader.getResourceLocator();
            ST_Loc signsListLoc = ofdReader.getDefaultDocSignaturesPath();
            if (signsListLoc == null) {
                signMap.put("suc", false);
            } else {
                Signatures sigList = rl.get(signsListLoc, Signatures::new);
                // 切换工作目录
                rl.cd(signsListLoc.parent());
                List<Signature> signatures = sigList.getSignatures();
                for (Signature sigRecord : signatures) {
                    SigType type = sigRecord.getType();
                    signMap.put("sigType", type);
                    // sig 路径
                    ST_Loc signFileLoc = sigRecord.getBaseLoc();
                    // Parses the signature's own descriptor, whose SignedValue location points to
                    // the binary signature data read below.
                    org.ofdrw.core.signatures.sig.Signature sig = rl.get(signFileLoc,
                            org.ofdrw.core.signatures.sig.Signature::new);
                    // 保存当前工作目录，进入签章工作目录
                    rl.save();
                    try {
                        rl.cd(signFileLoc.parent());
                        // 读取签名值，签章类型时转换为签章模型
                        Path signedValueFilePath = rl.getFile(sig.getSignedValue());
                        byte[] signedValue = Files.readAllBytes(signedValueFilePath);
                        // Only Seal entries are parsed as an SES seal structure; for other types
                        // the version keeps the value set earlier.
                        if (type != null && type == SigType.Seal) {
                            SESSignature sesSignature = SESSignature.getInstance(signedValue);
                            TBSSign toSign = sesSignature.getToSign();
                            // The seal's TBSSign version becomes an Integer by way of its string
                            // form. For example, 4 gives Integer 4 and routes to verifySealV4. A
                            // non-numeric value throws, and the catch below sets suc to false.
                            signMap.put("version", Integer.valueOf(String.valueOf(toSign.getVersion())));
                        }
                    } finally {
                        // 恢复工作目录
                        rl.restore();
                    }
                }
            }
        } catch (Exception e) {
            signMap.put("suc", false);
            logger.error(e.getLocalizedMessage(), e);
        }
        return signMap;
    }


    /**
     * Works like the path overload, reading the Provider Version attribute, but uses a reader the
     * caller owns and sets suc to false on any exception.
     */
    private static Map<String, Object> getOFDSignTypeAndProviderVersion(OFDReader ofdReader) {
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("suc", true);
        signMap.put("sigType", null);
        signMap.put("version", "4");
        try {
            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            ResourceLocator rl = ofdReader.getResourceLocator();
            ST_Loc signsListLoc = ofdReader.getDefaultDocSignaturesPath();
            if (signsListLoc == null) {
                signMap.put("suc", false);
            } else {
                Signatures sigList = rl.get(signsListLoc, Signatures::new);
                // 切换工作目录
                rl.cd(signsListLoc.parent());
                List<Signature> signatures = sigList.getSignatures();
                for (Signature sigRecord : signatures) {
                    SigType type = sigRecord.getType();
                    signMap.put("sigType", type);
                    // sig 路径
                    ST_Loc signFileLoc = sigRecord.getBaseLoc();
                    Path signatureFilePath = rl.getFile(signFileLoc);
                    byte[] xmlBytes = Files.readAllBytes(signatureFilePath);
                    InputStream targetStream = IOUtils.toInputStream(new String(xmlBytes), StandardCharsets.UTF_8.name());
                    Document document = saxReader.read(targetStream);
                    Element root = document.getRootElement();
                    String ns = root.getNamespace().getPrefix();
                    String signedInfoPath = StringUtils.isNotBlank(ns) ? ns + ":" + "SignedInfo" : "SignedInfo";
                    String providerPath = StringUtils.isNotBlank(ns) ? ns + ":" + "Provider" : "Provider";
                    String xPath = "./" + signedInfoPath + "/" + providerPath;
                    List<Node> selectNodes = root.selectNodes(xPath);
                    if (selectNodes != null && selectNodes.size() > 0) {
                        Node node = selectNodes.get(0);
                        String version = node.valueOf("@Version");
                        signMap.put("version", version);
                    }
                }
            }
        } catch (Exception e) {
            signMap.put("suc", false);
            logger.error(e.getLocalizedMessage(), e);
        }
        return signMap;
    }


}
