/*
 * Checks and reads an unpacked archive directory that should hold one XML file and one .sign file.
 * Each public method resolves the directory from the path and scans its entry names, picking files
 * by extension; if several names match, the last one in the listing wins. verify runs an SM2
 * signature check over both files' bytes, verifyAndextractXBRL converts the XML to JSON,
 * verifyAndextractXBRLXml returns the XML as UTF-8 text, verifyFileData checks name prefixes, and
 * zipFileType derives a type from the XML name. The methods share no state and need no call order.
 */
package com.prironex.xbrl.util;

import com.alibaba.fastjson.JSONObject;
import com.prironex.xbrl.enums.VoucherTypeEnums;
import com.pansoft.xbrl.xbrljson.convert.XbrlToJson;
import com.ygsoft.abc.mapp.ygca.gwcw.impl.service.SM2SignatureService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceVerifyUtils {
    private final static Logger logger = LoggerFactory.getLogger(InvoiceVerifyUtils.class);

    /**
     * Returns true only when the directory holds exactly two entries, one ending in xml and one in
     * sign, and the signature service accepts the XML bytes against the signature bytes; every
     * other path returns false.
     */
    public static boolean verify(Path workDir) {
        boolean verified = true;
        FileInputStream xmlInputStream = null;
        FileInputStream signInputStream = null;
        try {
            String signFileStr = "";
            String xmlFileStr = "";

            File zipDir = new File(workDir.toAbsolutePath().toString());
            if (!zipDir.exists() || !zipDir.isDirectory()) {
                logger.error("verify异常,目录不存在或不是文件夹:{}", zipDir.getAbsolutePath());
                return false;
            }

            String[] files = zipDir.list();
            // Any count other than two, such as an extra file beside the pair, fails before names
            // are looked at.
            if (files.length != 2) {
                logger.error("verify异常,zip中文件数量不正确，应该为2,实际为：{}", files.length);
                return false;
            }

            // Both checks run for each entry, so for a.xml plus a.sign each path is set once,
            // built as the absolute directory path, a separator and the entry name.
            for (String entry : files) {
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("xml")) {
                    xmlFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("sign")) {
                    signFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
            }


            if (StringUtils.isBlank(xmlFileStr) || StringUtils.isBlank(signFileStr)) {
                logger.error("verify异常,zip中xml或sign文件缺失,xmlFileStr:{},signFileStr:{}", xmlFileStr, signFileStr);
                return false;
            }

            File xmlFile = new File(xmlFileStr);
            File signFile = new File(signFileStr);
            xmlInputStream = new FileInputStream(xmlFile);
            signInputStream = new FileInputStream(signFile);

            // Buffers are sized from each file's length cast to int, and each stream is read once
            // into its buffer.
            byte[] xmlByte = new byte[(int) xmlFile.length()];
            byte[] signByte = new byte[(int) signFile.length()];
            xmlInputStream.read(xmlByte);
            signInputStream.read(signByte);

            SM2SignatureService sm2SignatureService = new SM2SignatureService();
            verified = sm2SignatureService.verify(xmlByte, signByte);
        } catch (Exception e) {
            verified = false;
            logger.error("verify异常,exception:{}", e.getMessage(), e);
        } finally {
            // Runs on every exit from the try, including the early returns taken before either
            // stream is opened.
            IOUtils.closeQuietly(signInputStream, xmlInputStream);
        }
        return verified;
    }

    /**
     * 将目录中的XBRL文件按凭证类型转换为JSON（不验签）
     *
     * @return JSONObject
     */
    public static JSONObject verifyAndextractXBRL(VoucherTypeEnums voucherType, Path workDir) {
        // Stays null on a missing directory, so null is returned for that case as well as for a
        // missing xml or sign entry or any exception.
        JSONObject json = null;
        try {
            String signFileStr = "";
            String xmlFileStr = "";

            File zipDir = new File(workDir.toAbsolutePath().toString());
            if (!zipDir.exists() || !zipDir.isDirectory()) {
                return json;
            }

            String[] files = zipDir.list();
            // No count check here: any number of entries is accepted, and the sign file must exist
            // but is never read.
            for (String entry : files) {
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("xml")) {
                    xmlFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("sign")) {
                    signFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
            }

            if (StringUtils.isBlank(xmlFileStr) || StringUtils.isBlank(signFileStr)) {
                logger.error("verify异常,zip中xml或sign文件缺失,xmlFileStr:{},signFileStr:{}", xmlFileStr, signFileStr);
                return null;
            }

            //按凭证类型将XBRL转换为JSON
            XbrlToJson xtj = new XbrlToJson();
            // Passes the XML path and the voucher type's code to the converter; its result is
            // returned as is.
            json = xtj.convertXbrlJsonDataWithPath(xmlFileStr, voucherType.getCode());

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("verifyAndextractXBRL异常,exception:{}", e.getMessage(), e);
            return null;
        }
        return json;
    }

    public static String verifyAndextractXBRLXml(VoucherTypeEnums voucherType, Path workDir) {
        // Empty string for a missing directory or an XML file gone after listing; null for a
        // missing xml or sign entry or any exception.
        String xml = "";
        try {
            String signFileStr = "";
            String xmlFileStr = "";

            File zipDir = new File(workDir.toAbsolutePath().toString());
            if (!zipDir.exists() || !zipDir.isDirectory()) {
                return xml;
            }

            String[] files = zipDir.list();

            for (String entry : files) {
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("xml")) {
                    xmlFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
                if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("sign")) {
                    signFileStr = workDir.toAbsolutePath().toString() + (File.separator + entry);
                }
            }


            if (StringUtils.isBlank(xmlFileStr) || StringUtils.isBlank(signFileStr)) {
                logger.error("verify异常,zip中xml或sign文件缺失,xmlFileStr:{},signFileStr:{}", xmlFileStr, signFileStr);
                return null;
            }

            File xbrlFile = new File(xmlFileStr);


            // Skips reading if the listed XML file no longer exists; otherwise the whole file is
            // decoded as UTF-8.
            if (xbrlFile.exists()) {
                //转byte数组
                byte[] xmlByte = FileUtils.File2byte(xbrlFile);
                //xmlByte转string编码
                xml = new String(xmlByte, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("verifyAndextractXBRL异常,exception:{}", e.getMessage(), e);
            return null;
        }
        return xml;
    }

    /**
     * 判断文件夹任意文件是否符合要求
     *
     * @param workDir
     */
    public static boolean verifyFileData(Path workDir) {
        // Starts true, so a missing path, a non-directory or an empty directory all pass.
        boolean verified = true;
        try {
            File zipDir = new File(workDir.toAbsolutePath().toString());
            if (zipDir.exists() && zipDir.isDirectory()) {
                String[] files = zipDir.list();
                // 判断文件名称
                for (String entry : files) {
                    // One entry without the case-sensitive inv_ prefix fails the check; later
                    // entries cannot reset it to true.
                    if (!entry.startsWith("inv_")) {
                        verified = false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            verified = false;

        }

        return verified;
    }

    /**
     * 获取zip文件夹类型
     *
     * @param workDir
     * @return 返回xml文件名中第三个下划线之前的部分，失败时返回空串
     */
    public static String zipFileType(Path workDir) {
        try {
            String xmlFileStr = "";

            File zipDir = new File(workDir.toAbsolutePath().toString());
            // With no directory, xmlFileStr stays empty, extractString throws, and the catch
            // yields the empty string.
            if (zipDir.exists() && zipDir.isDirectory()) {
                String[] files = zipDir.list();

                if (files.length != 2) {
                    logger.error("verify异常,zip中文件数量不正确，应该为2,实际为：{}", files.length);
                    return "";
                }

                for (String entry : files) {
                    if (FileUtils.getUperFileExt(entry).equalsIgnoreCase("xml")) {
                        xmlFileStr = entry;
                    }
                }

            }

            return extractString(xmlFileStr);
        } catch (Exception e) {
            logger.error("verify异常,exception:{}", e.getMessage(), e);
        }
        return "";
    }


    /**
     * Cuts before the third underscore: for inv_a_b_c.xml the underscores sit at 3, 5 and 7,
     * giving inv_a_b. With no underscore or exactly two, the third index is -1 and substring
     * throws; with exactly one, the third search restarts at 0 and the result ends before that
     * underscore.
     */
    private static String extractString(String fileName) {
        int firstUnderscoreIndex = fileName.indexOf("_", 0);
        int secondUnderscoreIndex = fileName.indexOf("_", firstUnderscoreIndex + 1);
        int thirdUnderscoreIndex = fileName.indexOf("_", secondUnderscoreIndex + 1);
        return fileName.substring(0, thirdUnderscoreIndex);
    }

}
