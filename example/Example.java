/*
 * Runs one sale end to end. It derives DUKPT keys from a base key and KSN, advances the KSN, and
 * formats a PIN block from the PIN and PAN. It then encrypts that block under the PIN variant,
 * places the result in a built message, and decomposes the message again so every field found can
 * be printed.
 */
import com.library.terminal.DecomposeIsoMessage;
import com.library.terminal.Dukpt;
import com.library.terminal.GenerateIsoMessage;
import com.library.terminal.PinBlock;
import com.library.terminal.PrintLog;

/**
 * Builds a 0200 sale whose field 52 is a DUKPT-encrypted PIN block, then parses it back.
 */
public class Example {
    public static void main(String[] args) {
        // Both the builder and the parser take this sink, and it discards all log output.
        PrintLog log = (tag, message) -> { };
        String pan = "4012345678909";

        Dukpt dukpt = new Dukpt("0123456789ABCDEFFEDCBA9876543210", "FFFF9876543210E00000", true);
        // Advancing the counter here means the PIN key used below comes from KSN ...E00001 rather
        // than from the initial ...E00000.
        dukpt.getNewKSN();
        String pinBlock = PinBlock.getPinBlock(PinBlock.Mode._0, "1234", pan);

        GenerateIsoMessage sale = new GenerateIsoMessage(log);
        sale.setTPDU("123");
        sale.setMessageType("0200");
        sale.addField(2, pan);
        sale.addField(3, "000000");
        sale.addField(4, "000000001000");
        sale.addField(11, "000001");
        sale.addField(22, "0021");
        sale.addField(24, "0123");
        sale.addField(41, "TID00001");
        sale.addField(42, "MID000000000001");
        sale.addField(52, dukpt.encryptData(pinBlock, Dukpt.VariantType.Pin));
        String message = sale.getIsoMessage();
        System.out.println("0200 sale: " + message);

        DecomposeIsoMessage parsed = new DecomposeIsoMessage(log);
        // setISOMsg returns the numbers of the fields it found, and those numbers drive the print
        // loop.
        for (int field : parsed.setISOMsg(message)) {
            System.out.println("DE" + field + ": " + parsed.getValue(field));
        }
    }
}
