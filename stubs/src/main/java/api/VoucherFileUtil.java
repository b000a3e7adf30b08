/*
 * Stand-in for VoucherFileUtil of the e-voucher SDK, which no registry serves: takes the XBRL
 * attachment out of an OFD (ofdrw) or a PDF (iText), and writes a JSON object as an XBRL instance.
 * A deployment puts the SDK's own jar in its place.
 */
package api;

import com.alibaba.fastjson.JSONObject;
import com.prironex.xbrl.util.HeNanEFIUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.ofdrw.core.attachment.CT_Attachment;
import org.ofdrw.reader.OFDReader;

public class VoucherFileUtil {

    private static final Namespace XBRLI = Namespace.get("xbrli", "http://www.xbrl.org/2003/instance");
    private static final Namespace LINK = Namespace.get("link", "http://www.xbrl.org/2003/linkbase");
    private static final Namespace XLINK = Namespace.get("xlink", "http://www.w3.org/1999/xlink");
    private static final String CONTEXT_ID = "ctx";

    /**
     * The OFD's attachment whose file name ends in .xbrl, copied to a temporary file; null where
     * there is none.
     */
    public static VoucherFileInfo extractXBRLFromOFD(String path) throws Exception {
        try (OFDReader reader = new OFDReader(path)) {
            for (CT_Attachment attachment : reader.getAttachmentList()) {
                if (attachment.getFileLoc().getFileName().endsWith(".xbrl")) {
                    return saveXbrl(Files.readAllBytes(reader.getAttachmentFile(attachment)));
                }
            }
        }
        return null;
    }

    /**
     * The PDF's embedded file whose name ends in .xbrl, copied to a temporary file; null where
     * there is none.
     */
    public static VoucherFileInfo extractXBRLFromPDF(String path) throws Exception {
        byte[] xbrl = HeNanEFIUtil.getPdfEmbeddedFile(Files.readAllBytes(Paths.get(path)), ".xbrl");
        return xbrl == null ? null : saveXbrl(xbrl);
    }

    /**
     * An XBRL instance whose schemaRef names configId.xsd, holding each field of the JSON object as
     * a fact of one context.
     */
    public static String json2Xbrl(String json, String configId) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(QName.get("xbrl", XBRLI));
        root.addElement(QName.get("schemaRef", LINK))
                .addAttribute(QName.get("type", XLINK), "simple")
                .addAttribute(QName.get("href", XLINK), configId + ".xsd");
        root.addElement(QName.get("context", XBRLI)).addAttribute("id", CONTEXT_ID);
        Namespace facts = Namespace.get(configId, "urn:" + configId);
        for (Map.Entry<String, Object> field : JSONObject.parseObject(json).entrySet()) {
            root.addElement(QName.get(field.getKey(), facts))
                    .addAttribute("contextRef", CONTEXT_ID)
                    .setText(String.valueOf(field.getValue()));
        }
        return document.asXML();
    }

    /**
     * Writes the XBRL to a temporary file; its voucher type is the schemaRef's file name less
     * ".xsd", null where there is no schemaRef.
     */
    private static VoucherFileInfo saveXbrl(byte[] xbrl) throws Exception {
        Path file = Files.createTempFile("voucher-", ".xbrl");
        Files.write(file, xbrl);
        file.toFile().deleteOnExit();
        Element schemaRef = new SAXReader().read(file.toFile()).getRootElement().element("schemaRef");
        String voucherType = schemaRef == null ? null : FilenameUtils.getBaseName(schemaRef.attributeValue("href"));
        return new VoucherFileInfo(file.toString(), voucherType);
    }
}
