/*
 * Maps each lowercase voucher-type code to a Chinese description of an electronic voucher or
 * receipt kind, with issuer and receiver variants for most kinds. getEnum finds a constant by
 * code, and message rewrites the text stored on the shared constant itself.
 */
package com.prironex.xbrl.enums;

import java.text.MessageFormat;
import java.util.Arrays;

public enum VoucherTypeEnums {
	/**
	 * 电子凭证类型
	 */
	INV_ORD_ISSUER("inv_ord_issuer", "增值税电子普通发票(开具方)"),

	INV_ORD_RECEIVER("inv_ord_receiver", "增值税电子普通发票(接收方)"),

	INV_SPCL_ISSUER("inv_spcl_issuer", "增值税电子专用发票(开具方)"),

	INV_SPCL_RECEIVER("inv_spcl_receiver", "增值税电子专用发票(接收方)"),

	INV_TLF_ISSUER("inv_tlf_issuer", "收费公路通行费增值税电子普通发票(开具方)"),

	INV_TLF_RECEIVER("inv_tlf_receiver", "收费公路通行费增值税电子普通发票(接收方)"),

	NTREV_GPM_ISSUER("ntrev_gpm_issuer", "电子非税收入一般缴款书(开具方)"),

	NTREV_GPM_RECEIVER("ntrev_gpm_receiver", "电子非税收入一般缴款书(接收方)"),

	RAI_ISSUER("rai_issuer", "电子发票(铁路电子客票)(开具方)"),

	RAI_RECEIVER("rai_receiver", "电子发票(铁路电子客票)(接收方)"),

	ATR_ISSUER("atr_issuer", "电子发票(航空运输电子客票行程单)(开具方)"),

	ATR_RECEIVER("atr_receiver", "电子发票(航空运输电子客票行程单)(接收方)"),

	BKER_ISSUER("bker_issuer", "银行电子回单(开具方)"),

	BKER_RECEIVER("bker_receiver", "银行电子回单(接收方)"),

	BKRS("bkrs", "银行电子对账单"),

	DZPT("dzfp", "数字化电子发票"),

	EFI("efi", "财政电子票据"),

	CTP("ctp", "国库支付");

	/**
	 * Lookup key matched exactly, case-sensitive, by getEnum.
	 */
	private String code;
	/**
	 * Not final, so message(String) can replace it on the constant, and every later getMessage
	 * call on that constant then sees the new text.
	 */
	private String message;

	private VoucherTypeEnums(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public VoucherTypeEnums message(String param) {
		MessageFormat format = new MessageFormat(message);
		this.message = format.format(param);
		return this;
	}

	/**
	 * 根据code获取枚举类
	 */
	public static VoucherTypeEnums getEnum(String code) {
		// Scans all constants in declaration order and returns the first whose code equals the
		// argument, for example "bkrs" gives BKRS. A null or unknown code matches nothing and
		// yields null rather than throwing.
		return Arrays.stream(VoucherTypeEnums.values()).filter(e -> e.getCode().equals(code)).findFirst().orElse(null);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
