import com.prironex.xbrl.XbrlUtils;

/**
 * Reads one voucher: prints the JSON of XbrlUtils.getXbrlJsonWithPath and the text of
 * XbrlUtils.getXbrlWithPath. Usage: ParseVoucher <file> <voucher type>, e.g. invoice.zip inv_ord_issuer.
 */
public class ParseVoucher {

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: ParseVoucher <file> <voucher type>");
            System.exit(2);
        }
        System.out.println(XbrlUtils.getXbrlJsonWithPath(args[0], args[1]).toJSONString());
        System.out.println(XbrlUtils.getXbrlWithPath(args[0], args[1]));
    }
}
