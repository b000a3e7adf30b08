/*
 * Stand-in for BillExtractor of the Zhejiang fiscal e-bill SDK, which no registry serves: the XML
 * of a Zhejiang bill's PDF, read with iText. A deployment puts the SDK's own jar in its place.
 */
package com.zhejiang;

import com.prironex.xbrl.util.HeNanEFIUtil;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class BillExtractor {

    /**
     * The .xml inside the embedded hidexml.zip, else the embedded file whose name ends in
     * voucher_issuer.xbrl; null where there is neither.
     */
    public static byte[] pdfToXml(byte[] pdf) throws Exception {
        byte[] zip = HeNanEFIUtil.getPdfEmbeddedFile(pdf, "hidexml.zip");
        if (zip == null) {
            return HeNanEFIUtil.getPdfEmbeddedFile(pdf, "voucher_issuer.xbrl");
        }
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                if (entry.getName().endsWith(".xml")) {
                    return IOUtils.toByteArray(entries);
                }
            }
        }
        return null;
    }
}
