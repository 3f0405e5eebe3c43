/*
 * Prints what it sees rather than asserting anything: the launcher's name, what it opened after
 * four seconds, Main's title, the view inside mLinearLayout, each menu item with its enabled
 * state, and the action of Main's first request for a result.
 */
package pierre.brito.app.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher, its 4-second splash, then Main.
 * Run it with: mvn -q test -Dtest=Start
 */
public class Start extends Phone {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is looked up by name, so the run follows whatever activity the
		// manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launcher: " + launcher.getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Intent opened = shadowOf(splash).getNextStartedActivity();
		Main main = Robolectric.buildActivity(Main.class, opened).setup().get();
		// Runs Main's queued looper tasks before anything is printed, as Phone's launchMain does.
		idle();
		System.out.println("After 4 s it opened " + opened.getComponent().getShortClassName()
				+ (splash.isFinishing() ? " and finished" : ""));
		System.out.println("Title: " + main.getActionBar().getTitle());
		System.out.println("In mLinearLayout: " + ((LinearLayout) main.findViewById(R.id.mLinearLayout)).getChildAt(0));
		Menu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu " + i + ": " + menu.getItem(i).getTitle() + (menu.getItem(i).isEnabled() ? "" : " (disabled)"));
		}
		System.out.println("Asks for: " + shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}
}
