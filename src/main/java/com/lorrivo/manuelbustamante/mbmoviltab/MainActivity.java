/*
 * Hosts a full-screen WebView point-of-sale page and prints the tickets it produces on the receipt
 * printer chosen in the default shared preferences. onCreate reads those preferences and sets up
 * the WebView with its console hook and MyHandler bridge. It then turns Bluetooth on and, once the
 * adapter is on, calls connectPrinter; the page is shown after a connection is reported. The page
 * asks for printing through console.log or MyHandler.setResult, and print routes the text to the
 * JSON, StarIOPort, raw RFCOMM socket, JavaPOS POSPrinter or BixolonPrinter SDK path by the mode
 * flags. SDK printer events arrive on mHandler, and card track data is rebroadcast, picked up by
 * mReceiver and typed back into the page by changeCard. The mode flags, mIsConnected and the
 * printer objects are shared by all these paths.
 */
package com.lorrivo.manuelbustamante.mbmoviltab;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.bxl.config.editor.BXLConfigLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrivo.manuelbustamante.mbmoviltab.utils.DefaultPresentation;
import com.lorrivo.manuelbustamante.starprint.PrintDataRequest;
import com.lorrivo.manuelbustamante.starprint.localizereceipts.ILocalizeReceipts;
import com.lorrivo.manuelbustamante.starprint.portsearch.CashDrawerFunctions;
import com.lorrivo.manuelbustamante.starprint.portsearch.Communication;
import com.lorrivo.manuelbustamante.starprint.portsearch.PrinterFunctions;
import com.lorrivo.manuelbustamante.starprint.portsearch.PrinterSetting;
import com.lorrivo.manuelbustamante.utils.AidUtil;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jpos.JposException;
import jpos.MSR;
import jpos.POSPrinter;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class MainActivity extends AppCompatActivity {

/**
 * Tag that onDialogResult matches to show the power-and-pairing alert; no other tag produces a
 * message.
 */
private static final String OPEN_FAILURE_DIALOG = "OpenFailureDialog";

    /**
     * Application object cast in onCreate; its Aidl flag is switched on there and later gates
     * printSUNMI_T1.
     */
    BaseApp baseApp;
    /**
     * Set by sprint from the launching intent's "bundle_key_language" extra, default 0, and passed
     * with mPaperSize to ILocalizeReceipts.createLocalizeReceipts.
     */
    public int mLanguage;
    /**
     * Set by sprint from the "bundle_key_paper_size" extra, default 576, and used both for the
     * receipt localizer and for the raster receipt scale.
     */
    public int mPaperSize;


//region [ Value ]

    static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
    /**
     * mHandler accepts both and does nothing with them.
     */
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

    // variables area
    private  Context         context = null;
    //BixolonPrinter
    private BixolonPrinter mBixolonPrinter;
    //BixolonPrinterIII
    private POSPrinter mBixolonIIIPrinter;
    /**
     * Loader whose entry for a target name setTargetDevice replaces and saves.
     */
    private BXLConfigLoader bxlConfigLoader = null;
    private List<String> connectTypeList;

    /**
     * Becomes true when a connection is reported, either by the socket connect in connectPrinter
     * or by connection state 2 in mHandler, and false again on state 0. setBluetooth connects only
     * while it is false, and reload in SDK mode requires it.
     */
    public Boolean mIsConnected = false;
    /**
     * Default adapter taken in onCreate; null means the device has no Bluetooth, which
     * setBluetooth checks before any other use.
     */
    private BluetoothAdapter mBluetoothAdapter;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt started by connectPrinter;
     * onActivityResult's switch has a case only for REQUEST_CONNECT_DEVICE.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    // Declare all the GUI components
    private TextView mTxt;

    /**
     * Log tag shared by the socket, pairing and display log calls.
     */
    protected static final String TAG = "TAG";
    /**
     * Remote device for the direct RFCOMM path, looked up by MAC address before the socket is
     * created from it.
     */
    BluetoothDevice mBluetoothDevice;

    /**
     * RFCOMM socket that epsonPrint writes to; it is connected only after connectPrinter's
     * connect() succeeds, and closeSocket closes it when that fails.
     */
    private BluetoothSocket mBluetoothSocket;
   //declara variables
    public boolean bBluetooth = false;
    /**
     * Chooses the JavaPOS POSPrinter path (preference "bluetoothIII"); connectPrinter checks it
     * only when bBluetooth is false, while print checks it before falling back to the SDK printer.
     */
    public boolean bBluetoothIII = false;
    /**
     * Chooses raw writes on the RFCOMM socket to sMAC (preference "epsonprint"); print prefers it
     * over both Bluetooth flags, but connectPrinter checks it only after them.
     */
    private boolean bEpsonprint;
    /**
     * Selects the StarIOPort path in print; onCreate sets it to false instead of reading a
     * preference.
     */
    private boolean bStarprint;
    /**
     * Preference "stardrawer", default true, also copied into Global.starDrawer; when false,
     * openDrawer and gavetaAbierta return at once.
     */
    private boolean bStardrawer;
    /**
     * Preference "tamanopapel", default "A", copied into every PrintDataRequest that printRequest
     * builds.
     */
    private String sPaperSize;
    /**
     * Written into the page's 'ip_password' field by both getDummy handlers and passed to
     * MessageActivity.
     */
    public String sIP = "";
    /**
     * Page address that setBrowser loads after a connection and on reload; also passed to
     * MessageActivity.
     */
    public String sURL = "";
    /**
     * Printer MAC for the direct socket path; connectPrinter looks the device up by it.
     */
    public String sMAC = "";
    public String sOrientacion = ""; // "H = Horizontal" V=Vertical"
 
    //Lector Barras
    private StarIoExtManager mStarIoExtManager;

    // browser
    private WebView mWebView;
    // Mensaje
    public String mMensaje = "";

    //Lector Tarjeta
    private MSR msr = null;
    /**
     * Track text decoded from the byte arrays in mReceiver's delayed task and handed to
     * changeCard.
     */
    private String mTrack1, mTrack2;
    /**
     * Raw track bytes from the broadcast bundle, kept in fields so that the task posted 100 ms
     * later can read them.
     */
    private byte[] mTrack1Data, mTrack2Data;

    /**
     * While true, print sends any text starting with '{' to printSUNMI_T1, and onConsoleMessage
     * shows no alerts for console errors.
     */
    private boolean bSunmiT1 = true;
    /**
     * Preference "usainternet", default true; when false, isOnlineNet reports online without
     * pinging.
     */
    private boolean bUsaInternet= false;

    /**
     * Sample ticket printed by the test menu item. It holds a 40-column digit ruler, a line of
     * accented letters, a receipt body and a closing "=-=" line that starPrint treats as a ticket
     * separator.
     */
    public String sTiquete = "1111111111222222222233333333334444444444\n" +
            "ÁÉÍÓÚÑáéíóúñ                            \n" +
            "   EMPRESA DE PRUEBA, SOCIEDAD ANONIMA  \n" +
            "          TIENDA DE EJEMPLO NO 1        \n" +
            "  Direccion Calle y Avenida y Colonia   \n" +
            "            guatemala guatemala         \n" +
            "              NIT 1234567-8             \n" +
            "    Resolucion No. CONTROL INTERNO 2-1  \n" +
            "           De Fecha: 29-05-2018         \n" +
            "        Vigente hasta: 29-05-2020       \n" +
            "      Serie: CI0201 del 1 al 9999999    \n" +
            " CONTROL INTERNO Serie CI0201 Numero 39 \n" +
            " \n" +
            " Fecha: 12-06-2018    Hora:21:51:07\n" +
            " Cajero: MB Caja: 1\n" +
            " \n" +
            " NOMBRE:    CONSUMIDOR FINAL\n" +
            " NIT:       CF\n" +
            " DIRECCION: CIUDAD\n" +
            " Cant    Descripcion            Importe\n" +
            " ======  ====================  ========\n" +
            "      1  COMBO 1 restaurante     Q35.00\n" +
                        "      1  JAMAICA               \n" +
                        "      2  PURE DE PAPA 4 onz    \n" +
                        "      1  Chimichurri           \n" +
                        "                               ========\n" +
                        "                Total a pagar    Q35.00\n" +
                        " \n" +
                        "                      Efectivo   Q35.00\n" +
                        " \n" +
                        "                                         \n" +
            " =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=";

    /**
     * Broadcast action that carries card track data from dispatchMessage case 23 to mReceiver; the
     * extra named below holds the printer message's bundle.
     */
    static final String ACTION_GET_MSR_TRACK_DATA = "com.bixolon.anction.GET_MSR_TRACK_DATA";
    static final String EXTRA_NAME_MSR_TRACK_DATA = "MsrTrackData";

    /**
     * Preference "starbarcode"; when true, connectReader builds the barcode reader manager and
     * onDialogResult answers failure dialogs.
     */
    private boolean bReader = true;

    /**
     * The standard Serial Port Profile UUID, used to open the RFCOMM socket to the printer.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
// endregion

//region [ Metodos centrales de funcionamiento. onCreate() y otros PRIORITARIOS]
/*****************************************************************************************************
 *                                                                                                   *
 *                          onCreate -- onDestroy -- onBackPressed                                   *
 *                                                                                                   *
 *****************************************************************************************************/

    // Comienzo aquí
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        // The order matters here: setBluetooth runs last because a successful connection there
        // calls setBrowser, which needs mWebView already configured.
        super.onCreate(savedInstanceState);
        baseApp = (BaseApp) this.getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All printer and page settings come from the default shared preferences; the defaults
        // below apply when a key has never been saved.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        bBluetoothIII= sharedPrefs.getBoolean("bluetoothIII", false);
        bBluetooth= sharedPrefs.getBoolean("bluetooth", false);
        bEpsonprint = sharedPrefs.getBoolean("epsonprint", false);
        bUsaInternet = sharedPrefs.getBoolean("usainternet", true);
        bReader = sharedPrefs.getBoolean("starbarcode", false);
        sPaperSize = sharedPrefs.getString("tamanopapel", "A");
        bStardrawer = sharedPrefs.getBoolean("stardrawer",true);
        bStarprint = false;
        Global.starDrawer = bStardrawer;
        sURL = sharedPrefs.getString("url","http://pos.example/POSTouch/web/app.php");
        sMAC = sharedPrefs.getString("mac","00:11:22:33:44:55");
        // BluetoothAdapter.getRemoteDevice accepts only upper-case hex addresses, so the stored
        // MAC is normalized once here.
        sMAC = sMAC.toUpperCase();
        sIP = sharedPrefs.getString("ip","1.1");
        sOrientacion = sharedPrefs.getString("orientacion", "H");
        context = getApplicationContext();
        mTxt = findViewById(R.id.txt234);
        mTxt.setText(R.string.mensaje_configurando);

        // browser ****
        mWebView = findViewById(R.id.wv);
        // Hidden until a printer connection is reported; mHandler hides it again when the
        // connection is lost.
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(new myWebViewClient());
        // Page scripts drive printing through console.log, which MyChromeClient reads, and through
        // the MyHandler bridge added below, so JavaScript must be enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebChromeClient(new MyChromeClient());
        mWebView.setActivated(false) ;
        // Exposed to page scripts as window.MyHandler; its methods run on a WebView background
        // thread, not the UI thread.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "MyHandler");

        // Obtiene BlueTooth por default del dispositivo
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The Aidl flag set here is the one printSUNMI_T1 checks before printing through AidUtil.
        baseApp.setAidl(true);
        AidUtil.getInstance().initPrinter();

        connectReader();
        setBluetooth();
    }


    /**
     * Builds a StarIoExtManager for barcode input only when the "starbarcode" preference is set.
     * The port name and settings come from PrinterSetting, with a 10-second timeout.
     */
    private void connectReader() {
        if(bReader) {
            PrinterSetting setting = new PrinterSetting(this);

            mStarIoExtManager = new StarIoExtManager(StarIoExtManager.Type.WithBarcodeReader, setting.getPortName(), setting.getPortSettings(), 10000, this); // 10000mS!!!
        }
    }
    /**
     * Splits the text on the "=-=" separator and sends each ticket through sprint as a separate
     * job, then opens the drawer if the text asked for it. Example: "A\n", a 40-character
     * separator and "\nB" give i = 2, so the first job is "A"; the text then restarts at index 42,
     * and the second job is "\nB".
     */
    private void starPrint(String texto) {
        String mTexto  = texto;
        String tmpTexto = "";
        int i ;

        // The token is removed before splitting so that it is never printed; the drawer check
        // below still looks at the original text.
        mTexto = mTexto.replace("openDrawer()","");
        do {
            // Busca si el separador de tiquetes esta en mTexto
            i = mTexto.indexOf("=-=");
            if (i >= 0) {
                // extrae el tiquete desde el inicio del texto hasta el =-=
                tmpTexto = mTexto.substring(0,i-1);
                sprint(printRequest(tmpTexto),context, this);
                //quita ese ticket del texto a imprimir
                if (mTexto.length() > i + 40) {
                    // Skips 40 characters from the separator's start. When no more than 40 remain,
                    // nothing is left and the loop ends.
                    mTexto = mTexto.substring(i+40); //el separador no debe exceder de 40 caracteres
                } else {
                    mTexto = "";}
            } else {
                // With no separator left, the rest of the text is sent as the last ticket, and the
                // loop ends.
                if ( mTexto.length() > 0) {
                    sprint(printRequest(mTexto), context, this);
                    mTexto = "";
                }
            }
        } while (mTexto.length() > 0);
        // The drawer opens once, after every ticket has been sent, even when the token appeared in
        // the middle of the text.
        if (texto.contains("openDrawer()")) {
            openDrawer();
        }
    }

    /**
     * Renders one request into printer commands and sends it, trying once more when the first send
     * does not report Success. Emulation and port come from PrinterSetting, and language and paper
     * width from the launching intent. The "StarGraphic" emulation gets a scaled raster receipt
     * and any other emulation a font-styled text job. The 500 ms pause follows each ticket, so
     * consecutive jobs from starPrint are at least that far apart.
     */
    public Boolean sprint(PrintDataRequest printRequest, Context context, Activity actividad) {
         try {
            //obtiene enulation desde select de sharedpreference
            PrinterSetting setting = new PrinterSetting(context);
             StarIoExt.Emulation emulation = setting.getEmulation();
             Intent intent = actividad.getIntent();
             mLanguage = intent.getIntExtra("bundle_key_language", 0);
             mPaperSize = intent.getIntExtra("bundle_key_paper_size", 576);

             ILocalizeReceipts iLocalizeReceipts = ILocalizeReceipts.createLocalizeReceipts(mLanguage, mPaperSize);
             if (emulation.name() == "StarGraphic") {
                 byte[] commands = PrinterFunctions.createScaleRasterReceiptData(emulation, iLocalizeReceipts, actividad.getResources(), mPaperSize, true, printRequest.getPrintData());
                 Communication.Result result = sendCommands(commands, setting.getPortName(), setting.getPortSettings(), 10000, context);
                 if (result != Communication.Result.Success) {
                    // error
                    result = sendCommands(commands, setting.getPortName(), setting.getPortSettings(), 10000, context);
                 }
             } else {
                 byte[] commands = PrinterFunctions.createFontStyleData(emulation, printRequest);

                 Communication.Result result = sendCommands(commands, setting.getPortName(), setting.getPortSettings(), 10000, context);
                 if (result != Communication.Result.Success) {
                     // error
                     result = sendCommands(commands, setting.getPortName(), setting.getPortSettings(), 10000, context);
                 }
 
             }
            Thread.sleep(500);
 
        } catch (Exception e) {
             // Only exceptions that escape sendCommands reach this point; sendCommands shows
             // failed sends itself, and those still return true below.
             return false;
        }
        return true;
    }

    /**
     * Opens the port, checks the status, writes the whole buffer and checks the status again. Each
     * failed check throws a StarIOPortException whose message alerter shows, leaving the result at
     * ErrorUnknown. Success is returned only when, after the write, the cover is closed, paper is
     * present and the printer is online.
     */
    public Communication.Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
         Communication.Result result = Communication.Result.ErrorUnknown;
         StarIOPort port = null;

        try {

             port = StarIOPort.getPort(portName, portSettings, timeout, context);
             port.setEndCheckedBlockTimeoutMillis(30000);

             StarPrinterStatus status = port.retreiveStatus();
             // Checked before writing, so nothing is sent to a printer that is already offline.
             if (status.offline) {
                 throw new StarIOPortException("La Impresora está Fuera de Línea");
             }
            port.writePort(commands, 0, commands.length);

            // The second status read lets a cover, paper or offline state that appears while
            // printing fail the job.
            status = port.retreiveStatus();

            //Verifica si la tapa está cerrada
            if (status.coverOpen) {
                throw new StarIOPortException("La Tapa de la Impresora está Abierta");
            }
            //Verifica papel
            if (status.receiptPaperEmpty) {
                throw new StarIOPortException("No hay Papel en la Impresora");
            }
            if (status.offline) {
                throw new StarIOPortException("Impresora fuera de Línea");
            }

            result = Communication.Result.Success;

         } catch (StarIOPortException e) {
            alerter(e.getMessage());
         } finally {
            // Released in every case so that the next job or drawer command can open the same
            // port.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
                port = null;
            }
        }
         return result;
    }

    /**
     * Writes the text bytes in the platform default charset to the open RFCOMM socket, then two
     * three-byte sequences that start with 29, the ASCII GS control code; the comments below label
     * them height and width. intToByteArray reduces each number to one byte, so 162 is sent as
     * 0xA2. If the socket is not open, the exception is caught and only logged.
     */
    private void epsonPrint(String printData) {
        try {
            OutputStream os = mBluetoothSocket.getOutputStream();
            os.write(printData.getBytes());
            // Setting height
            int gs = 29;
            os.write(intToByteArray(gs));
            int h = 104;
            os.write(intToByteArray(h));
            int n = 162;
            os.write(intToByteArray(n));

            // Setting Width
            int gs_width = 29;
            os.write(intToByteArray(gs_width));
            int w = 119;
            os.write(intToByteArray(w));
            int n_width = 2;
            os.write(intToByteArray(n_width));
        } catch (Exception e) {
            Log.e("MainActivity", "Exe ", e);
        }
    }
    /**
     * Wraps one ticket with a cut after it and the paper size from the "tamanopapel" preference.
     */
    private PrintDataRequest printRequest(String mTexto) {
        PrintDataRequest printRequest = new PrintDataRequest();
        printRequest.setIncludeCut(true);
        printRequest.setPrintData(mTexto);
        printRequest.setPaperSize(sPaperSize);
        return printRequest;
    }
    /**
     * Logs every display and picks the first one with all three flags: protected buffers,
     * presentation and secure. A DefaultPresentation is shown on that display and the display is
     * returned; when none qualifies, nothing is shown and null is returned.
     */
    public Display getPresentationDisplays()
    {
        DisplayManager mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = mDisplayManager.getDisplays();
        for (int i = 0; i < presentationDisplays.length; i++) {
            Log.e(TAG, "Screen" + presentationDisplays[i]);
            if(((presentationDisplays[i].getFlags() & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) !=0) &&
                    ((presentationDisplays[i].getFlags() & Display.FLAG_PRESENTATION) !=0) &&
                    ((presentationDisplays[i].getFlags() & Display.FLAG_SECURE) !=0)) {
                Log.e(TAG, "First real second screen" + presentationDisplays[i]);
                DefaultPresentation defaultPresentation = new DefaultPresentation(presentationDisplays[i], this);
                defaultPresentation.show();
                return presentationDisplays[i];
            }

        }
        return null;
    }

    /**
     * Shows the WebView and starts loading mURL; loadUrl returns before the page arrives, so the
     * toast only marks the start of loading.
     */
    void setBrowser(String mURL) {
        // browser inicializacion
        mWebView.setVisibility(View.VISIBLE);
        Toast.makeText(context, "Cargando...", Toast.LENGTH_SHORT).show();
        try {
            mWebView.loadUrl(mURL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only when the barcode reader is enabled, and only to OPEN_FAILURE_DIALOG; any other
     * tag is ignored.
     */
    public void onDialogResult(String dialogTag, Intent data) {
        if (!bReader) {return;}
        switch (dialogTag) {
            case OPEN_FAILURE_DIALOG:
                alerter("Revise el Dispositivo. (Corriente y Emparejamiento Bluetooth)\n" +
                             "Luego Presione el Botón de Refrescar.");
                break;
            default:
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBixolonPrinter exists only in SDK Bluetooth mode once connectPrinter has run, so it is
        // disconnected only then.
        if (bBluetooth && mBixolonPrinter != null) {
            mBixolonPrinter.disconnect();
        }
        if (bReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        if (toneG != null) {
            toneG.release();
        }
    }
    /**
     * Back never leaves the page directly. A non-cancelable dialog asks first, and "Si" finishes
     * the activity and ends the whole process with System.exit.
     */
    @Override
    public void onBackPressed(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("¿Desea salirse del programa?");
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Makes sure Bluetooth exists and is on before connectPrinter runs. With no adapter, "Yes"
     * keeps the app running without a printer and "No" exits. A disabled adapter is switched on
     * and the calling thread sleeps 5 seconds; called from onCreate, that is the UI thread. The
     * adapter is then checked again, and if it is still off only a toast is shown.
     */
    void setBluetooth() {
        if (mBluetoothAdapter == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("BlueTooth NO EXISTE !").setMessage("¿Desea Continuar?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);

                        }
                    }).show();


        } else { //Bluetooth Existe
            if (!mBluetoothAdapter.isEnabled()) { //Bluetooth NO Encendido

                Toast.makeText(context, "Encendiendo BlueTooth!",
                        Toast.LENGTH_LONG).show();
                mBluetoothAdapter.enable();
                try {
                    Thread.sleep(5000); //5 segundos para conexion BlueTooth
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mBluetoothAdapter.isEnabled()) { //Bluetooth Encendido
                // No reconnect is attempted while a connection is already recorded.
                if (!mIsConnected) {
                    connectPrinter();
                }
            } else {
                Toast.makeText(context, "BlueTooth Apagado!", Toast.LENGTH_LONG)
                        .show();
            }

        }
    }  //setBluetooth()

    /**
     * Prepares the JavaPOS printer: creates a POSPrinter and an MSR with listeners that do
     * nothing, then saves a config entry named "SPP-R200III" that points to the printer's
     * Bluetooth address. The address is taken from the last bonded device the loop visits whose
     * name contains "SPP-R200III", or the literal default when none matches. print opens the
     * printer by that same logical name. The method also replaces the context field with mContext.
     */
    void BixolonPrinterIII(Context mContext) {
    StatusUpdateListener statusUpdateListener = new StatusUpdateListener() {
        @Override
        public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent) {
        }
    };
    context = mContext;
    ErrorListener errorListener = new ErrorListener() {
        @Override
        public void errorOccurred(ErrorEvent errorEvent) {
    }
    };
    OutputCompleteListener outputCompleteListener = new OutputCompleteListener() {
        @Override
        public void outputCompleteOccurred(OutputCompleteEvent outputCompleteEvent) {
    }
    };
    DirectIOListener directIOListener = new DirectIOListener() {
        @Override
        public void directIOOccurred(DirectIOEvent directIOEvent) {
    }
    };
    DataListener dataListener = new DataListener() {
        @Override
        public void dataOccurred(DataEvent dataEvent) {
    }
    };
        String address;
        address = "00:11:22:33:44:66";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for(BluetoothDevice bt : pairedDevices) {
        Log.d("BT_DEVICE", bt.getName() + " - " + bt.getAddress());
            if (bt.getName().contains("SPP-R200III")) {
                address = bt.getAddress();
            }
        }
        try {
            mBixolonIIIPrinter = new POSPrinter(context);
            msr = new MSR();
            msr.addDataListener(dataListener);
            mBixolonIIIPrinter.addStatusUpdateListener(statusUpdateListener);
            mBixolonIIIPrinter.addErrorListener(errorListener);
            mBixolonIIIPrinter.addOutputCompleteListener(outputCompleteListener);
            mBixolonIIIPrinter.addDirectIOListener(directIOListener);

            BXLConfigLoader bxlConfigLoader = new BXLConfigLoader(context);

            try {
                // A missing or unreadable config file is replaced by a new empty one.
                bxlConfigLoader.openFile();
            } catch (Exception e) {
                bxlConfigLoader.newFile();
        }
            // Any existing entry with this name is removed first, so the saved file holds a single
            // entry for it.
            JposEntry entry; for (Object entryObj : bxlConfigLoader.getEntries()) {
            entry = (JposEntry) entryObj;
            if (entry.getLogicalName().equals("SPP-R200III")) {
                bxlConfigLoader.removeEntry("SPP-R200III");
                break;
            }
        }

            bxlConfigLoader.addEntry("SPP-R200III", 2, "SPP-R200III", 0, address);
            bxlConfigLoader.saveFile();

        } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Replaces the config entry named target with one for address, using the given count and type,
     * and saves the file. Returns true when saved, and false after printing any exception.
     */
    private boolean setTargetDevice(int type, String target, int count, String address) {
        try {
            JposEntry entry;
            for (Object entryObj : bxlConfigLoader.getEntries()) {
                entry = (JposEntry) entryObj;
                if (entry.getLogicalName().equals(target)) {
                    bxlConfigLoader.removeEntry(target);
                    break;
                }
            }

            bxlConfigLoader.addEntry(target, count, "SPP-R200III", type, address);
            bxlConfigLoader.saveFile();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets up the printer for the first mode flag that is set, in the order bBluetooth,
     * bBluetoothIII, bEpsonprint; with none set, nothing happens. SDK mode only starts a printer
     * search whose result arrives in mHandler, and JavaPOS mode builds the config only when no
     * printer object exists. Direct mode connects the socket here on the calling thread and then
     * shows the page.
     */
    void connectPrinter() {
//region [ Bluetooth-III ]
        if (bBluetooth) { //BlueTooth Mediante SDK
            mBixolonPrinter = new BixolonPrinter(context, mHandler, null);
            // The paired-device set comes back to mHandler as message 7, which connects only when
            // exactly one printer is paired.
            mBixolonPrinter.findBluetoothPrinters();
        } else { if (bBluetoothIII) { //BlueTooth Mediante JPOS
            if (mBixolonIIIPrinter==null) {
                BixolonPrinterIII(context);
            }
        } else { if (bEpsonprint) { //BlueTooth Impresion Directa
  //region [ Epson-Print ]
            String mDeviceAddress = sMAC;
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
            } else if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                mBluetoothDevice = mBluetoothAdapter
                        .getRemoteDevice(mDeviceAddress);
                Thread mBlutoothConnectThread = new Thread(String.valueOf(this));
                mBlutoothConnectThread.start();

            }
            /*Para establecer la conexión con la Impresora*/
            try {
                // Opens an RFCOMM socket on the Serial Port Profile UUID; connect() blocks until
                // it succeeds or throws.
                mBluetoothSocket = mBluetoothDevice
                        .createRfcommSocketToServiceRecord(applicationUUID);

                // Discovery is cancelled first because a scan still running slows down a
                // connection attempt.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                mHandler.sendEmptyMessage(0);
                beepReady();
                // The connection is recorded and the page loaded only after connect() returns; on
                // failure the socket is closed and the page stays hidden.
                mIsConnected = true;
                setBrowser(sURL);
            } catch (IOException eConnectException) {
                Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
                closeSocket(mBluetoothSocket);
                return;
            }
//endregion
        }
        }
        }
//endregion
    }

    /**
     * Receives the SDK printer's messages on the thread that created the activity, keyed by
     * msg.what. what 1 carries the connection state in arg1 (0 lost, 1 connecting, 2 connected),
     * what 2 goes to dispatchMessage and what 7 carries the paired devices. The other listed codes
     * only show a toast or are ignored. Unknown codes return false, so the Handler falls back to
     * its own handleMessage.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case 1: // cambio de estado de la conexion
                    switch (msg.arg1) {
                        // Lost connection: the page is hidden, the flag cleared and the options
                        // menu rebuilt.
                        case 0:
                            beepError();
                            Toast.makeText(context, "NO CONECTADO!", Toast.LENGTH_LONG).show();
                            mTxt.setText("IMPRESORA NO PUDO CONECTARSE !!");
                            mWebView.setVisibility(View.GONE);
                            mIsConnected = false;
                            invalidateOptionsMenu();
                            break;
                        case 1:
                            Toast.makeText(context, "Conectando Impresora...", Toast.LENGTH_SHORT).show();
                            break;
                        // Connected: only now is the page loaded, so in this mode the web app
                        // appears only with a printer attached.
                        case 2:
                            beepReady();
                            mIsConnected = true;
                            setBrowser(sURL);
                            break;
                    }
                    break;
                case 2:
                    dispatchMessage(msg);
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "Mensaje inesperado!",
                            Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    break;
                case 5:
                    // The text comes from the bundle's "toast" string and is also kept in
                    // mMensaje.
                    mMensaje = msg.getData().getString("toast");
                    Toast.makeText(getApplicationContext(), mMensaje,
                            Toast.LENGTH_LONG).show();
                    break;
                case 7: // impresoras apareadas
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No paired device",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                        // Connects only when exactly one device is paired; the loop leaves address
                        // at that single element. With any other count, a toast is shown and no
                        // connection is made.
                        if (pairedDevices.size() == 1) {
                            String address = "";
                            for (BluetoothDevice device : pairedDevices) {
                                address = device.getAddress();
                            }
                            mBixolonPrinter.connect(address);
                        } else {
                            Toast.makeText(getApplicationContext(), "Hay mas de una impresora apareada!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 8:
                    Toast.makeText(getApplicationContext(), "Complete to print",
                            Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    Toast.makeText(getApplicationContext(), "Complete to process bitmap.",
                            Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    break;
                case 11:
                    break;
                case 12:
                    break;
                case 13:
                    Toast.makeText(getApplicationContext(), "Invalid argument",
                            Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(getApplicationContext(), "Out of memory",
                            Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(getApplicationContext(), "NV memory capacity error",
                            Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_END_WORK:
                    break;
                case MESSAGE_START_WORK:
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });
// TRAE INFO al HACER UN SCAN
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread for the track-data broadcast sent by dispatchMessage. Track 1
        // and track 2 bytes are taken from the bundle; when track 1 is present, a task posted 100
        // ms later decodes both with the platform charset and passes them to changeCard. The task
        // reads the fields when it runs, so a newer broadcast within those 100 ms replaces the
        // data it uses.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_GET_MSR_TRACK_DATA)) {

                    final Bundle bundle = intent.getBundleExtra(EXTRA_NAME_MSR_TRACK_DATA);
                    mTrack1Data = bundle.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK1);
                    mTrack2Data = bundle.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK2);
                    if (mTrack1Data != null) {
                        Handler handlerTasks = new Handler();
                        handlerTasks.postDelayed(new Runnable() {
                            public void run() {
                                mTrack1 = new String(mTrack1Data);
                                mTrack2 = new String(mTrack2Data);
                                changeCard(mTrack1, mTrack2);
                            }
                        }, 100);
                    }
    } }
    };
private int bluetoothPosition = 1;
/**
 * Set in dispatchMessage case 30 when mReceiver is registered. onDestroy unregisters only when it
 * is true, because unregistering a receiver that was never registered throws.
 */
private boolean bReceiverRegistered = false;

    /**
     * Turns a Communication.Result into a Spanish message and shows it with alerter; the boolean
     * argument is not read, and any result not listed gets the unknown-error text.
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String msg;
            switch (communicateResult) {
                case Success:
                    msg = "Operación Exitosa!";
                    break;
                case ErrorOpenPort:
                    msg = "Fallo al abrir el Puerto (openPort)";
                    break;
                case ErrorBeginCheckedBlock:
                    msg = "Impresora Fuera de Línea (beginCheckedBlock)";
                    break;
                case ErrorEndCheckedBlock:
                    msg = "Impresora Fuera de Línea (endCheckedBlock)";
                    break;
                case ErrorReadPort:
                    msg = "Error al Leer el Puerto (readPort)";
                    break;
                case ErrorWritePort:
                    msg = "Error al escribir en el Puerto (writePort)";
                    break;
                default:
                    msg = "Error Desconocido";
                    break;
            }
            alerter(msg);
        }
    };
//endregion

//region [ imprime en pantalla ]
private void dispatchMessage(Message msg) {


    // Handles SDK messages of what 2, keyed by arg1: 2 is a status report, 23 card data, 30 an MSR
    // mode reply.
    switch (msg.arg1) {
        case 2: // estado de la impresora
            // arg2 is a status bit set, and 0 means no error. Example: 0x64 contains bit 0x04 and
            // both bits of 0x60, so both lines are shown; a value with neither pattern shows an
            // empty toast.
            if (msg.arg2 == 0x00) {
                Toast.makeText(getApplicationContext(), "No error",
                        Toast.LENGTH_LONG).show();
            } else {
                StringBuffer buffer = new StringBuffer();
                if ((msg.arg2 & 0x04) == 0x04) {
                    buffer.append("Tapa abierta.\n");
                }
                // Both bits of 0x60 must be set; 0x20 or 0x40 alone adds nothing.
                if ((msg.arg2 & 0x60) == 0x60) {
                    buffer.append("Sensor de Papel: No hay papel.\n");
                }
                 Toast.makeText(getApplicationContext(), buffer.toString(),
                        Toast.LENGTH_LONG).show();
            }
            break;

        case 23: // datos de la lectora de tarjetas
            Intent intent = new Intent();
            intent.setAction(ACTION_GET_MSR_TRACK_DATA);
            // The message bundle is forwarded whole. mReceiver reads the track arrays from it only
            // once case 30 has registered it, so card data that arrives earlier reaches no
            // receiver here.
            intent.putExtra(EXTRA_NAME_MSR_TRACK_DATA, msg.getData());
            sendBroadcast(intent);
            break;

        case 30:
            // Registered once: every MSR mode reply comes here, and onDestroy unregisters it.
            if (!bReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_GET_MSR_TRACK_DATA);
                registerReceiver(mReceiver, intentFilter);
                bReceiverRegistered = true;
            }
            break;
    }
}

/**
 * One generator, at full volume, serves every beep and is released in onDestroy.
 */
private ToneGenerator toneG;

/**
 * The generator is created on first use, so when no beep has sounded toneG stays null and
 * onDestroy skips releasing it.
 */
private void beep(int toneType) {
    if (toneG == null) toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    toneG.startTone(toneType);
}

void beepError() {
    beep(ToneGenerator.TONE_PROP_NACK);
}

void beepReady() {
    beep(ToneGenerator.TONE_PROP_BEEP2);
}

void beepSwap() {
    beep(ToneGenerator.TONE_PROP_BEEP);
}

/**
 * Reads a comma-separated command: field 0 is the command itself, field 1 the data, fields 2 and 3
 * the width and height. Example: "printBarCode(),12345,2,80" prints 12345 at width 2 and height
 * 80, then feeds one line. Fewer than four fields, or a non-numeric size, throws before anything
 * is printed. It always uses mBixolonPrinter, the SDK mode's printer.
 */
void printBarCode(String mText) {
    /*Imprime Barras*/
    String[] barcode = mText.split(",");
    String barcodeData = barcode[1];
    int barcodeWidth = Integer.parseInt(barcode[2]);
    int barcodeHeight = Integer.parseInt(barcode[3]);
    mBixolonPrinter.print1dBarcode(barcodeData, 67,
            0, barcodeWidth, barcodeHeight,
            2, true);
    mBixolonPrinter.lineFeed(1, false);

    }

    /**
     * Asks the SDK printer for its MSR mode; the reply reaches dispatchMessage as arg1 30, which
     * registers mReceiver.
     */
    void readMode() {
        mBixolonPrinter.getMsrMode();
    }

/**
 * Reports the drawer state from the printer's compulsion switch. Returns 1 when the switch is set,
 * and 0 when it is clear or the drawer is off in preferences. Returns -1 after a port error, which
 * alerter also shows.
 */
Integer gavetaAbierta() {
        Integer regresa = 0;
        if (!bStardrawer) { //no esta configurada en opciones
            return regresa;
        }
        StarIOPort port = null;
        try {
            PrinterSetting setting = new PrinterSetting(context);
            port = StarIOPort.getPort(setting.getPortName(), setting.getPortSettings(), 10000, this);
            StarPrinterStatus status;
            status = port.retreiveStatus();
            if (status.compulsionSwitch) {
                regresa = 1;
            }
        } catch (StarIOPortException e) {
            alerter(e.getMessage());
            regresa = -1;
        } finally {
            // The port is released on success and on error, so later connections can open it.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
            }
        }
        return regresa;
    }
    /**
     * Routes one print request. Text starting with '{' goes to the Sunmi JSON path while bSunmiT1
     * is set.
     */
    void print(String mText) {
        if ((bSunmiT1) && (mText.startsWith("{"))) {
            printSUNMI_T1(mText);
            return;
        }
        // With no printer flag set, the text is printed nowhere; only a toast asks the user to
        // choose a device.
        if ((!bStarprint) && (!bEpsonprint) && (!bBluetooth) && (!bBluetoothIII)) {
            Toast.makeText(getApplicationContext(), " Seleccione el dispositivo de impresión " ,
                    Toast.LENGTH_LONG).show();
        } else {
            // Exactly one path runs per call, checked in this order; when none of the first three
            // flags is set, bBluetooth is the one that is, and mBixolonPrinter is used.
            if (bStarprint) {
                starPrint(mText);
            } else
            if (bEpsonprint) {
                epsonPrint(mText);
            } else if (bBluetoothIII) {
        try {
            String mPrinterName = "SPP-R200III";
            // The printer is rebuilt whenever it is null, which is the case after every earlier
            // job, because the finally block below sets it to null.
            if (mBixolonIIIPrinter == null) {
                BixolonPrinterIII(context);
            }
            mBixolonIIIPrinter.open(mPrinterName);
            // The device is opened, claimed with a 1000 ms timeout and enabled before printing;
            // station 2 is the JavaPOS receipt station.
            mBixolonIIIPrinter.claim(1000);
            mBixolonIIIPrinter.setDeviceEnabled(true);
            mBixolonIIIPrinter.printNormal(2, mText);

        } catch (JposException e) {
            e.printStackTrace();
        } finally {
            // Release, disable and close run even after a failed open, so the device is not left
            // claimed for the next job.
            try {
                if (mBixolonIIIPrinter.getClaimed()) {
                    mBixolonIIIPrinter.release();
                }
                if (mBixolonIIIPrinter.getDeviceEnabled()) {
                    mBixolonIIIPrinter.setDeviceEnabled(false);
                }
                mBixolonIIIPrinter.close();
                mBixolonIIIPrinter = null;
            } catch (JposException e) {
                e.printStackTrace();
            }
        }
            } else { // Bixolon II
        try {
                    // Single-byte font 2 is set before the text, and three line feeds follow it.
                    mBixolonPrinter.setSingleByteFont(2);
                    mBixolonPrinter.printText(mText, 0, 1, 0, false);
                    mBixolonPrinter.lineFeed(3, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }}

    }

    /**
     * Parses the text as JSON into Root and, while the Aidl flag is set, prints impresion.ticket
     * through AidUtil. It opens the cash box when impresion.gabeta contains "S" and then writes
     * "GRACIAS" with printTextLCD. Invalid JSON or a missing field is caught and printed as a
     * stack trace, and the ticket is not printed.
     */
    void printSUNMI_T1(String mText) {
        try {
        ObjectMapper om = new ObjectMapper();

        Root root = om.readValue(mText, Root.class);
        if (baseApp.isAidl()) {
            AidUtil.getInstance().printText(
                    root.impresion.ticket,
                    19,
                    true,
                    false);
            if  (root.impresion.gabeta.contains("S")) {
                AidUtil.getInstance().AbrirCaja();
            }
            AidUtil.getInstance().printTextLCD("GRACIAS");
        }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return;

    }


    /**
     * Prints the text unchanged on the SDK printer, with no font change and no line feed.
     */
    void printError(String text) {
        // Print the error that was returned
        mBixolonPrinter.printText(text, 0,
                1, 0, false);
    }

    /**
     * Packs both tracks into one string for the page: "%" + track 1 + "_ñ" + track 2 + "_", with
     * every "^" turned into "&" and every "=" into "¿" across the whole string. Example: tracks
     * "B12^AB" and "34=56" give "%B12&AB_ñ34¿56_". The value is set on the 'track' element and
     * then 'enviar' is clicked, in that order.
     */
    public void changeCard(String sTrack1, String sTrack2) {
String sDiv1 = "^";
String sDiv2 = "=";
        sTrack1 = "%"+sTrack1;  //caracter que indica que es tarjeta
        sTrack2 = sTrack1 + "_ñ"+ sTrack2 + "_";
        sTrack2 = sTrack2.replace(sDiv1,"&"); // separa el primer campo el de donde proviene la transaccion
        sTrack2 = sTrack2.replace(sDiv2,"¿"); //separa los campos segundo y tercero y del tercero el codigo generado aleatoriamente

        mWebView.loadUrl("javascript: var y = document.getElementById('track').value = "
                + jsString(sTrack2));

        mWebView.loadUrl("javascript: var z = document.getElementById('enviar').click()");
        return;
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }
//endregion

//region [ MENU ]
/* ************************************************************************************************************************************
 *                                                                                                                                    *
 *              onCreateOptionsMenu -- onOptionsItemSelected                                                                          *
 *                          logging -- portSearch -- bluetoothSettings                                                                *
 *                                                                                                                                    *
 * ************************************************************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Each of the three launchers opens LoginActivity and selects its screen with the
     * "ActivityToOpen" extra: 0 here, 1 for port search, 2 for Bluetooth settings.
     */
    void logging() {
        Intent in = new Intent(this, LoginActivity.class);
        in.putExtra("ActivityToOpen", 0);
        startActivity(in);
    }
    void portSearch() {
        Intent in = new Intent(this, LoginActivity.class);
        in.putExtra("ActivityToOpen", 1);
        startActivityForResult(in, 0);
    }
    void bluetoothSettings() {
        Intent in = new Intent(this, LoginActivity.class);
        in.putExtra("ActivityToOpen", 2);
        startActivityForResult(in, 0);
    }
    /**
     * Passes the page URL and the IP value to MessageActivity.
     */
    void message() {
        Intent in = new Intent(this, MessageActivity.class);
        in.putExtra("URL", sURL);
        in.putExtra("IP", sIP);
        startActivity(in);
    }

    /**
     * Settings, port search, Bluetooth settings, clear cache and exit all end the process with
     * System.exit after their action. Preferences are read only in onCreate, so changes take
     * effect on the next start.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            logging();
            finish();
            System.exit(0);
        } else if (id == R.id.port_search) {
            portSearch();
            System.exit(0);
        } else if (id == R.id.bluetooth_settings){
            bluetoothSettings();
            System.exit(0);
        } else if (id == R.id.action_cache){
            mWebView.clearCache(true);
            finish();
            System.exit(0);
            return true;
        } else if (id == R.id.action_message){
            message();
            return true;
        } else if (id == R.id.action_reload) {
            // In SDK mode the page reloads only while a printer is connected; in the other modes
            // it always reloads.
            if (bBluetooth) { //impresora requiere BlueTooth SDK
                if (mIsConnected) {
                    setBrowser(sURL);
                } else {
                    Toast.makeText(context, "Impresora NO Conectada !. No se puede recargar",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                setBrowser(sURL);
            }
            return true;
        } else if (id == R.id.action_exit){
            finish();
            System.exit(0);
            return true;
        } else if (id == R.id.action_test){
            // The sample ticket goes through the normal print routing, so it exercises whichever
            // path is configured.
            print(sTiquete);
            return true;
        } else if (id == R.id.action_back){
            mWebView.goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
//endregion


//region [ MEJORAS ]

/*  ************************************************************************************************************************************
 *                                                                                                                                     *
 *                                                             Mejoras                                                                 *
 *                                                                                                                                     *
 *  ************************************************************************************************************************************/

    public Boolean isOnlineNet() {

        // Runs one ping and blocks until it exits; exit code 0 means reachable. Any failure to
        // start or wait returns false, and when "usainternet" is off the check is skipped and true
        // is returned.
        try {
if (!bUsaInternet) {return true;}
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.com.gt");

            int val           = p.waitFor();

            Boolean reachable = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the parts into one string, puts it into the 'menu-input-buscar-por' field as an
     * escaped literal, then sends an Enter key-down to the WebView.
     */
    private void webViewWrite(String[] textoArray) {
        String texto = new String();
        for(String s: textoArray) texto = texto+s;
        // Write the barcode data in the search box of the web page
        String cmd = "javascript:var x = document.getElementById('menu-input-buscar-por').value = "+jsString(texto)+";";
        mWebView.loadUrl(cmd);
        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
     }
/*************************************************************************************************************************************
 *                                                   Clases y metodos                                                                *
 *************************************************************************************************************************************/

    class MyChromeClient extends WebChromeClient {

        /**
         * Replaces the page's alert() with a native dialog, titled "Error !" for the exact message
         * "error!" and "Alerta !" otherwise. Returning true tells the WebView the alert is
         * handled, and OK calls result.confirm() to answer it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if ( message.equals("error!") ) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Error !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).create().show();
            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Alerta !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).create().show();
            }
            return true;
        }

        /**
         * Page console output serves as a command channel. For LOG messages, exact "getDummy()"
         * fills 'ip_password' with sIP, exact "getTarjeta()" asks for the MSR mode, and text
         * containing "printBarCode()" prints a barcode. Any other text without "error" is printed
         * as a ticket, and then 'status' is cleared. ERROR messages become alerts, except those
         * starting with "Viewport" and all of them while bSunmiT1 is set.
         */
        @Override
        public boolean onConsoleMessage (ConsoleMessage consoleMessage){
            final String sStatus = "";

            String consolePriority = consoleMessage.messageLevel().toString();

            if (consolePriority.equals("LOG")) {
                    if (consoleMessage.message().equals("getDummy()")) {
                    String mTexto = "javascript:var x = document.getElementById('ip_password').value = '"+sIP+"'";
                    mWebView.loadUrl(mTexto);
                }else
                    if (consoleMessage.message().equals("getTarjeta()")) { // Lectura de Tarjeta Bluetooth
                        mBixolonPrinter.getMsrMode();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (consoleMessage.message().contains("printBarCode()")) {
                        printBarCode(consoleMessage.message());
                    } else if (!consoleMessage.message().contains("error")) {
                        // Ticket text, including the '{' JSON form for printSUNMI_T1, reaches
                        // print through console.log.
                        print(consoleMessage.message());
                        mWebView.loadUrl("javascript: var y = document.getElementById('status').value = '"
                                + sStatus + "'");
                    }
             } else {
                if (consolePriority.equals("ERROR")) {
                    if (!(consoleMessage.message().startsWith("Viewport")) && (!bSunmiT1)) {
                        alerter("MENSAJE:" + consoleMessage.message()
                                + "FUENTE:" + consoleMessage.sourceId()
                                + "NIVEL:" + consoleMessage.messageLevel().toString()
                                + "LINEA:" + consoleMessage.lineNumber());
                    }
                }
            }
            return true;
        }
    }

    public class myWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        /**
         * An HTTP auth request only shows a toast; no credentials are supplied.
         */
        @Override
        public void onReceivedHttpAuthRequest ( WebView view, HttpAuthHandler handler, String
                host, String realm){
            Toast.makeText(context, "Error al cargar la página!", Toast.LENGTH_SHORT).show();

        }

        /**
         * Certificate errors cancel the load, so a page whose certificate fails does not open.
         */
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
        }
    }


//endregion

//region [ Eventos ]

    private void alerter(String mensaje) {
        // Every alert in this class goes through dialogo, and a dialog has to be shown from the UI
        // thread.
        dialogo(mensaje);
    }

    /**
     * Does nothing when the drawer preference is off. Otherwise it sends the drawer-open command
     * for peripheral channel 1 to the StarIOPort printer and also calls AidUtil's AbrirCaja, so
     * both drawer routes fire on every call.
     */
    private void openDrawer() {
        if (!bStardrawer) {return;}
        PrinterSetting setting = new PrinterSetting(this);
        StarIoExt.Emulation emulation = setting.getEmulation();
        ICommandBuilder.PeripheralChannel channel = ICommandBuilder.PeripheralChannel.No1;
        byte[] commands = CashDrawerFunctions.createData(emulation, channel);
        sendCommands(commands, setting.getPortName(), setting.getPortSettings(), 10000, this);  // 10000mS!!!
        AidUtil.getInstance().AbrirCaja();
    }

    /*****************************************************************************************************************
     *                          Javascript <-> JAVA                                                                  *
     ****************************************************************************************************************/
    public class JavaScriptInterface {
        /**
         * Stored at construction; the methods below use the activity's own fields directly.
         */
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void getDummy() {
            final String mTexto = "javascript:document.getElementById('ip_password').value = '"+sIP+"'";
            // Bridge calls come on a background thread; the WebView is used on the UI thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mTexto);
                }
            });
        }

        /**
         * Page scripts call MyHandler.setResult(text) to print; the text goes through the same
         * routing as console output, but on the bridge thread.
         */
        @JavascriptInterface
        public void setResult(String data){
            print(data);
        }
        /**
         * Asks the SDK printer for its MSR mode, like the "getTarjeta()" console command; the
         * reply registers mReceiver in dispatchMessage.
         */
        @JavascriptInterface
        public void getTarjeta()
        {
            // Lector de tarjetas Bluetooth
            mBixolonPrinter.getMsrMode();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /*******************
     *
     *     Dialogo     *
     *
     */

    private void dialogo (String mTexto) {
        // Non-cancelable dialog with one "Continuar" button that only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(mTexto);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /*****************************************************************************************/

                private void ListPairedDevices(){
                    // Logs the name and address of every bonded device; nothing is logged when
                    // none is bonded.
                    Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                            .getBondedDevices();
                    if (mPairedDevices.size() > 0) {
                        for (BluetoothDevice mDevice : mPairedDevices) {
                            Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                                    + mDevice.getAddress());
                        }
                    }
                }

                /**
                 * Acts only on REQUEST_CONNECT_DEVICE with RESULT_OK; the request code 0 used for
                 * the LoginActivity launches has no case.
                 */
                @Override
                public void onActivityResult(int mRequestCode, int mResultCode,
                                             Intent mDataIntent) {
                    super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

                    switch (mRequestCode) {
                        case REQUEST_CONNECT_DEVICE:
                            if (mResultCode == Activity.RESULT_OK) {
                                mDataIntent.getExtras().getString("DeviceAddress");
                                String mDeviceAddress = "00:11:22:33:44:55";
                                Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                                mBluetoothDevice = mBluetoothAdapter
                                        .getRemoteDevice(mDeviceAddress);
                                Thread mBlutoothConnectThread = new Thread(String.valueOf(this));
                                mBlutoothConnectThread.start();

                            }
                            break;
                    }
                }

                /**
                 * Encodes value as four big-endian bytes, prints each in hex to standard output
                 * and returns the last, lowest-order byte. Example: 162 gives 00 00 00 A2 and
                 * returns (byte) 0xA2, which is -94 as a signed byte; values above 255 lose their
                 * upper bytes.
                 */
                public static byte intToByteArray(int value) {
                    byte[] b = ByteBuffer.allocate(4).putInt(value).array();
                    for (int k = 0; k < b.length; k++) {
                        System.out.println("Selva  [" + k + "] = " + "0x" + UnicodeFormatter.byteToHex(b[k]));
                    }

                    return b[3];
                }
                public byte[] sel(int val) {
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    buffer.putInt(val);
                    buffer.flip();//need flip
                    return buffer.array();
                }

                /**
                 * Closes the socket and logs the outcome; a close failure is logged, not thrown.
                 */
                private void closeSocket(BluetoothSocket nOpenSocket) {
                    try {
                        nOpenSocket.close();
                        Log.d(TAG, "SocketClosed");
                    } catch (IOException ex) {
                        Log.d(TAG, "CouldNotCloseSocket");
                    }
                }

//endregion

}/* mainActivity */
