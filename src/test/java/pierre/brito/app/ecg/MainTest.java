/*
 * Checks Main's activity under Robolectric: startup with Bluetooth off, on or missing, which menu
 * items are enabled, and what each menu action does to the app's shared state. Each test starts
 * Main through Phone's helpers after Phone's setup has reset that state, then drives Main by
 * clicking menu items. The plot position and the menu are read back through Phone's reflective x()
 * and menu(). Samples go straight to Main.getDataBluetooth, with no socket involved.
 */
package pierre.brito.app.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends Phone {
	/**
	 * A Graphic of the test's own: the tests read play and xMax from it after Main's menu changes
	 * them, so those values are shared between instances rather than held per instance.
	 */
	private final Graphic graphic = new Graphic();

	@Test
	public void mainShowsGraphAndMenuAndTurnsBluetoothOn() throws Exception {
		// startMain(false) turns the shadow adapter off before setup, so Main is expected to ask
		// for Bluetooth to be enabled.
		Main main = startMain(false);
		assertNotNull(main.getActionBar());
		assertTrue(((LinearLayout) main.findViewById(R.id.mLinearLayout)).getChildAt(0) instanceof GraphView);
		Menu menu = menu();
		// Ten items: the first five stay disabled until a device is connected, while the sixth,
		// which playing disables, starts enabled.
		assertEquals(10, menu.size());
		for (int i = 0; i < 5; i++) assertFalse(menu.getItem(i).isEnabled());
		assertTrue(menu.getItem(5).isEnabled());

		// getNextStartedActivityForResult removes the request from the shadow's queue, so it is
		// answered exactly once here.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// receiveResult hands the answer back to Main as if the system's enable dialog had closed.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("Bluetooth foi ativado.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void refusingBluetoothClosesMain() {
		Main main = startMain(false);
		// A refusal is expected to end Main itself, since the app cannot work without Bluetooth.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth não foi ativado.", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bluetoothAlreadyOnOrMissingIsOnlyToldOf() {
		Main main = startMain(true);
		assertEquals("Bluetooth já está ativado.", ShadowToast.getTextOfLatestToast());
		// With the adapter already on, Main only shows a toast and starts no enable request.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Main is built directly here, not through startMain, after the adapter has been marked
		// unsupported.
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Este dispositivo não possui Bluetooth.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void playTogglesIconAndSave() throws Exception {
		Main main = startMain(true);
		Menu menu = menu();
		// The first Play click expects play on, the ic_pause icon and item 5 disabled; the second
		// click reverses all three. getCreatedFromResId tells which drawable the icon was made
		// from.
		shadowOf(main).clickMenuItem(R.id.Play);
		assertTrue(graphic.getPlay());
		assertEquals(R.drawable.ic_pause, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
		assertFalse(menu.getItem(5).isEnabled());

		shadowOf(main).clickMenuItem(R.id.Play);
		assertFalse(graphic.getPlay());
		assertEquals(R.drawable.ic_play, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
		assertTrue(menu.getItem(5).isEnabled());
	}

	@Test
	public void cleanUpEmptiesPlotAndSamples() throws Exception {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Play);
		// Playing first lets the samples 1, 2 and 3 be stored, so t is 3 before cleanUp and the
		// zeros checked below prove the reset.
		for (int i = 1; i <= 3; i++) Main.getDataBluetooth(String.valueOf(i));
		shadowOf(main).clickMenuItem(R.id.cleanUp);
		assertEquals(0, Main.t);
		assertEquals(0, Main.Vt[0], 0);
		assertEquals(0, x(), 0);
	}

	@Test
	public void scrollLockRestartsThePlotAfterXMax() throws Exception {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Play);
		// The sample at x = 301 is the first past xMax: the plot restarts at 0.
		for (int i = 0; i < 302; i++) Main.getDataBluetooth("1");
		assertEquals(0, x(), 0);

		// Toggling scrollLock from Phone's default lock=true stops the restart: starting from x =
		// 0, 302 more samples leave x at 302.
		shadowOf(main).clickMenuItem(R.id.scrollLock);
		for (int i = 0; i < 302; i++) Main.getDataBluetooth("1");
		assertEquals(302, x(), 0);
	}

	@Test
	public void zoomStepsBy20WithinItsBounds() throws Exception {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.zoomMax);
		// Each zoomMax click lowers xMax by 20: one click gives 280, and 20 more would reach -120
		// but stop at the floor of 20. Twenty zoomMin clicks would then reach 420 but stop at the
		// ceiling of 300.
		assertEquals(280, graphic.getxMax());
		for (int i = 0; i < 20; i++) shadowOf(main).clickMenuItem(R.id.zoomMax);
		assertEquals(20, graphic.getxMax());
		for (int i = 0; i < 20; i++) shadowOf(main).clickMenuItem(R.id.zoomMin);
		assertEquals(300, graphic.getxMax());

		// The next sample uses the new width: with xMax 280 the plot restarts after x = 281.
		shadowOf(main).clickMenuItem(R.id.zoomMax);
		// Play is turned on only after the zoom, so every one of the 282 samples below is plotted
		// with xMax 280.
		shadowOf(main).clickMenuItem(R.id.Play);
		for (int i = 0; i < 282; i++) Main.getDataBluetooth("1");
		assertEquals(0, x(), 0);
	}

	@Test
	public void contactOpensAnEmailChooserOrSaysThereIsNoClient() {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Contato);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("contato@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// checkActivities(true) makes startActivity fail when no activity resolves the intent, so
		// the second click takes the no-client path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.Contato);
		assertEquals("Não há cliente de e-mail instalado.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensSobreAndATapClosesIt() {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Sobre);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Sobre.class.getName(), open.getComponent().getClassName());

		// Sobre is built from the intent Main started, and a tap on its R.id.Sobre view is
		// expected to finish it.
		Sobre sobre = Robolectric.buildActivity(Sobre.class, open).setup().get();
		sobre.findViewById(R.id.Sobre).performClick();
		assertTrue(sobre.isFinishing());
	}
}
