/*
 * Robolectric tests of MainActivity's start, menu, back key and customer display, and of the
 * login, settings and message screens, built on AppTestBase's start, page, app, idle and URL.
 * Several actions end in a SecurityException under the test host; the tests expect it and then
 * check the effect that took place before it.
 */
package com.lorrivo.manuelbustamante.mbmoviltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivo.manuelbustamante.mbmoviltab.utils.DefaultPresentation;
import com.lorrivo.manuelbustamante.starprint.portsearch.PrinterSetting;
import com.lorrivo.manuelbustamante.starprint.portsearch.SearchPortActivity;
import com.starmicronics.starioextension.StarIoExt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

public class AppScreensTest extends AppTestBase {

    @Test
    public void startShowsTheTextHidesThePageAndBindsTheServices() {
        MainActivity activity = start(new Object[0]);
        // Right after start the status text reads "Configurando...", the page stays hidden until
        // reload, a JavaScript interface named MyHandler is on the page and exactly one service
        // connection is bound.
        assertEquals("Configurando...", ((TextView) activity.findViewById(R.id.txt234)).getText().toString());
        assertEquals(View.GONE, page(activity).getVisibility());
        assertTrue(shadowOf(page(activity)).getJavascriptInterface("MyHandler") instanceof MainActivity.JavaScriptInterface);
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
    }

    @Test
    public void menuItems() {
        // The ip value given here reappears as the IP extra of the message screen below.
        MainActivity activity = start(new Object[] {"ip", "10.0.0.9"});
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        assertEquals(View.VISIBLE, page(activity).getVisibility());
        assertEquals(URL, shadowOf(page(activity)).getLastLoadedUrl());
        // Made able to go back so that the back item leads to one goBack call.
        shadowOf(page(activity)).setCanGoBack(true);
        shadowOf(activity).clickMenuItem(R.id.action_back);
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_test);
        // The test item answers with a prompt to choose the printing device.
        assertEquals("Seleccione el dispositivo de impresión", ShadowToast.getTextOfLatestToast().trim());
        shadowOf(activity).clickMenuItem(R.id.action_message);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("10.0.0.9", message.getStringExtra("IP"));

        // Listed in ActivityToOpen order, so item i must reach LoginActivity with extra i: 0
        // settings, 1 port search, 2 Bluetooth settings.
        int[] throughLogin = {R.id.action_settings, R.id.port_search, R.id.bluetooth_settings};
        for (int i = 0; i < throughLogin.length; i++) {
            int item = throughLogin[i];
            // The click ends in a SecurityException, but only after the LoginActivity intent was
            // recorded, as the next lines check.
            assertThrows(SecurityException.class, () -> shadowOf(activity).clickMenuItem(item));
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(i, login.getIntExtra("ActivityToOpen", -1));
        }
        // Cache and exit also throw, after clearing the page cache and finishing the activity.
        assertThrows(SecurityException.class, () -> shadowOf(activity).clickMenuItem(R.id.action_cache));
        assertTrue(shadowOf(page(activity)).wasClearCacheCalled());
        assertThrows(SecurityException.class, () -> shadowOf(activity).clickMenuItem(R.id.action_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        MainActivity activity = start(new Object[0]);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salirse del programa?", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and leaves the activity running; idle runs what
        // the click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, idling throws the SecurityException while the activity is
        // already finishing.
        assertThrows(SecurityException.class, AppTestBase::idle);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginOpensTheScreenAskedFor() {
        String[] opened = {SettingsActivity.class.getName(), SearchPortActivity.class.getName(), Settings.ACTION_BLUETOOTH_SETTINGS};
        for (int i = 0; i < opened.length; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(app(), LoginActivity.class).putExtra("ActivityToOpen", i)).setup().get();
            Intent next = shadowOf(login).getNextStartedActivity();
            // The Bluetooth settings intent names an action and no component, so its action is
            // compared instead.
            assertEquals(opened[i], next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void settingsScreenEditsTheKeysTheAppReads() {
        // Setting the preferences through the screen stores them, so PrinterSetting and the
        // default SharedPreferences show that the screen writes the same keys the app reads:
        // emulation as an enum name, epsonprint as a boolean.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("emulation")).setValue("StarGraphic");
        ((CheckBoxPreference) settings.findPreference("epsonprint")).setChecked(true);
        assertEquals(StarIoExt.Emulation.StarGraphic, new PrinterSetting(app()).getEmulation());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("epsonprint", false));
    }

    @Test
    public void messageScreenShowsUrlAndIp() {
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app(), MessageActivity.class).putExtra("URL", URL).putExtra("IP", "10.0.0.9")).setup().get();
        // The TextView is the only child of the content frame, since MessageActivity sets it as
        // the whole content view.
        TextView shown = (TextView) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("URL: " + URL + "\nIP: 10.0.0.9", shown.getText().toString());
    }

    @Test
    public void presentationShowsOnTheCustomerDisplay() {
        MainActivity activity = start(new Object[0]);
        // Adds a second display with the given size qualifiers; the flags mark it as usable for a
        // presentation, after which getPresentationDisplays returns it and leaves a
        // DefaultPresentation showing there.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Display display = app().getSystemService(DisplayManager.class).getDisplay(id);
        shadowOf(display).setFlags(Display.FLAG_SUPPORTS_PROTECTED_BUFFERS | Display.FLAG_PRESENTATION | Display.FLAG_SECURE);
        assertEquals(id, activity.getPresentationDisplays().getDisplayId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DefaultPresentation);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
