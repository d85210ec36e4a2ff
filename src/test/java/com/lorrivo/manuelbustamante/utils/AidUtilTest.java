package com.lorrivo.manuelbustamante.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import woyou.aidlservice.jiuiv5.WoyouServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AidUtilTest {

    private final WoyouServiceStandIn service = new WoyouServiceStandIn();
    private final ComponentName name = new ComponentName("woyou.aidlservice.jiuiv5", "Service");
    private final AidUtil aid = AidUtil.getInstance();

    /** Plays Android's part: hands the service to the connection that BaseApp bound. */
    private ServiceConnection connect() {
        // get(0) takes the first bound connection, which this test treats as the one BaseApp bound
        // at start.
        ServiceConnection bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        bound.onServiceConnected(name, service);
        return bound;
    }

    private void ticket() {
        aid.initPrinter();
        aid.printText("TOTAL Q35.00\n", 19, true, false);
        aid.AbrirCaja();
        aid.printTextLCD("GRACIAS");
    }

    @Test
    public void ticketDrawerAndDisplayReachTheService() {
        connect();
        ticket();
        assertEquals(1, service.inits);
        assertEquals(List.of(new WoyouServiceStandIn.Printed("TOTAL Q35.00\n", 19, true, false)), service.printed);
        assertEquals(1, service.drawerOpenings);
        assertEquals("GRACIAS", service.display);
    }

    @Test
    public void nothingIsSentOnceDisconnected() {
        connect().onServiceDisconnected(name);
        ticket();
        // Summing the three counts checks them all at once; display is a string, so it is checked
        // separately.
        assertEquals(0, service.inits + service.printed.size() + service.drawerOpenings);
        assertNull(service.display);
    }
}
