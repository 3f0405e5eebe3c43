package pierre.brito.app.ecg;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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

	/** Taps the list's first row and hands the list's result back to Main's request. */
	private static void tapFirstRow(Main main, Bluetooth list) {
		ListView rows = list.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent,
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Pairs the ECG device and picks it in the list; Main connects on a thread of its own. */
	private static Main pick(Main main) {
		BluetoothDevice ecg = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(ecg).setName("ECG");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(ecg)));
		Bluetooth list = openDeviceList(main);
		assertEquals("ECG\n" + ADDRESS, list.getListView().getAdapter().getItem(0));
		tapFirstRow(main, list);
		return main;
	}

	/** Picks the ECG device and waits until Main is connected to it. */
	private static Main connect(Main main) throws Exception {
		pick(main);
		settle(() -> new Bluetooth().getConnectionStatus());
		return main;
	}

	/** Runs Main's looper, giving the app's threads time, until done holds or about 2 s pass. */
	private static void settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** Sends what the ECG device would, runs Main's looper, then checks how many samples are stored. */
	private void send(String text, int stored) throws Exception {
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		device.write(text.getBytes());
		device.flush();
		settle(() -> socket.getInputStream().available() == 0 && Main.t == stored);
		Thread.sleep(20);
		idle();
		assertEquals(stored, Main.t);
	}

	@Test
	public void connectPicksAPairedDeviceAndEnablesTheMenu() throws Exception {
		// The device answers late; Main's thread stays free meanwhile. The delayed unblock ends a
		// connect that would hold Main's thread.
		shadowOf(socket).blockConnect();
		CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(shadowOf(socket)::unblockConnect);
		pick(startMain(true));
		assertFalse(ShadowToast.showedToast("Bluetooth está conectado."));
		shadowOf(socket).unblockConnect();
		settle(() -> new Bluetooth().getConnectionStatus());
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
		// One line may arrive in several chunks; it counts once its carriage return comes. Joining
		// mid-stream, the first carriage return may come alone.
		send("\r\n51", 0);
		send("2\r", 1);
		assertEquals(512, Main.Vt[0], 0);
		// A newline may follow the carriage return, and one chunk may hold more lines.
		send("\n513\r514\r5", 3);
		send("15\r", 4);
		assertArrayEquals(new double[] {512, 513, 514, 515}, Arrays.copyOf(Main.Vt, 4), 0);

		send("-3\r", 4);
		shadowOf(main).clickMenuItem(R.id.Play);
		send("7\r", 4);
	}

	@Test
	public void listWithoutPairedDevicesSaysSo() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
		Main main = startMain(true);
		Bluetooth list = openDeviceList(main);
		assertEquals("Não há nenhum dispositivo pareado.", list.getListView().getAdapter().getItem(0));
		// Tapping the message returns no address.
		tapFirstRow(main, list);
		assertEquals("Falha ao obter o endereço MAC.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noChoiceOrNoAnswerConnectsNothing() throws Exception {
		Main main = startMain(true);
		openDeviceList(main);
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Falha ao obter o endereço MAC.", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());

		// A device that does not answer: three tries, then an error.
		socket.close();
		pick(main);
		settle(() -> ShadowToast.showedToast("Erro durante a conexão."));
		assertTrue(ShadowToast.showedToast("Tentando novamente..."));
		assertEquals("Erro durante a conexão.", ShadowToast.getTextOfLatestToast());
		assertFalse(new Bluetooth().getConnectionStatus());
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
