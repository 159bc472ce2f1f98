/*
 * Drives the app against a simulated board from the stubs package. setUp starts the host, each
 * test connects through BluetoothActivity, and tearDown closes the Bluetooth link so the next test
 * connects anew. The tests check the connection state, the outgoing command queue in
 * Protocol_App.SendMessagArray and the menu's check that every button is present.
 */
package com.dalrito.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sodahome.MainActivity;
import com.dalrito.sodahome.MenuActivity;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.Board;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Variable.im_Service.closeBluetooth();
    }

    /** BluetoothActivity lists the board; a tap on the selected board connects and MainActivity opens. */
    @Test
    public void connectsThroughBluetoothActivity() {
        BluetoothActivity a = Host.open(BluetoothActivity.class, null);
        Variable.NowSystem.account = "member";
        // Gives the scan 500 ms to find the board, which must be the only device listed.
        Host.pump(500);
        FancyCoverFlow gallery = a.findViewById(R.id.BlueGallery);
        assertEquals(1, gallery.getCount());
        assertEquals(Board.NAME, ((TextView) a.findViewById(R.id.bluetoothNameText)).getText().toString());
        // Tapping position 0, the selected item, starts the connection.
        gallery.performItemClick(null, 0, 0);
        Host.await(MainActivity.class, 1000);
        assertEquals(1, IM_Service.connectStatus);
        assertEquals(Board.MAC, Variable.NowSystem.lastMAC);
    }

    /** Commands are queued once, as 11 fields with a two-digit checksum, and leave the queue at the board's answer, a 2A at its 2D. */
    @Test
    public void commandsQueuedOnceAndAnswered() {
        connectsThroughBluetoothActivity();
        Host.open(MenuActivity.class, null);
        // Lets the menu's start-up traffic finish so that the queue is empty before the new
        // commands.
        Host.pump(1000);
        assertEquals(List.of(), Protocol_App.SendMessagArray);
        Variable.protocol_App.Send_4A(1);
        Variable.protocol_App.Send_3A("13,00,00,00,00,00,00,00");
        // Each entry is B3, the command, eight data fields and a checksum. The values here match
        // the low byte of the sum of the ten fields before it: B3+4A+01 = FE, and B3+3A+13 = 100,
        // which leaves 00.
        assertEquals(List.of("B3,4A,01,00,00,00,00,00,00,00,FE", "B3,3A,13,00,00,00,00,00,00,00,00"), Protocol_App.SendMessagArray);
        Variable.protocol_App.Send_3APK("00,00,00,00,00,00,00,00");
        // Send_3APK replaces the queued 3A entry instead of adding a third; B3+3A with zero data
        // sums to ED.
        assertEquals(List.of("B3,4A,01,00,00,00,00,00,00,00,FE", "B3,3A,00,00,00,00,00,00,00,00,ED"), Protocol_App.SendMessagArray);
        Variable.protocol_App.Send_2A("00,00,01,00,00,00,00,00,00,00,00".split(","));
        // Three seconds of pumping give the board time to answer every queued command.
        Host.pump(3000);
        assertEquals(List.of(), Protocol_App.SendMessagArray);
    }

    @Test
    public void menuChecksTheButtons() {
        connectsThroughBluetoothActivity();
        // Index 15 is the sixteenth button, so the menu counts 15 and its message names 【16】.
        Board.present[15] = false;
        Host.open(MenuActivity.class, null);
        Host.pump(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("按鈕數量:15", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("【16】"));
        Board.present[15] = true;
        // With the button present again, confirming the dialog runs the check again and it passes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump(1000);
        assertTrue(ModuleClass.isAllExist);
    }
}
