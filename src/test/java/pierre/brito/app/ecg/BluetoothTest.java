package pierre.brito.app.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

public class BluetoothTest extends Phone {
	private static final String ADDRESS = "00:11:22:33:44:55";
	/** ShadowBluetoothDevice hands out one socket to every device, so this is the app's. */
	private final BluetoothSocket socket = socket();

	private static BluetoothSocket socket() {
		try {
			return ShadowBluetoothDevice.newInstance(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Menu Conectar opens the list of paired devices; Main's request stays to be answered. */
	private static Bluetooth openDeviceList(Main main) {
		shadowOf(main).clickMenuItem(R.id.Conectar);
		Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Bluetooth.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(Bluetooth.class, open).setup().get();
	}

	/** Pairs the ECG device, picks it in the list and hands the result back to Main. */
	private static Main connect(Main main) {
		BluetoothDevice ecg = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(ecg).setName("ECG");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(ecg)));
		Bluetooth list = openDeviceList(main);
		ListView rows = list.getListView();
		assertEquals("ECG\n" + ADDRESS, rows.getAdapter().getItem(0));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent,
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return main;
	}

	/** Sends what the ECG device would, runs Main's looper, then checks how many samples are stored. */
	private void send(String text, int stored) throws Exception {
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		device.write(text.getBytes());
		device.flush();
		for (int i = 0; i < 200 && (socket.getInputStream().available() > 0 || Main.t != stored); i++) {
			Thread.sleep(10);
			idle();
		}
		Thread.sleep(20);
		idle();
		assertEquals(stored, Main.t);
	}

	@Test
	public void connectPicksAPairedDeviceAndEnablesTheMenu() throws Exception {
		Main main = connect(startMain(true));
		assertTrue(socket.isConnected());
		assertTrue(ShadowToast.showedToast("Bluetooth está conectado."));
		assertEquals("Endereço MAC: " + ADDRESS, ShadowToast.getTextOfLatestToast());
		Menu menu = menu();
		for (int i = 0; i < 5; i++) assertTrue(menu.getItem(i).isEnabled());
		assertFalse(menu.getItem(5).isEnabled());
	}

	@Test
	public void receivedLinesArePlottedWhilePlaying() throws Exception {
		Main main = connect(startMain(true));
		shadowOf(main).clickMenuItem(R.id.Play);
		// One line may arrive in several chunks; it counts once its carriage return comes.
		send("51", 0);
		send("2\r", 1);
		assertEquals(512, Main.Vt[0], 0);

		send("-3\r", 1);
		shadowOf(main).clickMenuItem(R.id.Play);
		send("7\r", 1);
	}

	@Test
	public void listWithoutPairedDevicesSaysSo() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
		Bluetooth list = openDeviceList(startMain(true));
		assertEquals("Não há nenhum dispositivo pareado.", list.getListView().getAdapter().getItem(0));
	}

	@Test
	public void backWithoutAChoiceConnectsNothing() {
		Main main = startMain(true);
		openDeviceList(main);
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Falha ao obter o endereço MAC.", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());
	}

	@Test
	public void disconnectEndsTheLinkOnlyWhenConnected() throws Exception {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Desconectar);
		assertEquals("Bluetooth não está conectado.", ShadowToast.getTextOfLatestToast());

		main = connect(startMain(true));
		shadowOf(main).clickMenuItem(R.id.Desconectar);
		assertEquals("Bluetooth foi desconectado.", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());
		assertFalse(menu().getItem(0).isEnabled());
	}

	@Test
	public void leavingMainEndsTheLinkAndPausesPlotting() throws Exception {
		ActivityController<Main> main = launchMain(true);
		shadowOf(connect(main.get())).clickMenuItem(R.id.Play);
		main.pause().stop();
		assertFalse(socket.isConnected());
		assertFalse(new Graphic().getPlay());
	}
}
