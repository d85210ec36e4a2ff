package com.lorrivo.manuelbustamante.mbmoviltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.bxl.config.editor.BXLConfigLoader;
import com.lorrivo.manuelbustamante.starprint.PrintDataRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jpos.config.JposEntry;
import woyou.aidlservice.jiuiv5.WoyouServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PrintingTest extends AppTestBase {

    private static final String PRINTER = "SPP-R200III@00:11:22:33:44:66";

    /** The printer's end of the RFCOMM link (Robolectric gives every device the same socket). */
    private BluetoothSocket link;

    @Before
    public void link() throws IOException {
        link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private String printed() throws IOException {
        InputStream sink = shadowOf(link).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static void console(MainActivity activity, String message) {
        shadowOf(page(activity)).getWebChromeClient()
                .onConsoleMessage(new ConsoleMessage(message, "app.php", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void sdkModeConnectsTheOnePairedPrinterAndPrints() throws Exception {
        MainActivity activity = start(new Object[] {"bluetooth", true}, PRINTER);
        assertEquals(URL, shadowOf(page(activity)).getLastLoadedUrl());
        activity.new JavaScriptInterface(activity).setResult("TOTAL Q35.00");
        assertTrue(printed().contains("TOTAL Q35.00\u001bd\u0003"));
        console(activity, "printBarCode(),7401234567895,2,80");
        assertTrue(printed().endsWith("\u001dhP\u001dw\u0002\u001dkC\r7401234567895\u001bd\u0001"));
    }

    @Test
    public void sdkModeNeedsExactlyOnePairedPrinter() {
        start(new Object[] {"bluetooth", true});
        assertEquals("No paired device", ShadowToast.getTextOfLatestToast());
        start(new Object[] {"bluetooth", true}, PRINTER, "Otra@00:11:22:33:44:77");
        assertEquals("Hay mas de una impresora apareada!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkModeFailedLinkHidesThePage() throws IOException {
        link.close();  // a closed link fails to connect
        MainActivity activity = start(new Object[] {"bluetooth", true}, PRINTER);
        assertEquals("NO CONECTADO!", ShadowToast.getTextOfLatestToast());
        assertEquals("IMPRESORA NO PUDO CONECTARSE !!", ((TextView) activity.findViewById(R.id.txt234)).getText().toString());
        assertEquals(View.GONE, page(activity).getVisibility());
    }

    @Test
    public void cardSwipeIsPackedAndSubmittedThroughThePage() throws Exception {
        MainActivity activity = start(new Object[] {"bluetooth", true}, PRINTER);
        List<String> loaded = new ArrayList<>();
        Field field = MainActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        field.set(activity, new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        });
        activity.new JavaScriptInterface(activity).getTarjeta();
        idle();
        shadowOf(link).getInputStreamFeeder().write("B123^X\u001c45=67\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < 50 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(List.of("javascript: var y = document.getElementById('track').value = "
                        + "'\\u0025B123\\u0026X\\u005f\\u00f145\\u00bf67\\u005f'",
                "javascript: var z = document.getElementById('enviar').click()"), loaded);
    }

    @Test
    public void javaPosModeWritesTheConfigEntryAndPrints() throws Exception {
        MainActivity activity = start(new Object[] {"bluetoothIII", true}, "Otra@00:11:22:33:44:77", PRINTER);
        BXLConfigLoader config = new BXLConfigLoader(app());
        config.openFile();
        JposEntry entry = config.getEntries().get(0);
        assertEquals("SPP-R200III 00:11:22:33:44:66", entry.getLogicalName() + " " + entry.address);
        activity.new JavaScriptInterface(activity).setResult("TOTAL Q35.00");
        assertTrue(printed().contains("TOTAL Q35.00"));
    }

    @Test
    public void epsonModeOpensTheMacLinkAndWritesTextThenSizes() throws Exception {
        MainActivity activity = start(new Object[] {"epsonprint", true, "mac", "00:11:22:33:44:66"});
        assertEquals(URL, shadowOf(page(activity)).getLastLoadedUrl());
        activity.new JavaScriptInterface(activity).setResult("TOTAL Q35.00");
        assertEquals("TOTAL Q35.00\u001dh\u00a2\u001dw\u0002", printed());
    }

    @Test
    public void jsonTicketGoesToTheSunmiPrinter() {
        MainActivity activity = start(new Object[0]);
        WoyouServiceStandIn sunmi = new WoyouServiceStandIn();
        shadowOf(app()).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName("woyou.aidlservice.jiuiv5", "S"), sunmi);
        activity.new JavaScriptInterface(activity).setResult("{\"impresion\":{\"ticket\":\"TOTAL Q35.00\",\"gabeta\":\"N\"}}");
        console(activity, "{\"impresion\":{\"ticket\":\"TOTAL Q9.00\",\"gabeta\":\"S\"}}");
        assertEquals(List.of(new WoyouServiceStandIn.Printed("TOTAL Q35.00", 19, true, false),
                new WoyouServiceStandIn.Printed("TOTAL Q9.00", 19, true, false)), sunmi.printed);
        assertEquals(1, sunmi.drawerOpenings);
        assertEquals("GRACIAS", sunmi.display);
        console(activity, "");
        assertEquals(" Seleccione el dispositivo de impresión ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBluetoothAdapterAsksToGoOnOrQuit() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("bluetooth", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("BlueTooth NO EXISTE !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertThrows(SecurityException.class, AppTestBase::idle);
        assertTrue(activity.isFinishing());
        controller.destroy();  // no printer was made, so there is none to disconnect
    }

    @Test
    public void pageCommandsAndAlerts() throws InterruptedException {
        MainActivity activity = start(new Object[] {"ip", "10.0.0.9"});
        // The page's script calls the bridge on a background thread; the page is written on the UI thread.
        Thread bridge = new Thread(() -> activity.new JavaScriptInterface(activity).getDummy());
        bridge.start();
        bridge.join();
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        idle();
        assertEquals("javascript:document.getElementById('ip_password').value = '10.0.0.9'", shadowOf(page(activity)).getLastLoadedUrl());
        String[][] alerts = {{"error!", "Error !"}, {"Venta guardada", "Alerta !"}};
        for (String[] alert : alerts) {
            shadowOf(page(activity)).getWebChromeClient().onJsAlert(page(activity), URL, alert[0], new JsResult(null) {
            });
            assertEquals(alert[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void starPathSendsTheTicketToTheSettingPortOrShowsTheError() throws Exception {
        MainActivity activity = start(new Object[] {"portName", "BT:00:11:22:33:44:66", "emulation", "StarLine"});
        PrintDataRequest ticket = new PrintDataRequest();
        ticket.setPrintData("TOTAL Q35.00");
        ticket.setIncludeCut(true);
        assertTrue(activity.sprint(ticket, activity, activity));
        assertEquals("\u001b@TOTAL Q35.00\n\u001bd\u0003", printed());
        assertTrue(activity.sprint(ticket, activity, activity));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cannot open port"));
    }

    @Test
    public void starTicketIsPrintedWithoutTheDrawerMarker() throws Exception {
        MainActivity activity = start(new Object[] {"portName", "BT:00:11:22:33:44:66", "emulation", "StarLine"});
        Method starPrint = MainActivity.class.getDeclaredMethod("starPrint", String.class);
        starPrint.setAccessible(true);
        starPrint.invoke(activity, "TOTAL Q35.00openDrawer()");
        assertEquals("\u001b@TOTAL Q35.00\n\u001bd\u0003", printed());
    }
}
