package woyou.aidlservice.jiuiv5;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sunmi printer service itself (the device, not served by any registry): a
 * binder that a run or test hands to the app's service connection. It keeps what it was asked
 * to print and show: the printed texts with their style, the drawer openings and the customer
 * display line.
 */
public class WoyouServiceStandIn extends IWoyouService.Stub {

    /** One printText call, with the style it was printed in. */
    public record Printed(String text, float size, boolean bold, boolean underline) {
    }

    public final List<Printed> printed = new ArrayList<>();
    public int inits;
    public int drawerOpenings;
    public String display;

    @Override
    public void printerInit() {
        inits++;
    }

    @Override
    public void printText(String text, float size, boolean bold, boolean underline) {
        printed.add(new Printed(text, size, bold, underline));
    }

    @Override
    public void openDrawer() {
        drawerOpenings++;
    }

    @Override
    public void sendLCDString(String text) {
        display = text;
    }
}
