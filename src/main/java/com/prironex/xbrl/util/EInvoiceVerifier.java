/*
 * Checks the two detached CMS signatures in an electronic invoice XML document against fixed
 * public keys, using BouncyCastle. Each public verify method parses the XML, picks a Signature
 * element by its position, and reads its SignatureValue and SignatureAlgorithm text. It then
 * rebuilds the signed content by serializing DOM elements: Header plus EInvoiceData for the
 * issuing party, and for the supervising party a hex SM3 digest of those plus the first Signature
 * element. verifySignature checks the CMS signer's signature over its signed attributes and
 * compares their messageDigest with a digest of the rebuilt content. main runs both checks on an
 * embedded sample.
 */
package com.prironex.xbrl.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 电子发票验签工具类
 */
public class EInvoiceVerifier {

    static {
        // Registers the provider once when the class loads. Every getInstance(..., "BC") call
        // below names it, and without this registration those calls throw NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Runs both verifications on the embedded sample invoice and prints each result and an overall
     * verdict. Any exception is printed as a stack trace and not rethrown.
     */
    public static void main(String[] args) {
        // 完整的电子发票XML字符串
        String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EInvoice>"
            + "<Header><EInvoiceTag>CZ-EI-43</EInvoiceTag>"
            + "<EInvoiceID>6372400000-52106034</EInvoiceID><Version>1.1.0</Version></Header>"
            + "<EInvoiceData><Main><EInvoiceName>医疗门诊收费票据</EInvoiceName>"
            + "<EInvoiceCode>43060125</EInvoiceCode><EInvoiceNumber>0000042736</EInvoiceNumber>"
            + "<RandomNumber>72177f</RandomNumber><EInvoiceSpecimenCode>4306012501</EInvoiceSpecimenCode>"
            + "<SupervisorAreaCode>430000</SupervisorAreaCode><TotalAmount>-6.00</TotalAmount>"
            + "<IssueDate>20250302</IssueDate><IssueTime>10:55:22</IssueTime>"
            + "<InvoicingParty><InvoicingPartyCode>12430422445530303K</InvoicingPartyCode>"
            + "<InvoicingPartyName>测试单位</InvoicingPartyName><RecName>测试收费员</RecName></InvoicingParty>"
            + "<PayerParty><PayerPartyType>1</PayerPartyType><PayerPartyCode>110101200001011234</PayerPartyCode>"
            + "<PayerPartyName>王</PayerPartyName></PayerParty><BizCode>MZGHCH202503021054409773</BizCode>"
            + "<Remark>原电子票号：0000042735</Remark><HandlingPerson>测试收费员</HandlingPerson>"
            + "<Checker>测试收费员</Checker><MainExt><MedicalType>门诊</MedicalType><PatientNumber>0000235628</PatientNumber>"
            + "<MedicalDate>20250302</MedicalDate><OrgType>二级甲等综合医院</OrgType><MedicalInsuranceType>自费</MedicalInsuranceType>"
            + "<FundPayAmount>0.00</FundPayAmount><OtherPayAmount>0.00</OtherPayAmount><AccountPayAmount>0.00</AccountPayAmount>"
            + "<OwnPayAmount>-6.00</OwnPayAmount><SelfpaymentAmount></SelfpaymentAmount><SelfpaymentCost></SelfpaymentCost>"
            + "<PrepayAmount></PrepayAmount><RechargeAmount></RechargeAmount><RefundAmount></RefundAmount>"
            + "<RelatedInvoiceCode>43060125</RelatedInvoiceCode><RelatedInvoiceNumber>0000042735</RelatedInvoiceNumber>"
            + "</MainExt><InvoicingPartySeal><SealId>c3fad2f5c6954b3ca93d7de03d711138</SealId>"
            + "<SealName>测试</SealName><SealHash>ba018a81f110527ba5e43f58645e1ed765b4bb0acc641af1c324853977acf3dc</SealHash>"
            + "</InvoicingPartySeal></Main><Details><Item><ItemCode>060101</ItemCode><ItemName>诊察费</ItemName>"
            + "<ItemStd></ItemStd><ItemAmount>-6.00</ItemAmount></Item></Details><AuxDetails><AuxItem>"
            + "<AuxItemRelatedCode>060101</AuxItemRelatedCode><AuxItemRelatedName>诊察费</AuxItemRelatedName>"
            + "<AuxItemCode>F000019623</AuxItemCode><AuxItemName>普通门诊诊查费</AuxItemName><AuxItemQuantity>1</AuxItemQuantity>"
            + "<AuxItemUnit>次</AuxItemUnit><AuxItemStd></AuxItemStd><AuxItemAmount>-6.0000</AuxItemAmount>"
            + "</AuxItem></AuxDetails></EInvoiceData><EInvoiceSignature><Signature id=\"InvoicingParty\">"
            + "<SignedInfo><Reference URI=\"/EInvoice/Header|/EInvoice/EInvoiceData\"/>"
            + "<SignatureAlgorithm>SM3withSM2Encryption</SignatureAlgorithm>"
            + "<SignatureFormat>DETACH</SignatureFormat></SignedInfo>"
            + "<SignatureTime>20250302105524+0800</SignatureTime>"
            + "<SignatureValue>MIIEtwYKKoEcz1UGAQQCAqCCBKcwggSjAgEDMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIIDJDCCAyAwggLGoAMCAQICCTZRjCwGXtbLvzAKBggqgRzPVQGDdTBtMQswCQYDVQQGEwJDTjESMBAGA1UECAwJ5rmW5Y2X55yBMRIwEAYDVQQHDAnplb/mspnluIIxEjAQBgNVBAoMCei0ouaUv+WOhTEVMBMGA1UECwwM5L+h5oGv5Lit5b+DMQswCQYDVQQDDAJjYTAeFw0yMzAyMTkxNjAwMDBaFw00MzAyMjAxNTU5NTlaMH0xCzAJBgNVBAYTAkNOMRIwEAYDVQQIDAnmuZbljZfnnIExEjAQBgNVBAcMCemVv+aymeW4gjEWMBQGA1UECgwN5Y2V5L2NQTEwMDAwMTEWMBQGA1UECwwN5Y2V5L2NQTEwMDAwMTEWMBQGA1UEAwwN5Y2V5L2NQTEwMDAwMTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABFiS1JRHgCAlHyZr7Gaz1WEMal6Qh45yr+MzJFTu/YjF3KzcjoA4EPRck/Un+2m8fyY29taaret8tid6aOBtb82jggE9MIIBOTAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFCxw1Z5/U/dSvHCgAFx0T+kQ6ZEjMB0GA1UdDgQWBBR/ZdyFcJ3sh3YwyiFEVCaqpyZhXTAOBgNVHQ8BAf8EBAMCBsAwOAYIKwYBBQUHAQEELDAqMBMGCCsGAQUFBzABhgdodHRwOi8vMBMGCCsGAQUFBzAChgdodHRwOi8vMCwGA1UdIAQlMCMwIQYIKwYBBQUHAgEwFTATBggrBgEFBQcCARYHaHR0cDovLzBxBgNVHR8EajBoMGagZKBihmBsZGFwOi8vODguODguODguODgvY249Y3JsMSxjPWNuP2NlcnRpZmljYXRlIFJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwCgYIKoEcz1UBg3UDSAAwRQIgTmVNx2Q1VDo+gpresqd02rDhQjrgrRjJQnblXSC/E7ICIQDrJ5BtJbfLaccYLw8y0R9GOUQq9ZVtZ39fAc+wiPtDJTGCAVYwggFSAgEBMHowbTELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCea5luWNl+ecgTESMBAGA1UEBwwJ6ZW/5rKZ5biCMRIwEAYDVQQKDAnotKLmlL/ljoUxFTATBgNVBAsMDOS/oeaBr+S4reW/gzELMAkGA1UEAwwCY2ECCTZRjCwGXtbLvzAMBggqgRzPVQGDEQUAoGowGQYJKoZIhvcNAQkDMQwGCiqBHM9VBgEEAgEwHAYJKoZIhvcNAQkFMQ8XDTI1MDMwMjAyNTUzNlowLwYJKoZIhvcNAQkEMSIEILM3AUSWINc2dAuPCeMrZYQANvPYhMPA9uucIKkwjQ6IMA0GCSqBHM9VAYItAQUABEgwRgIhAJDHVU0yrezNxeGOM1IVKk7YcIlIpr1BkkSGC6DP7yySAiEAiareso+YkQvbHZNNz3rxd/BWmfPvU4o73QiwI0tM8VE=</SignatureValue>"
            + "<KeyInfo><SerialNumber>123</SerialNumber><X509IssuerName>CN=ca,OU=信息中心,O=财政厅,L=长沙市,S=湖南省,C=CN</X509IssuerName></KeyInfo></Signature>"
            + "<Signature id=\"SupervisorParty\"><SignedInfo>"
            + "<Reference URI=\"hash(/EInvoice/Header|/EInvoice/EInvoiceData)|/EInvoice/EInvoiceSignature/Signature[@id='InvoicingParty']\"/>"
            + "<SignatureAlgorithm>SM3withSM2Encryption</SignatureAlgorithm>"
            + "<SignatureFormat>DETACH</SignatureFormat></SignedInfo>"
            + "<SignatureTime>20250302105528+0800</SignatureTime>"
            + "<SignatureValue>MIIEIwYKKoEcz1UGAQQCAqCCBBMwggQPAgEDMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIICnzCCApswggI+oAMCAQICCDMAAAAQIzmTMAwGCCqBHM9VAYN1BQAwYTELMAkGA1UEBhMCQ04xMDAuBgNVBAoMJ0NoaW5hIEZpbmFuY2lhbCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEgMB4GA1UEAwwXQ0ZDQSBBQ1MgVEVTVCBTTTIgT0NBMzMwHhcNMjQwNTE1MDY1MDEwWhcNMjkwNTE1MDY1MDEwWjB/MQswCQYDVQQGEwJDTjEcMBoGA1UECgwTQ0ZDQSBURVNUIFNNMiBPQ0EzMzENMAsGA1UECwwESE5DWjEZMBcGA1UECwwQT3JnYW5pemF0aW9uYWwtMTEoMCYGA1UEAwwfMDUxQOWys+mYs+W4guS6jOS4rUBOMjEyMzE0NDRAODBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABFqd2i6p0UkmsnNJtXMin1DDReiXcqarjezUK5toZKNUGf4SObpYyYObjBsDpkewi493C7ShcdTZCaftf30e4Y6jgb8wgbwwHwYDVR0jBBgwFoAUDm0tMwSO8ApuPPy2fLUz9boRe/gwDAYDVR0TAQH/BAIwADA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vdWNybC5jZmNhLmNvbS5jbi9PQ0EzMy9TTTIvY3JsNTk3LmNybDAOBgNVHQ8BAf8EBAMCBsAwHQYDVR0OBBYEFK3NkgOhxAekX0EKeWXcqbTHTZykMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDAMBggqgRzPVQGDdQUAA0kAMEYCIQCL137gXaZuW0ZEX4g04+GfiM9zHT+vnyOz11NQSW6f5QIhAJozIs5Wnj0b9WqZskU2OPdM1B2YXSkOVqkXaZENPFElMYIBRzCCAUMCAQEwbTBhMQswCQYDVQQGEwJDTjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MSAwHgYDVQQDDBdDRkNBIEFDUyBURVNUIFNNMiBPQ0EzMwIIMwAAABAjOZMwDAYIKoEcz1UBgxEFAKBqMBkGCSqGSIb3DQEJAzEMBgoqgRzPVQYBBAIBMBwGCSqGSIb3DQEJBTEPFw0yNTAzMDIwMjU1MzlaMC8GCSqGSIb3DQEJBDEiBCBA6PDt1HQ6FrlpJXmSXa81Ia3eaYJ7HQv1jg99V9ZVHzANBgkqgRzPVQGCLQEFAARGMEQCIAFin6DRP9pXT7UYLvYoKeneTQwiO7+a2PDTcH2226u8AiBQHKuJFHWqLi7V6bu044pGTCsOQIe8b5nq6rBCMwcUCw==</SignatureValue>"
            + "<KeyInfo><X509IssuerName>CN=CFCA ACS CA,O=China Financial Certification Authority,C=CN</X509IssuerName></KeyInfo></Signature>"
            + "</EInvoiceSignature></EInvoice>";

        // The issuer check runs first; if it throws, the supervisor check is skipped and no result
        // lines are printed.
        try {
            // 验证开票方签名
            boolean isInvoicingPartyValid = verifyInvoicingPartySignature(xmlContent);
            // 验证监管方签名
            boolean isSupervisorPartyValid = verifySupervisorPartySignature(xmlContent);

            System.out.println("开票方签名验证结果: " + (isInvoicingPartyValid ? "成功" : "失败"));
            System.out.println("监管方签名验证结果: " + (isSupervisorPartyValid ? "成功" : "失败"));
            
            // 综合验证结果
            if (isInvoicingPartyValid && isSupervisorPartyValid) {
                // Printed only when both signatures verify; one failure is enough for the failure
                // message.
                System.out.println("电子发票签名验证通过");
            } else {
                System.out.println("电子发票签名验证失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证开票方签名
     */
    public static boolean verifyInvoicingPartySignature(String xmlContent) throws Exception {
        // Each verify method parses its own copy of the document, so the two checks share no DOM
        // state.
        Document doc = parseXml(xmlContent);
        // Selects the first Signature element in document order, which is the InvoicingParty one
        // in the sample; the id attribute is not checked. With no Signature element, item returns
        // null and getElementText throws NullPointerException.
        Element signatureElement = (Element) doc.getElementsByTagName("Signature").item(0);
        System.out.println("signatureElement==>"+signatureElement);
        String signatureValue = getElementText(signatureElement, "SignatureValue");
        System.out.println("signatureValue==>"+signatureValue);
        // For example "SM3withSM2Encryption"; verifySignature strips "Encryption" to get the
        // provider's algorithm name.
        String signatureAlgorithm = getElementText(signatureElement, "SignatureAlgorithm");
        System.out.println("signatureAlgorithm==>"+signatureAlgorithm);

        // 获取签名数据
        String signedData = getSignedDataForInvoicingParty(doc);
        System.out.println("signedData==>"+signedData);
        // 验证签名
        PublicKey publicKey = getInvoicingPartyPublicKey();
        // The basic Base64 decoder rejects characters outside its alphabet, so a SignatureValue
        // containing line breaks or spaces throws IllegalArgumentException here.
        return verifySignature(signedData.getBytes(StandardCharsets.UTF_8), 
            Base64.getDecoder().decode(signatureValue), publicKey, signatureAlgorithm);
    }

    /**
     * 验证监管方签名
     */
    public static boolean verifySupervisorPartySignature(String xmlContent) throws Exception {
        Document doc = parseXml(xmlContent);
        // Selects the second Signature element by position, the SupervisorParty one in the sample.
        // With fewer than two signatures, item returns null and the next line throws
        // NullPointerException.
        Element signatureElement = (Element) doc.getElementsByTagName("Signature").item(1);
        String signatureValue = getElementText(signatureElement, "SignatureValue");
        String signatureAlgorithm = getElementText(signatureElement, "SignatureAlgorithm");

        // 获取签名数据
        String signedData = getSignedDataForSupervisorParty(doc);
        // 验证签名
        PublicKey publicKey = getSupervisorPartyPublicKey();
        // Same check as the issuer path, but with the supervisor's rebuilt content and the
        // supervisor's fixed key.
        return verifySignature(signedData.getBytes(StandardCharsets.UTF_8),
            Base64.getDecoder().decode(signatureValue), publicKey, signatureAlgorithm);
    }

    /**
     * 解析XML内容
     */
    private static Document parseXml(String xmlContent) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With namespace awareness on, getElementsByTagName still matches the qualified tag name,
        // so unprefixed names like "Signature" work for the unprefixed sample.
        factory.setNamespaceAware(true);
        // 禁止DOCTYPE声明，防止外部实体注入
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The string is encoded to UTF-8 bytes, which matches the encoding named in the sample's
        // XML declaration, so the parser decodes it back to the same characters.
        return builder.parse(new ByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 获取元素文本内容
     */
    private static String getElementText(Element parent, String tagName) {
        // Searches all descendants, not only direct children, and takes the first in document
        // order. When the tag is absent, it returns an empty string instead of null.
        NodeList nodes = parent.getElementsByTagName(tagName);
        if (nodes.getLength() > 0) {
            // getTextContent joins the text of all descendant nodes, which is the plain value for
            // leaf elements like SignatureValue.
            return nodes.item(0).getTextContent();
        }
        return "";
    }

    /**
     * 获取开票方签名数据
     */
    private static String getSignedDataForInvoicingParty(Document doc) throws TransformerException {
        // The issuer's signed content is the serialized Header followed directly by the serialized
        // EInvoiceData, matching the sample Reference URI
        // "/EInvoice/Header|/EInvoice/EInvoiceData". Verification succeeds only if this
        // serialization reproduces the signed bytes exactly.
        Element header = (Element) doc.getElementsByTagName("Header").item(0);
        Element eInvoiceData = (Element) doc.getElementsByTagName("EInvoiceData").item(0);
        return nodeToString(header) + nodeToString(eInvoiceData);
    }

    /**
     * 获取监管方签名数据：开票方签名原文的SM3摘要（十六进制）与开票方签名节点
     */
    private static String getSignedDataForSupervisorParty(Document doc) throws Exception {
        Element header = (Element) doc.getElementsByTagName("Header").item(0);
        Element eInvoiceData = (Element) doc.getElementsByTagName("EInvoiceData").item(0);
        Element invoicingPartySignature = (Element) doc.getElementsByTagName("Signature").item(0);
        // SM3 produces a 32-byte digest of the same Header+EInvoiceData string the issuer path
        // rebuilds.
        byte[] hash = MessageDigest.getInstance("SM3", "BC")
            .digest((nodeToString(header) + nodeToString(eInvoiceData)).getBytes(StandardCharsets.UTF_8));
        // Hex.toHexString gives 64 lowercase hex characters, followed by the serialized first
        // Signature element with its tags. This mirrors the sample URI
        // "hash(Header|EInvoiceData)|Signature[@id='InvoicingParty']".
        return Hex.toHexString(hash) + nodeToString(invoicingPartySignature);
    }

    /**
     * 获取节点的XML内容（含标签，不含XML声明）
     */
    private static String nodeToString(Element node) throws TransformerException {
        // Creates an identity transformer on each call, so the element is written out unchanged.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without this, each fragment would begin with its own "<?xml ...?>" line, and the
        // concatenated content would no longer match what was signed.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        // Contains the element's start and end tags and all its descendants, so
        // Header+EInvoiceData yields "<Header>...</Header><EInvoiceData>...</EInvoiceData>".
        return writer.toString();
    }

    /**
     * 获取开票方公钥
     */
    private static PublicKey getInvoicingPartyPublicKey() throws Exception {
        // A fixed Base64 X.509 SubjectPublicKeyInfo. The key comes from this constant, not from
        // the document's KeyInfo or from the certificate inside the CMS value.
        String publicKeyBase64 = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEWJLUlEeAICUfJmvsZrPVYQxqXpCHjnKv4zMkVO79iMXcrNyOgDgQ9FyT9Sf7abx/Jjb21pqt63y2J3po4G1vzQ==";
        byte[] publicKeyBytes = Base64.getDecoder().decode(publicKeyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        // Parses the encoded key through BouncyCastle's EC key factory; an encoding that is not a
        // valid EC public key makes generatePublic throw InvalidKeySpecException.
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 获取监管方公钥
     */
    private static PublicKey getSupervisorPartyPublicKey() throws Exception {
        // A second fixed key in the same format, used only for the supervisor signature.
        String publicKeyBase64 = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEWp3aLqnRSSayc0m1cyKfUMNF6JdypquN7NQrm2hko1QZ/hI5uljJg5uMGwOmR7CLj3cLtKFx1NkJp+1/fR7hjg==";
        byte[] publicKeyBytes = Base64.getDecoder().decode(publicKeyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 验证签名：签名值为DETACH格式的CMS SignedData，签名覆盖其签名属性，属性中的消息摘要须为原文的摘要
     */
    private static boolean verifySignature(byte[] data, byte[] signature, 
            PublicKey publicKey, String algorithm) throws Exception {
        // Parses the decoded SignatureValue as CMS SignedData and uses only the first signer.
        // Because the format is DETACH, the signed content is not inside and is passed in as data.
        // With no signers, next() throws NoSuchElementException.
        SignerInformation signer = new CMSSignedData(signature).getSignerInfos().getSigners().iterator().next();
        // Reads the messageDigest signed attribute, which holds the digest the signer computed
        // over the content. A signer without signed attributes or without this attribute fails
        // here with an exception instead of returning false.
        byte[] messageDigest = ASN1OctetString.getInstance(signer.getSignedAttributes()
            .get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets();
        // Turns "SM3withSM2Encryption" into "SM3withSM2", the Signature algorithm name looked up
        // from BouncyCastle.
        Signature sig = Signature.getInstance(algorithm.replace("Encryption", ""), "BC");
        sig.initVerify(publicKey);
        // The raw signature covers the DER encoding of the signed attributes, not the invoice
        // content itself; the content is tied in through the messageDigest comparison below.
        sig.update(signer.getEncodedSignedAttributes());
        // Passes only if the signature over the attributes verifies with the fixed key and the
        // claimed digest equals the digest of the rebuilt data under the signer's digest algorithm
        // OID. The && skips the digest when the signature fails.
        return sig.verify(signer.getSignature())
            && MessageDigest.isEqual(messageDigest, MessageDigest.getInstance(signer.getDigestAlgOID(), "BC").digest(data));
    }
}
