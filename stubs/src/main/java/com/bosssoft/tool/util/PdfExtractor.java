/*
 * Stand-in for PdfExtractor of the fiscal e-bill SDK, which no registry serves: the XML embedded
 * in a bill's PDF, read with iText. A deployment puts the SDK's own jar in its place.
 */
package com.bosssoft.tool.util;

import com.prironex.xbrl.util.HeNanEFIUtil;

public class PdfExtractor {

    /**
     * The bytes of the PDF's embedded file whose name ends in .xml; null where there is none.
     */
    public static byte[] mainXml(byte[] pdf) throws Exception {
        return HeNanEFIUtil.getPdfEmbeddedFile(pdf, ".xml");
    }
}
