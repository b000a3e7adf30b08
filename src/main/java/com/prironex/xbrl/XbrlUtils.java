/*
 * Reads a voucher or invoice file from a path and returns either its embedded XBRL/XML text or a
 * result map holding the parsed JSON plus signature-check results. The two public entry points
 * normalise the voucher type, look it up in VoucherTypeEnums, and send the path to a private
 * reader chosen by the file's format. Those readers work with OFD files, PDFs with attachments,
 * and zip packages. The JSON readers start from a map preset to Suc=true with empty ErrorMsg and
 * Remark, add XbrlJson, and merge in the keys returned by the matching verify utility. Most
 * failures are caught and logged. Text readers then return "" and JSON readers set Suc to false,
 * so callers must check results rather than expect exceptions.
 */
package com.prironex.xbrl;

import api.VoucherFileInfo;
import api.VoucherFileUtil;

import com.alibaba.fastjson.JSONObject;
import com.bosssoft.tool.util.PdfExtractor;
import com.prironex.xbrl.enums.VoucherTypeEnums;
import com.prironex.xbrl.util.FileUtils;
import com.prironex.xbrl.util.HeNanEFIUtil;
import com.prironex.xbrl.util.HuNanEFIUtil;
import com.prironex.xbrl.util.IOUtils;
import com.prironex.xbrl.util.InvXbrlReader;
import com.prironex.xbrl.util.InvoiceVerifyUtils;
import com.prironex.xbrl.util.OfdVerifyUtils;
import com.prironex.xbrl.util.PDFUtils;
import com.prironex.xbrl.util.PdfVerifyUtils;
import com.prironex.xbrl.util.ZipUtils;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNameTree;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfReader;
import com.pansoft.xbrl.xbrljson.convert.XbrlToJson;
import com.zhejiang.BillExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Xbrl文件解析
 */
public class XbrlUtils {

	private static final Logger logger = LoggerFactory.getLogger(XbrlUtils.class);
	/**
	 * Result-map keys. Verified is also read back from the maps returned by the
	 * signature-verification utilities, so those maps must use the same spelling.
	 */
	private final static String KEY_SUC = "Suc";
	private final static String KEY_REMARK = "Remark";
	private final static String KEY_ERRORMSG = "ErrorMsg";
	private final static String KEY_XBRL_JSON = "XbrlJson";
	private final static String KEY_VERIFIED = "Verified";
	private final static String KEY_ROOT_VERIFIED = "RootVerified";
	private final static String KEY_VERIFIED_EX = "VerifyException";

	/**
	 * Delegates to VoucherFileUtil. Any exception is logged and "" is returned, so a failed
	 * conversion looks the same to the caller as empty output.
	 */
	public static String json2Xbrl(String jsonValue, String configId) {
		String xbrl = "";
		try {
			xbrl = VoucherFileUtil.json2Xbrl(jsonValue, configId);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xbrl;
	}
	
	/**
	 * 
	 * @param path
	 * @param voucherType
	 * @return JSONObject Suc为true代表正常，false代表异常
	 */
	public static JSONObject getXbrlJsonWithPath(String path, String voucherType) {
		
        // These defaults survive only on the unknown-type path and when an exception occurs before
        // dispatch. Each case below replaces returnMap with the reader's own map.
        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

		try {
			// A null or blank type becomes "", which avoids a null-pointer exception from
			// toLowerCase. Any other value is lowercased, so the lookup key does not depend on the
			// caller's casing.
			voucherType = StringUtils.isBlank(voucherType) ? "" : voucherType.toLowerCase();
			VoucherTypeEnums typeEnum = VoucherTypeEnums.getEnum(voucherType);
			// An unrecognised type returns Suc=false with a "voucher type does not exist" message,
			// without touching the file.
			if (typeEnum == null) {
				returnMap.put(KEY_SUC, false);
				returnMap.put(KEY_ERRORMSG, "票据类型不存在");
				return new JSONObject(returnMap);
			}

			// Some reader branches return a fastjson JSONObject instead of the HashMap. Both are
			// Maps, so either can be assigned here. When adding a type, keep this switch in step
			// with the one in getXbrlWithPath.
			switch (typeEnum) {
				// 全电发票(增值税专用发票-开票方、增值税专用发票-受票方、增值税普通发票-开票方、增值税普通发票-受票方)
				case INV_SPCL_ISSUER:
				case INV_SPCL_RECEIVER:
				case INV_ORD_ISSUER:
				case INV_ORD_RECEIVER:
					returnMap = readInvOrdXbrlJson(path, voucherType);
					break;
				// 通用（国普）机打发票-开票方/受票方
				case NTREV_GPM_ISSUER:
				case NTREV_GPM_RECEIVER:
					returnMap = readGpmXbrlJson(path, voucherType);
					break;
				case DZPT:
					returnMap = readDzfpXbrlJson(path, voucherType);
					break;
				//电子发票、浙江电子专票
				case EFI:
					returnMap = readEFIXbrlJson(path, voucherType);
					break;
				case CTP:
					returnMap = readCTPXbrlJson(path, voucherType);
					break;
				// Every enum value not listed above is treated as an OFD file carrying XBRL, read
				// through readOFDXbrlJson.
				default:
					returnMap = readOFDXbrlJson(path, voucherType);
			}
		} catch (Exception e) {
			returnMap.put(KEY_SUC, false);
			logger.error(e.getLocalizedMessage(), e);
		}

		return new JSONObject(returnMap);
	}
	
	/**
	 * 获取Xbrl字符串
	 * 
	 * @param path
	 * @return
	 */
	public static String getXbrlWithPath(String path, String voucherType) {

		// Stays "" for an unknown type, for an exception, and for any reader that finds no XBRL.
		String xml = "";
		try {
			voucherType = StringUtils.isBlank(voucherType) ? "" : voucherType.toLowerCase();
			VoucherTypeEnums typeEnum = VoucherTypeEnums.getEnum(voucherType);
			if (typeEnum == null) {
				return xml;
			}

			// Same routing as getXbrlJsonWithPath, except that each case returns raw XBRL/XML text
			// instead of parsed JSON.
			switch (typeEnum) {
				// 全电发票(增值税专用发票-开票方、增值税专用发票-受票方、增值税普通发票-开票方、增值税普通发票-受票方)
				case INV_SPCL_ISSUER:
				case INV_SPCL_RECEIVER:
				case INV_ORD_ISSUER:
				case INV_ORD_RECEIVER:
					xml = readInvOrdXbrl(path, voucherType);
					break;
				// 通用（国普）机打发票-开票方/受票方
				case NTREV_GPM_ISSUER:
				case NTREV_GPM_RECEIVER:
					xml = readGpmXbrl(path, voucherType);
					break;
				case DZPT:
					xml = readDzfpXbrl(path, voucherType);
					break;
				case EFI:
					xml = readEFIXbrl(path, voucherType);
					break;
				case CTP:
					xml = readCTPXbrl(path, voucherType);
					break;
				default:
					xml = readOFDXbrl(path, voucherType);
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xml;
	}
	
    /**
     * xml转json
     */
    public static JSONObject xmltoJson(String path) {
        // 解析发票文件
        InvXbrlReader xbrlReader = new InvXbrlReader();
        // 返回结果
        JSONObject json = null;
        try {
        	// Returns null when reading or parsing fails. The exception is only logged.
        	json = xbrlReader.readXbrlDataWithPath(path);
        } catch (Exception e) {
        	logger.error(e.getLocalizedMessage(), e);
        }
        return json;
    }

	/**
	 * 全电发票-开票方/受票方
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readInvOrdXbrlJson(String path, String voucherType) {
		// The suffix test is case-sensitive and mixed. For example, "a.zip" and "a.ZIP" go to the
		// zip reader, "a.Zip" falls through to the OFD reader, and "abczip" (no dot) is treated as
		// a zip.
		if (path.endsWith("zip") || path.endsWith(".ZIP")) {
			return readInvXbrlJson(path, voucherType);
		}
		return readInvOFDXbrlJson(path, voucherType);
	}

	/**
	 * 全电发票-开票方/受票方
	 *
	 * @param path
	 * @return
	 */
	private static String readInvOrdXbrl(String path, String voucherType) {
		// Uses the same suffix rule as readInvOrdXbrlJson, so both entry points pick the same
		// format for a given path.
		if (path.endsWith("zip") || path.endsWith(".ZIP")) {
			return readInvXbrl(path, voucherType);
		}
		return readInvOFDXbrl(path, voucherType);
	}

	/**
	 * 全电发票 -ofd
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readInvOFDXbrlJson(String path, String voucherType) {

        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

		try {
			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromOFD(path);
			// A null result means no XBRL could be extracted from the OFD. The method returns
			// early with Suc=false and adds no verification keys.
			if(voucherFileInfo == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}
			// 解析发票文件
			InvXbrlReader xbrlReader = new InvXbrlReader();
			/** 返回结果 */
			JSONObject xbrlJson = xbrlReader.readXbrlDataWithPath(voucherFileInfo.getXbrlFilePath());

			// Unlike the PDF readers, a null parse does not return early here. XbrlJson is stored
			// as null and the OFD signature check still runs.
			if (xbrlJson == null) {
				returnMap.put(KEY_SUC, false);
			}

			returnMap.put(KEY_XBRL_JSON, xbrlJson);

			// 签名信息
			Map<String, Object> verifyMap = OfdVerifyUtils.verify(path);
			// The verification keys are merged last, so any key it shares with the preset defaults
			// replaces the preset value.
			returnMap.putAll(verifyMap);
		} catch (Exception e) {
			returnMap.put(KEY_SUC, false);
			logger.error(e.getLocalizedMessage(), e);
		}
		return returnMap;
	}

	/**
	 * 全电发票 -ofd
	 *
	 * @param path
	 * @return
	 */
	private static String readInvOFDXbrl(String path, String voucherType) {
 
		String xml = "";
		try {
			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromOFD(path);
			// The extracted XBRL file is decoded as UTF-8. If the extraction result is null or the
			// file is missing, xml stays "".
			if (voucherFileInfo == null) {
				xml = "";
			} else {
				String xbrlpath = voucherFileInfo.getXbrlFilePath();
				// 根据路径加载Xbrl文件
				File xbrlFile = new File(xbrlpath);
				// 如果文件存在，读取文件内容
				if (xbrlFile.exists()) {
					byte[] xmlBytes = FileUtils.File2byte(xbrlFile);
					xml = new String(xmlBytes, "UTF-8");
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xml;
	}

	/**
	 * 全电发票 -xml
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readInvXbrlJson(String path, String voucherType) {

        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

		// 创建一个临时目录
		Path workDir = null;
		try {
			// A fresh temporary directory is created for each call. The finally block removes it,
			// including on the early returns below.
			workDir = Files.createTempDirectory("invoice-tmp-");
			// 解压zip到临时目录，并验证是否正确
			boolean verifyZip = verifyInvZip(path, workDir);
			returnMap.put(KEY_VERIFIED, verifyZip);
			// The zip path never sets RootVerified to true.
			returnMap.put(KEY_ROOT_VERIFIED, false);
			// This data check alone decides whether extraction continues. A false result from
			// verifyInvZip does not stop it: extraction still happens, with Verified left false.
			boolean verifyFile = InvoiceVerifyUtils.verifyFileData(workDir);
			if (verifyFile) {
				// The invoice type is taken from the unpacked contents, not from the voucherType
				// argument, and then drives how the XBRL is checked and extracted.
				String fileType = InvoiceVerifyUtils.zipFileType(workDir);
				JSONObject xbrlJson = InvoiceVerifyUtils.verifyAndextractXBRL(VoucherTypeEnums.getEnum(fileType), workDir);
				// A null parse marks both Verified and Suc false. The map returned in this case
				// has no XbrlJson key.
				if (xbrlJson == null) {
					returnMap.put(KEY_VERIFIED, false);
					returnMap.put(KEY_SUC, false);
					return returnMap;
				}
				returnMap.put(KEY_XBRL_JSON, xbrlJson);
			} else {
				returnMap.put(KEY_VERIFIED, false);
				returnMap.put(KEY_SUC, false);
				return returnMap;
			}
		} catch (Exception e) {
			returnMap.put(KEY_SUC, false);
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			// Runs on every exit path. deleteWorkDir ignores a null directory, which happens when
			// createTempDirectory itself threw.
			deleteWorkDir(workDir);
		}
		return returnMap;

	}

	/**
	 * 全电发票 -xml
	 *
	 * @param path
	 * @return
	 */
	private static String readInvXbrl(String path, String voucherType) {

        String xml = "";
		// 创建一个临时目录
		Path workDir = null;
		try {
			workDir = Files.createTempDirectory("invoice-tmp-");
			// 解压zip到临时目录，并验证是否正确
			verifyInvZip(path, workDir);
			boolean verifyFile = InvoiceVerifyUtils.verifyFileData(workDir);
			if (verifyFile) {
				// 获取文件类型
				String fileType = InvoiceVerifyUtils.zipFileType(workDir);
				xml = InvoiceVerifyUtils.verifyAndextractXBRLXml(VoucherTypeEnums.getEnum(fileType), workDir);
			} 
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			deleteWorkDir(workDir);
		}
        return xml;
	}

	/**
	 * 通用机打发票
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readGpmXbrlJson(String path, String voucherType) {
        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

		try {
			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromPDF(path);
			if(voucherFileInfo == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}
			// The conversion is driven by the voucher type that the extractor reports, not by the
			// caller's voucherType.
			XbrlToJson xtj = new XbrlToJson();
			/** 返回结果 */
			JSONObject xbrlJson = xtj.convertXbrlJsonDataWithPath(voucherFileInfo.getXbrlFilePath(),
					voucherFileInfo.getVoucherType());

			if (xbrlJson == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}
			returnMap.put(KEY_XBRL_JSON, xbrlJson);

            // 签名信息
            Map<String, Object> verifyMap = PdfVerifyUtils.verifyGPMSignInfo(path);
            // verifyGPMSignInfo must put a Boolean under Verified. If the key is absent, unboxing
            // throws, the catch runs, and Suc becomes false.
            boolean gmVerified = (Boolean) verifyMap.get(KEY_VERIFIED);
            if(!gmVerified) {
            	// When the specialised signature check fails, the generic PDF check is tried. Its
            	// map then replaces the first map entirely, so none of the first map's keys are
            	// merged.
            	verifyMap = PdfVerifyUtils.pdfVerifySignInfo(path);
            }
            returnMap.putAll(verifyMap);
		} catch (Exception e) {
			returnMap.put(KEY_SUC, false);
			logger.error(e.getLocalizedMessage(), e);
		}
		return returnMap;
	}

	/**
	 * 通用机打发票
	 *
	 * @param path
	 * @return
	 */
	private static String readGpmXbrl(String path, String voucherType) {
		String xml = "";
		try {
			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromPDF(path);
			// Same extraction as readGpmXbrlJson, but the extracted file is returned as UTF-8 text
			// instead of being converted.
			if(voucherFileInfo == null) {
				xml = "";
			}else {
				String xbrlpath = voucherFileInfo.getXbrlFilePath();
				// 根据路径加载Xbrl文件
				File xbrlFile = new File(xbrlpath);
				// 如果文件存在
				if (xbrlFile.exists()) {
					// 读取文件内容
					byte[] xmlBytes = FileUtils.File2byte(xbrlFile);
					xml = new String(xmlBytes, "UTF-8");
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}

		return xml;
	}

    /**
     * 电子发票、浙江电子专票
     * @param path
     * @return
     */
    private static Map<String, Object> readEFIXbrlJson(String path, String voucherType) {

		// 返回的Map对象
        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

        try {
            // 获取到Xbrl文件原始字节数据
            byte[] xmlBytes;

            // All three detectors run on every call, and each opens the file. The branches then
            // give precedence in this order: Zhejiang, then Henan, then Hunan, then the generic
            // electronic invoice.
            boolean isZjEFI = isZheJiangEFI(path);
            boolean isHenanEFI = HeNanEFIUtil.isHeNanEFI(path);
            boolean isHunanEFI = HuNanEFIUtil.isHuNanEFI(path);
            if (isZjEFI) {

                // 浙江电子专票
                File file =new File(path);
                // BillExtractor works on the whole PDF loaded into memory and returns the embedded
                // XML bytes.
                xmlBytes = BillExtractor.pdfToXml(Files.readAllBytes(file.toPath()));

                // 解析为json
                InvXbrlReader invXbrlReader = new InvXbrlReader();
                JSONObject xbrlJson = invXbrlReader.readXbrlDataWithBytes(xmlBytes);
                if (xbrlJson == null) {
                    returnMap.put(KEY_SUC, false);
                    return new JSONObject(returnMap);
                }
                returnMap.put(KEY_XBRL_JSON, xbrlJson);

                // 签名信息
                Map<String, Object> verifyMap = PdfVerifyUtils.pdfVerifySignInfo(path);
                returnMap.putAll(verifyMap);
            } else if (isHenanEFI) {

                // 河南电子发票
                File file =new File(path);
                // Henan files use their own extractor and their own signature check, both from
                // HeNanEFIUtil.
                xmlBytes = HeNanEFIUtil.getPdfEmbeddedXml(Files.readAllBytes(file.toPath()));
                // 解析为json
                InvXbrlReader invXbrlReader = new InvXbrlReader();
                JSONObject xbrlJson = invXbrlReader.readXbrlDataWithBytes(xmlBytes);
                if (xbrlJson == null) {
                    returnMap.put(KEY_SUC, false);
                    return new JSONObject(returnMap);
                }
                returnMap.put(KEY_XBRL_JSON, xbrlJson);

                // 签名信息
                Map<String, Object> verifyMap = HeNanEFIUtil.pdfVerifySignInfo(path);
                returnMap.putAll(verifyMap);
            } else if (isHunanEFI) {
				// Reads the attached XML from the path. A null result, meaning no attachment was
				// found, is handled below as Suc=false.
				xmlBytes = HuNanEFIUtil.getPdfAttachedXml(path);
				// 解析为json
				if(xmlBytes != null) {
					InvXbrlReader invXbrlReader = new InvXbrlReader();
					JSONObject xbrlJson = invXbrlReader.readXbrlDataWithBytes(xmlBytes);
					if (xbrlJson == null) {
						returnMap.put(KEY_SUC, false);
						return new JSONObject(returnMap);
					}
					returnMap.put(KEY_XBRL_JSON, xbrlJson);
				} else {
					returnMap.put(KEY_SUC, false);
					return new JSONObject(returnMap);
				}

				// 签名信息
				Map<String, Object> verifyMap = new HashMap<>();
				returnMap.put(KEY_REMARK, "未验签");
				verifyMap.put(KEY_VERIFIED, false);
				verifyMap.put(KEY_ROOT_VERIFIED, false);
				verifyMap.put("SignatureInfo", new JSONObject());

				returnMap.putAll(verifyMap);
			} else {
                // 电子发票
                File file =new File(path);
                // Fallback for other electronic invoices. PdfExtractor takes the main XML from the
                // PDF bytes.
                xmlBytes = PdfExtractor.mainXml(Files.readAllBytes(file.toPath()));
				// 解析为json
				InvXbrlReader invXbrlReader = new InvXbrlReader();
				JSONObject xbrlJson = invXbrlReader.readXbrlDataWithBytes(xmlBytes);
				// 解析结果是否为空
				if (xbrlJson != null) {
					returnMap.put(KEY_XBRL_JSON, xbrlJson);
					// If the check fails, its map is overwritten with the same not-verified
					// placeholder used for Hunan files before merging. This requires
					// verifyGPMSignInfo to return a mutable map.
					Map<String, Object> verifyMap = PdfVerifyUtils.verifyGPMSignInfo(path);
					boolean verified = (Boolean) verifyMap.get(KEY_VERIFIED);
					if(!verified) {
						returnMap.put(KEY_REMARK, "未验签");
						verifyMap.put(KEY_VERIFIED, false);
						verifyMap.put(KEY_ROOT_VERIFIED, false);
						verifyMap.put("SignatureInfo", new JSONObject());
					}
					returnMap.putAll(verifyMap);
				} else {
					returnMap.put(KEY_SUC, false);
					return new JSONObject(returnMap);
				}
            }

        } catch (Exception e) {
            returnMap.put(KEY_SUC, false);
            logger.error(e.getLocalizedMessage(), e);
        }
        return returnMap;
    }


	/**
	 * CTP票据，解析pdf附件中的xml
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readCTPXbrlJson(String path, String voucherType) {

		// 返回的Map对象
	    Map<String,Object> returnMap = new HashMap<String, Object>();
	    returnMap.put(KEY_SUC, true);
	    returnMap.put(KEY_ERRORMSG, "");
		returnMap.put(KEY_REMARK, "");
	    try {
			//获取CTP的xml格式附件
			byte[] xmlBytes = PDFUtils.getCTPPdfAttachmentData(path);
			if(xmlBytes == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}

		    // The parser is set not to resolve external general or parameter entities and not to
		    // load external DTDs while reading the attachment.
		    SAXReader saxReader = new SAXReader();
		    // 禁止加载外部实体
		    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        InputStream xmlInput = new ByteArrayInputStream(xmlBytes);
	        Document document = saxReader.read(xmlInput);
	        // The attachment's root must have a Voucher child holding Base64 text. If that child
	        // is absent, el is null, the following line throws, and the catch sets Suc=false.
	        Element el = document.getRootElement().element("Voucher");
			byte[] voucherxmlBytes = Base64.getDecoder().decode(el.getText().getBytes());
			// The decoded voucher is read as GBK and then re-encoded as GBK for the GBK-specific
			// reader, so the bytes the reader receives match the decoded bytes for text GBK can
			// represent.
			String voucherxml = new String(voucherxmlBytes, "GBK");

			// 解析为json
			InvXbrlReader invXbrlReader = new InvXbrlReader();
			JSONObject xbrlJson = invXbrlReader.readXbrlDataWithBytesGBK(voucherxml.getBytes("GBK"));

			// 解析结果是否为空
			if (xbrlJson == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}

			returnMap.put(KEY_XBRL_JSON, xbrlJson);
			// CTP files have their own signature check, which is merged last like the others.
			Map<String, Object> verifyMap = PdfVerifyUtils.pdfVerifyCPTSignInfo(path);
			returnMap.putAll(verifyMap);
	    } catch (Exception e) {
	    	returnMap.put(KEY_SUC, false);
	        logger.error(e.getLocalizedMessage(), e);
	    }
	    return returnMap;
	}

	/**
	 * CTP票据，pdf附件中的凭证xml
	 * @param path
	 * @return
	 */
	private static String readCTPXbrl(String path, String voucherType) {
		String xml = "";
		try {
			//获取CTP的xml格式附件
			byte[] xmlBytes = PDFUtils.getCTPPdfAttachmentData(path);
			if (xmlBytes != null) {
				SAXReader saxReader = new SAXReader();
				// 禁止加载外部实体
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The same chain as readCTPXbrlJson in one expression: take the attachment, get
				// the root's Voucher child, Base64-decode its text, and read it as GBK. A missing
				// Voucher child throws, and xml stays "".
				Element el = saxReader.read(new ByteArrayInputStream(xmlBytes)).getRootElement().element("Voucher");
				xml = new String(Base64.getDecoder().decode(el.getText().getBytes()), "GBK");
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xml;
	}

	private static String readEFIXbrl(String path, String voucherType) {
		String xml = "";

		try {
		    // Only the Zhejiang check is made here. Henan and Hunan files, which have their own
		    // branches in readEFIXbrlJson, go through PdfExtractor in this method.
		    boolean isZjEFI = isZheJiangEFI(path);
		    byte[] xmlBytes;
		    // 浙江EFI电子票据
            if(isZjEFI){
                File file =new File(path);
                xmlBytes = BillExtractor.pdfToXml(Files.readAllBytes(file.toPath()));
                xml = new String(xmlBytes, "UTF-8");
            }else{
                File file =new File(path);
                xmlBytes = PdfExtractor.mainXml(Files.readAllBytes(file.toPath()));
                xml = new String(xmlBytes, "UTF-8");
            }
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xml;
	}

    /**
     * 通过其中文件名:hidexml.zip或voucher_issuer.xbrl判断是否为浙江电子票据
     * @param path
     * @return
     */
    private static boolean isZheJiangEFI(String path) {
		// Opens the PDF with iText and inspects the EmbeddedFiles name tree. A PDF with no
		// embedded files is not treated as Zhejiang.
		boolean isZjEFI = false;
        FileInputStream signInputStream = null;
		try {
			signInputStream = new FileInputStream(path);
			PdfReader pdfReader = new PdfReader(signInputStream);
			PdfDocument pdfDocument = new PdfDocument(pdfReader);
            // 复杂树结构
            PdfNameTree ptree = pdfDocument.getCatalog().getNameTree(PdfName.EmbeddedFiles);
            // 没有附件
            if (ptree == null || ptree.getNames() == null) {
                return isZjEFI;
            }
            Map<String, PdfObject> names = ptree.getNames();
            if (names.size() > 0) {
                // 检测其中是否存在hidexml.zip文件
                for (String key : ptree.getNames().keySet()) {
                    // An attachment name only has to contain "hidexml.zip", but it must end with
                    // "voucher_issuer.xbrl". For example, "data/voucher_issuer.xbrl" matches and
                    // "voucher_issuer.xbrl.bak" does not. One match is enough.
                    if (key.contains("hidexml.zip") || key.endsWith("voucher_issuer.xbrl")) {
                    	isZjEFI = true;
                    }
                }
            }
		} catch (Exception e) {
			// Any failure to open or read the PDF is printed, and the method returns false, so the
			// caller falls through to the other branches.
			e.printStackTrace();
		} finally {
            // Closes the input stream that the reader was built on. A failure to close is ignored.
            if (signInputStream != null) {
                try {
                    signInputStream.close();
                } catch (IOException e) {
                }
            }
		}
		return isZjEFI;

	}

	/**
	 * 门票，定额，行程单
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readOFDXbrlJson(String path, String voucherType) {

        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

		try {

			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromOFD(path);
			if(voucherFileInfo == null) {
				returnMap.put(KEY_SUC, false);
				return new JSONObject(returnMap);
			}
			// xbrl转json
			XbrlToJson xtj = new XbrlToJson();
			/** 返回结果 */
			JSONObject xbrlJson = xtj.convertXbrlJsonDataWithPath(voucherFileInfo.getXbrlFilePath(), voucherFileInfo.getVoucherType());
            // If the OFD reports no voucher type, or the typed conversion returns null, the
            // extracted file is re-parsed with the generic InvXbrlReader as a second attempt.
            if (voucherFileInfo.getVoucherType() == null ||  xbrlJson == null) {
                String xbrlpath = voucherFileInfo.getXbrlFilePath();
                // 根据路径加载Xbrl文件
                File xbrlFile = new File(xbrlpath);
                // 如果文件存在
                if (xbrlFile.exists()) {
                    // 读取文件内容
                    byte[] xmlBytes = FileUtils.File2byte(xbrlFile);
                    // 解析为json
                    InvXbrlReader invXbrlReader = new InvXbrlReader();
                    xbrlJson = invXbrlReader.readXbrlDataWithBytes(xmlBytes);
                }
            }

			// 解析结果是否为空
			if (xbrlJson == null) {
				returnMap.put(KEY_SUC, false);
			}

			returnMap.put(KEY_XBRL_JSON, xbrlJson);
			Map<String, Object> verifyMap = OfdVerifyUtils.verify(path);
			returnMap.putAll(verifyMap);
		} catch (Exception e) {
			returnMap.put(KEY_SUC, false);
			logger.error(e.getLocalizedMessage(), e);
		}
		return returnMap;
	}

	/**
	 * 门票，定额，行程单
	 *
	 * @param path
	 * @return
	 */
	private static String readOFDXbrl(String path, String voucherType) {
		String xml = "";
		try {
			// 提取xbrl文件
			VoucherFileInfo voucherFileInfo = VoucherFileUtil.extractXBRLFromOFD(path);
			if(voucherFileInfo == null) {
				xml = "";
			}else {
				String xbrlpath = voucherFileInfo.getXbrlFilePath();
				// 根据路径加载Xbrl文件
				File xbrlFile = new File(xbrlpath);
				// 如果文件存在
				if (xbrlFile.exists()) {
					// 读取文件内容
					byte[] xmlBytes = FileUtils.File2byte(xbrlFile);
					xml = new String(xmlBytes, "UTF-8");
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return xml;
	}

	/**
	 * 电子票据
	 *
	 * @param path
	 * @return
	 */
	private static Map<String, Object> readDzfpXbrlJson(String path, String voucherType) {

		// 返回的Map对象
        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put(KEY_SUC, true);
        returnMap.put(KEY_ERRORMSG, "");
        returnMap.put(KEY_REMARK, "");

        // 解析发票文件
        InvXbrlReader xbrlReader = new InvXbrlReader();
        JSONObject json = null;
        try {
        	// Parses the file at path directly as XBRL, while readDzfpXbrl first extracts XML from
        	// a PDF with BillExtractor. The two entry points therefore expect different inputs for
        	// this type.
        	json = xbrlReader.readXbrlDataWithPath(path);
        	if (json == null) {
        		returnMap.put(KEY_SUC, false);
        	}
        	returnMap.put(KEY_XBRL_JSON, json);
			// This type is never signature-checked. The same not-verified placeholder is added
			// even when parsing returned null.
			returnMap.put(KEY_REMARK, "未验签");
			Map<String, Object> verifyMap = new HashMap<>();
			verifyMap.put(KEY_VERIFIED, false);
			verifyMap.put(KEY_ROOT_VERIFIED, false);
			verifyMap.put("SignatureInfo", new JSONObject());
			returnMap.putAll(verifyMap);
        } catch (Exception e) {
        	// Failures here set Suc=false without logging, unlike the other readers.
        	returnMap.put(KEY_SUC, false);
        }

		return returnMap;
	}

	/**
	 * 电子票据
	 *
	 * @param path
	 * @return
	 */
	private static String readDzfpXbrl(String path, String voucherType) {
        String xml = "";
        try {
            // byte数组
            File file =new File(path);
            // Loads the whole PDF into memory, extracts the XML with BillExtractor, and returns it
            // as UTF-8 text.
            byte[] xmlBytes = BillExtractor.pdfToXml(Files.readAllBytes(file.toPath()));
            // 字符串
            xml = new String(xmlBytes, "UTF-8");
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        return xml;
	}



	/**
	 * 验证zip
	 *
	 * @param zipPath
	 * @param workDir
	 * @return
	 */
	private static boolean verifyInvZip(String zipPath, Path workDir) {
		InputStream zipFileInputStream = null;
		try {
			// Unpacks the zip into workDir and then runs the invoice check on the unpacked files.
			// Callers rely on the unpacking even when they ignore the result.
			zipFileInputStream = new FileInputStream(zipPath);
			// 解压zip到当前临时目录
			ZipUtils.unZipFiles(zipFileInputStream, workDir.toAbsolutePath().toString() + File.separator);
			// 解析驱动目录中的电票文件，并验证是否正确
			return InvoiceVerifyUtils.verify(workDir);
		} catch (IOException e) {
			// Only IOException is turned into a false result here. Other exceptions reach the
			// caller's catch block.
			e.printStackTrace();
		} finally {
			if (zipFileInputStream != null) {
				IOUtils.closeQuietly(zipFileInputStream);
			}
		}
		return false;
	}

	/**
	 * 删除解压zip用的临时目录
	 */
	private static void deleteWorkDir(Path workDir) {
		// A null workDir means createTempDirectory failed, so there is nothing to delete. Deletion
		// problems are ignored.
		if (workDir != null) {
			org.apache.commons.io.FileUtils.deleteQuietly(workDir.toFile());
		}
	}

}
