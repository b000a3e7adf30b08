/*
 * Stand-in for VoucherFileInfo of the e-voucher SDK, which no registry serves: the XBRL file that
 * VoucherFileUtil extracted and its voucher type. A deployment puts the SDK's own jar in its place.
 */
package api;

public class VoucherFileInfo {

    private final String xbrlFilePath;
    private final String voucherType;

    public VoucherFileInfo(String xbrlFilePath, String voucherType) {
        this.xbrlFilePath = xbrlFilePath;
        this.voucherType = voucherType;
    }

    public String getXbrlFilePath() {
        return xbrlFilePath;
    }

    public String getVoucherType() {
        return voucherType;
    }
}
