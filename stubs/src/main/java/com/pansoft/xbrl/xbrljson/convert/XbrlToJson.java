/*
 * Stand-in for XbrlToJson of the XBRL-to-JSON SDK, which no registry serves: reads the facts of an
 * XBRL instance with dom4j. A deployment puts the SDK's own jar in its place.
 */
package com.pansoft.xbrl.xbrljson.convert;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XbrlToJson {

    /**
     * The facts of the XBRL file (the root's children with a contextRef) under their local names;
     * null where the voucher type is unknown.
     */
    public JSONObject convertXbrlJsonDataWithPath(String path, String voucherType) throws Exception {
        if (voucherType == null) {
            return null;
        }
        JSONObject json = new JSONObject(true);
        for (Element element : new SAXReader().read(new File(path)).getRootElement().elements()) {
            if (element.attribute("contextRef") != null) {
                json.put(element.getName(), element.getText());
            }
        }
        return json;
    }
}
