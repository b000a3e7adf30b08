/*
 * Tests XbrlUtils on temporary files that Vouchers.write creates with the given suffix. The tests
 * cover four cases: XML read into nested JSON, that JSON wrapped with a status for a voucher type,
 * refusal of an unknown type, and XBRL from json2Xbrl read back both by XbrlToJson and as plain
 * XML.
 */
package com.prironex.xbrl;

import static com.prironex.xbrl.Vouchers.utf8;
import static com.prironex.xbrl.Vouchers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.pansoft.xbrl.xbrljson.convert.XbrlToJson;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class XbrlUtilsTest {

    @Test
    void readsXmlAsNestedJson() throws Exception {
        Path xml = write(".xml", utf8("<EInvoice><Header><Tag>CZ</Tag></Header>"
                + "<Item><Name>a</Name></Item><Item><Name>b</Name></Item><Total>6.00</Total></EInvoice>"));

        JSONObject json = XbrlUtils.xmltoJson(xml.toString());
        assertEquals("CZ", json.getJSONObject("Header").getString("Tag"));
        // Repeated Item siblings are expected to become a JSON array in document order, so index 1
        // is the second Item with Name "b".
        assertEquals("b", json.getJSONArray("Item").getJSONObject(1).getString("Name"));
        // The text is expected to stay a string with its trailing zeros, not a number.
        assertEquals("6.00", json.getString("Total"));

        JSONObject result = XbrlUtils.getXbrlJsonWithPath(xml.toString(), "DZFP");
        assertEquals(true, result.get("Suc"));
        // The wrapper must hold the same tree that xmltoJson gave, so both reads of one file must
        // agree.
        assertEquals(json, result.getJSONObject("XbrlJson"));
        assertEquals("未验签", result.getString("Remark"));
        // A plain XML file carries no signature, so it is expected to come back marked unverified.
        assertEquals(false, result.get("Verified"));
    }

    @Test
    void malformedXmlIsNotRead() throws Exception {
        // Header is never closed, so the document is not well-formed and the read must report Suc
        // false.
        Path xml = write(".xml", utf8("<EInvoice><Header></EInvoice>"));

        assertEquals(false, XbrlUtils.getXbrlJsonWithPath(xml.toString(), "dzfp").get("Suc"));
    }

    @Test
    void unknownVoucherTypeIsRefused() {
        JSONObject result = XbrlUtils.getXbrlJsonWithPath("any.pdf", "no_such_type");

        assertEquals(false, result.get("Suc"));
        assertEquals("票据类型不存在", result.getString("ErrorMsg"));
        // The string variant signals the same refusal with an empty string instead of a status
        // object.
        assertEquals("", XbrlUtils.getXbrlWithPath("any.pdf", "no_such_type"));
    }

    @Test
    void json2XbrlIsReadBack() throws Exception {
        String xbrl = XbrlUtils.json2Xbrl("{\"InvoiceNumber\":\"0042\",\"TotalAmount\":\"6.00\"}", "rai_issuer");
        Path file = write(".xbrl", utf8(xbrl));

        JSONObject facts = new XbrlToJson().convertXbrlJsonDataWithPath(file.toString(), "rai_issuer");
        assertEquals("0042", facts.getString("InvoiceNumber"));
        assertEquals("6.00", facts.getString("TotalAmount"));
        // Facts written under the rai_issuer prefix are expected back under their local names
        // alone.
        assertEquals("0042", XbrlUtils.xmltoJson(file.toString()).getString("InvoiceNumber"));
        // Input that does not parse as JSON is expected to yield an empty string, not an
        // exception.
        assertEquals("", XbrlUtils.json2Xbrl("not json", "rai_issuer"));
    }
}
