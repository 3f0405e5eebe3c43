package pierre.brito.app.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.Menu;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric's shadows stand in for the phone and the ECG device. The app keeps its state in
 * statics, which live on from one test to the next, so each test starts from the app's defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	@Before
	public void appDefaults() throws Exception {
		Graphic graphic = new Graphic();
		graphic.setxMax(300);
		graphic.setLock(true);
		graphic.setPlay(false);
		new Bluetooth().setConnectionStatus(false);
		Arrays.fill(Main.Vt, 0);
		Main.t = 0;
		mainStatic("x").setDouble(null, 0);
	}

	static Main startMain(boolean bluetoothOn) { return launchMain(bluetoothOn).get(); }

	static ActivityController<Main> launchMain(boolean bluetoothOn) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		idle();
		return main;
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static Menu menu() throws Exception { return (Menu) mainStatic("mMenu").get(null); }

	static double x() throws Exception { return mainStatic("x").getDouble(null); }

	private static Field mainStatic(String name) throws Exception {
		Field field = Main.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
