/*
 * Reads the Header/EInvoiceTag value from the XML embedded in a PDF on disk and compares it with
 * HUNAN_EINVOICE_TAG. HeNanEFIUtil reuses getEInvoiceTag for its own tag.
 */
package com.prironex.xbrl.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 湖南财政电子票据
 */
public class HuNanEFIUtil {

    private static final Logger logger = LoggerFactory.getLogger(HuNanEFIUtil.class);

    /**
     * 湖南财政电子票据标识
     */
    private static final String HUNAN_EINVOICE_TAG = "CZ-EI-43";

    /**
     * 获取PDF附件中的xml文件内容，没有时返回null
     */
    public static byte[] getPdfAttachedXml(String path) throws IOException {
        // Loads the whole file into memory, then uses the first embedded name ending in ".xml".
        return HeNanEFIUtil.getPdfEmbeddedXml(Files.readAllBytes(Paths.get(path)));
    }

    public static boolean isHuNanEFI(String path) {
        return HUNAN_EINVOICE_TAG.equals(getEInvoiceTag(path));
    }

    /**
     * 获取PDF附件xml中 Header/EInvoiceTag 的值，没有附件或读取失败时返回null
     */
    static String getEInvoiceTag(String path) {
        try {
            byte[] xmlBytes = getPdfAttachedXml(path);
            if (xmlBytes == null) {
                return null;
            }
            // The XML is parsed as UTF-8. A missing Header makes getJSONObject return null, so the
            // chained getString throws, and the catch turns that into null.
            return new InvXbrlReader().readXbrlDataWithBytes(xmlBytes).getJSONObject("Header").getString("EInvoiceTag");
        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers only ever see null.
            logger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }
}
