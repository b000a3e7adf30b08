/*
 * Parses XML bytes with dom4j into an ordered fastjson JSONObject built from the root element's
 * children. The path entry point, the UTF-8 entry point and the GBK entry point all end in
 * readXbrlData. readXbrlData sets up the parser and hands the root to the recursive toJson, which
 * decides per child between text, nested object and array.
 */
package com.prironex.xbrl.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 发票XML/XBRL文件解析：根节点下每个子节点以其本地名为键，
 * 有子节点的转为嵌套JSONObject，叶子节点取其文本，同级重名节点转为JSONArray
 */
public class InvXbrlReader {

    /**
     * Reads the whole file and parses it as UTF-8.
     */
    public JSONObject readXbrlDataWithPath(String path) throws Exception {
        return readXbrlDataWithBytes(Files.readAllBytes(Paths.get(path)));
    }

    public JSONObject readXbrlDataWithBytes(byte[] xmlBytes) throws Exception {
        return readXbrlData(xmlBytes, StandardCharsets.UTF_8);
    }

    /**
     * For vouchers whose bytes are GBK; the caller has to know the charset in advance.
     */
    public JSONObject readXbrlDataWithBytesGBK(byte[] xmlBytes) throws Exception {
        return readXbrlData(xmlBytes, Charset.forName("GBK"));
    }

    /**
     * setFeature throws if the underlying parser does not support a feature, so the read then
     * fails before any input is parsed.
     */
    private static JSONObject readXbrlData(byte[] xmlBytes, Charset charset) throws Exception {
        SAXReader saxReader = new SAXReader();
        // 禁止加载外部实体
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The bytes are decoded by the InputStreamReader with the given charset, so the encoding
        // named in the XML declaration does not pick the charset.
        Element root = saxReader.read(new InputStreamReader(new ByteArrayInputStream(xmlBytes), charset)).getRootElement();
        return toJson(root);
    }

    private static JSONObject toJson(Element element) {
        // true asks fastjson for an insertion-ordered map, so keys keep document order.
        JSONObject json = new JSONObject(true);
        for (Element child : element.elements()) {
            // An element without child elements becomes its text, and its attributes are dropped.
            // For example, <v:Fare contextRef="c">1.00</v:Fare> gives "Fare":"1.00", and an empty
            // <xbrli:context/> gives "".
            Object value = child.elements().isEmpty() ? child.getText() : toJson(child);
            // getName is the local name, so prefixes drop, and xbrli:context and v:context would
            // share one key.
            Object existing = json.get(child.getName());
            if (existing == null) {
                json.put(child.getName(), value);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).add(value);
            } else {
                // A second sibling with the same name turns the value into an array, and later
                // ones are appended. Three <Item> siblings give [a,b,c], while a single one stays
                // a plain value.
                JSONArray array = new JSONArray();
                array.add(existing);
                array.add(value);
                json.put(child.getName(), array);
            }
        }
        return json;
    }
}
