/*
 * Pulls an embedded payload out of a PDF. It goes from the trailer's Root dictionary to its
 * Attachment dictionary, Base64-decodes the AttachmentData entry and returns the bytes. It returns
 * null when that chain is missing or reading fails.
 */
package com.prironex.xbrl.util;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

public class PDFUtils {

    /**
     * Key names are matched ignoring case at every level. A missing file, an unreadable PDF, an
     * Attachment value that is not a dictionary or invalid Base64 throws an exception, which is
     * printed, and the method returns null.
     */
    public static byte[] getCTPPdfAttachmentData(String path){
        byte[] xmlBytes = null;
        FileInputStream pdfInputStream = null;
        try {
            pdfInputStream = new FileInputStream(path);
            PdfReader pdfReader = new PdfReader(pdfInputStream);
            PdfDocument pdfDocument = new PdfDocument(pdfReader);
            PdfDictionary trailer = pdfDocument.getTrailer();
            Set<Map.Entry<PdfName, PdfObject>> entrySet = trailer.entrySet();
            for (Map.Entry<PdfName, PdfObject> entry : entrySet) {
                if (entry.getKey().getValue().equalsIgnoreCase("ROOT")) {
                    if (entry.getValue().isDictionary()) {
                        PdfDictionary rootDict = (PdfDictionary) entry.getValue();
                        Set<Map.Entry<PdfName, PdfObject>> entrySetRoot = rootDict.entrySet();
                        for (Map.Entry<PdfName, PdfObject> entryRoot : entrySetRoot) {
                            if (entryRoot.getKey().getValue().equalsIgnoreCase("Attachment")) {
                                PdfDictionary attDict = (PdfDictionary) entryRoot.getValue();
                                Set<Map.Entry<PdfName, PdfObject>> entrySetAtt = attDict.entrySet();
                                for (Map.Entry<PdfName, PdfObject> entryAtt : entrySetAtt) {
                                    if (entryAtt.getKey().getValue().equalsIgnoreCase("AttachmentData")) {
                                        // Decodes the entry's string form. If the Attachment
                                        // dictionary has several keys that match ignoring case,
                                        // the last one iterated wins.
                                        xmlBytes = Base64.getDecoder().decode((entryAtt.getValue().toString()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The document is closed here only when walking the PDF succeeds; the finally block
            // below closes the underlying file stream in both cases.
            pdfDocument.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pdfInputStream != null) {
                try {
                    pdfInputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return xmlBytes;
    }
}
