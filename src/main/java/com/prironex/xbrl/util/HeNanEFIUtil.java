/*
 * Pulls embedded files out of PDF bytes with iText, and tells whether a PDF on disk is the bill
 * whose Header/EInvoiceTag equals HENAN_EINVOICE_TAG. The tag check goes through
 * HuNanEFIUtil.getEInvoiceTag, which reads the PDF back through getPdfEmbeddedXml. Signature
 * checks are handed on to PdfVerifyUtils.
 */
package com.prironex.xbrl.util;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 河南财政电子票据
 */
public class HeNanEFIUtil {

    /**
     * 河南财政电子票据标识
     */
    private static final String HENAN_EINVOICE_TAG = "CZ-EI-41";

    /**
     * 获取PDF附件中的xml文件内容，没有时返回null
     */
    public static byte[] getPdfEmbeddedXml(byte[] pdf) throws IOException {
        return getPdfEmbeddedFile(pdf, ".xml");
    }

    /**
     * 获取PDF附件（/Names /EmbeddedFiles）中名称以suffix结尾的文件内容，没有时返回null
     */
    public static byte[] getPdfEmbeddedFile(byte[] pdf, String suffix) throws IOException {
        PdfDocument pdfDocument = new PdfDocument(new PdfReader(new ByteArrayInputStream(pdf)));
        try {
            // Walks the catalog's EmbeddedFiles name tree, and the first name ending in suffix
            // wins, in the map's iteration order.
            Map<String, PdfObject> names = pdfDocument.getCatalog().getNameTree(PdfName.EmbeddedFiles).getNames();
            for (Map.Entry<String, PdfObject> entry : names.entrySet()) {
                // Matching is case sensitive, so an attachment named "bill.XML" does not match
                // ".xml".
                if (entry.getKey().endsWith(suffix)) {
                    PdfDictionary fileSpec = (PdfDictionary) entry.getValue();
                    // Each file specification keeps the file's stream under /F inside its /EF
                    // dictionary, and getBytes returns the decoded content.
                    return fileSpec.getAsDictionary(PdfName.EF).getAsStream(PdfName.F).getBytes();
                }
            }
            return null;
        } finally {
            // The finally block closes the document on both returns and on any exception.
            pdfDocument.close();
        }
    }

    public static boolean isHeNanEFI(String path) {
        // getEInvoiceTag turns every read failure into null, so a broken or non-PDF file gives
        // false here rather than an exception.
        return HENAN_EINVOICE_TAG.equals(HuNanEFIUtil.getEInvoiceTag(path));
    }

    /**
     * PDF签名验证
     */
    public static Map<String, Object> pdfVerifySignInfo(String path) {
        return PdfVerifyUtils.pdfVerifySignInfo(path);
    }
}
