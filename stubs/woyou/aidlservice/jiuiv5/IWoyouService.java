package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the Sunmi printer service (not served by any registry),
 * written by hand in the shape aidl generates, with only the calls AidUtil makes: the built-in
 * printer, its cash drawer and the customer display. Stub.asInterface gives the local service;
 * no proxy for a remote one is needed here.
 */
public interface IWoyouService extends IInterface {

    /** Resets the printer to its default style. */
    void printerInit() throws RemoteException;

    void printText(String text, float size, boolean bold, boolean underline) throws RemoteException;

    void openDrawer() throws RemoteException;

    /** Shows one line on the customer display. */
    void sendLCDString(String text) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder when it lives in this process, else null. */
        public static IWoyouService asInterface(IBinder binder) {
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
