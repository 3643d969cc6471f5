/*
 * Walks the app's chain of screens under Robolectric. It starts the launcher activity, prints each
 * screen's class and title, and follows the next activity that screen started.
 */
package com.alrelio.autowifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, then each screen it opens in turn: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop ends once a screen starts no further activity, because getNextStartedActivity
		// then returns null.
		while (intent != null) {
			// The class named by the intent's component is loaded, and asSubclass fails at once if
			// it is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			System.out.println(screen.getName() + ": " + activity.getTitle());
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
