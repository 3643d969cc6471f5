/*
 * Exercises MainActivity, FirstTime, Settings, SelectiveList and MyReceiver, reading what each
 * started, stopped or showed from Robolectric shadows. Settings reach the screens through static
 * Preferences fields stored by DatabaseHandler. save writes them, and reload clears the statics as
 * a new process would and then reads them back, so any value seen after reload must have been
 * stored. running fakes the ActivityManager's list of running services, which is how tests make a
 * screen see a scanner as running. Started and stopped intents are consumed in order, so
 * consecutive asserts also check the order of calls.
 */
package com.alrelio.autowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4 and 8: the screens and the boot receiver, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Static settings outlive a test in Robolectric; a new process starts with these. */
	@Before
	public void newProcess() {
		// These three statics are cleared because they decide routing and the on state. Leaving
		// values from an earlier test would skip FirstTime or show Go as on.
		Preferences.xNotFirstTime = false;
		Preferences.xKeepPersistent = false;
		MainActivity.xOn = false;
	}

	/** Saves settings as the screens do. */
	static void save(boolean keepOn, boolean persistent, int type, int interval, String... hosts) {
		// Set to true so MainActivity treats the app as set up and does not open FirstTime.
		Preferences.xNotFirstTime = true;
		Preferences.xKeepOn = keepOn;
		Preferences.xKeepPersistent = persistent;
		Preferences.xScanType = type;
		Preferences.xInterval = interval;
		// Cleared before filling, so names from an earlier save in the same test do not pile up.
		Preferences.xHosts.clear();
		Preferences.xHosts.addAll(Arrays.asList(hosts));
		// The values are stored in the database so that reload, and any screen built afterwards,
		// reads them.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).storePreferences();
	}

	private void running(Class<?> service) {
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName(app, service);
		// Replaces the whole running-service list with this one entry.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	/** Loads the saved settings as a new process does. */
	private void reload() {
		// The statics are reset first, so every value afterwards can only come from the database.
		newProcess();
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getPreferences();
	}

	private static String opened(Activity activity) {
		// Consumes the next started activity and throws NullPointerException if none was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void assertStarted(Class<?> service, String action) {
		// Consumes one started service per call. Two calls in a row check two starts in that
		// order.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getAction());
	}

	private static int shown(ImageButton button) {
		// Returns the drawable's resource id, so Go's on and off images can be compared with
		// R.drawable.on and R.drawable.off.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchSavesDefaultsThenStaysOnMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nothing saved, MainActivity opens FirstTime and finishes itself.
		assertEquals(FirstTime.class.getName(), opened(main));
		assertTrue(main.isFinishing());

		FirstTime first = Robolectric.buildActivity(FirstTime.class).setup().get();
		// Set after FirstTime was created and then reloaded. Reading 15 shows that FirstTime
		// stored its defaults on create and that the 99 was never stored.
		Preferences.xInterval = 99;
		reload();
		assertEquals(0, Preferences.xScanType);
		assertEquals(15, Preferences.xInterval);
		assertFalse(Preferences.xKeepOn);
		assertFalse(Preferences.xKeepPersistent);
		assertTrue(Preferences.xNotFirstTime);

		first.onBackPressed();
		assertEquals(MainActivity.class.getName(), opened(first));
		assertTrue(first.isFinishing());

		// FirstTime stored xNotFirstTime as true, so the second launch opens nothing and stays
		// open.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void savedSettingsSurviveReload() {
		save(true, true, 2, 30, "home", "office");
		reload();
		assertTrue(Preferences.xKeepOn);
		assertTrue(Preferences.xKeepPersistent);
		assertEquals(2, Preferences.xScanType);
		assertEquals(30, Preferences.xInterval);
		assertEquals(Arrays.asList("home", "office"), Preferences.xHosts);
		assertTrue(Preferences.xNotFirstTime);
	}

	@Test
	public void goStartsAndStopsThePlainScanner() {
		save(false, false, 0, 15);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageButton go = main.findViewById(R.id.buttonGo);

		// The first click starts AutoWifiService with a null action. The second click sends the
		// stop action to the foreground service and stops the plain one.
		go.performClick();
		assertStarted(AutoWifiService.class, null);
		assertEquals(R.drawable.on, shown(go));

		go.performClick();
		assertStarted(AutoWifiForegroundService.class, AutoWifiForegroundService.stopTheService);
		assertEquals(AutoWifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.off, shown(go));
	}

	@Test
	public void goStartsThePersistentScannerAndShowsARunningOne() {
		save(false, true, 0, 15);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.Go(null);
		assertStarted(AutoWifiForegroundService.class, AutoWifiForegroundService.startTheService);

		// Reset so that the on state of the new MainActivity can only come from the faked running
		// list.
		MainActivity.xOn = false;
		running(AutoWifiService.class);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(MainActivity.xOn);
		assertEquals(R.drawable.on, shown(main.findViewById(R.id.buttonGo)));
	}

	@Test
	public void settingsShowSavedValuesWithTheFreeLock() {
		save(true, true, 0, 30);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((Switch) settings.findViewById(R.id.switchOn)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.switchPersistent)).isChecked());
		// An interval of 30 shows as spinner position 4. Later, position 1 saves as an interval of
		// 10.
		assertEquals(4, ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioButton)).isChecked());

		// Under these settings only the first scan type can be chosen. The other two and the list
		// button are disabled.
		assertFalse(settings.findViewById(R.id.radioButton2).isEnabled());
		assertFalse(settings.findViewById(R.id.radioButton3).isEnabled());
		assertFalse(settings.findViewById(R.id.buttonSetList).isEnabled());

		settings.onBackPressed();
		assertEquals(MainActivity.class.getName(), opened(settings));
	}

	@Test
	public void saveStoresAndRestartsARunningScanner() {
		save(false, false, 0, 30);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((Switch) settings.findViewById(R.id.switchOn)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);

		settings.Save(null);
		// With no scanner in the running list, Save starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		reload();
		assertTrue(Preferences.xKeepOn);
		assertEquals(10, Preferences.xInterval);

		running(AutoWifiService.class);
		((Switch) settings.findViewById(R.id.switchPersistent)).setChecked(true);
		settings.Save(null);
		// With AutoWifiService listed as running, Save sends stop and then start to the foreground
		// service, and it stops the plain service.
		assertStarted(AutoWifiForegroundService.class, AutoWifiForegroundService.stopTheService);
		assertStarted(AutoWifiForegroundService.class, AutoWifiForegroundService.startTheService);
		assertEquals(AutoWifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		reload();
		assertTrue(Preferences.xKeepPersistent);
	}

	@Test
	public void hostListAddsRefusesEmptyAndRemovesNames() {
		save(false, false, 1, 15, "home");
		SelectiveList list = Robolectric.buildActivity(SelectiveList.class).setup().get();
		ListView hosts = list.findViewById(R.id.listHosts);
		assertEquals("home", hosts.getAdapter().getItem(0));

		EditText name = list.findViewById(R.id.editHost);
		// "  office " is trimmed to "office" and stored. Blanks trim to empty, so the second Add
		// shows the empty_host toast and adds nothing.
		name.setText("  office ");
		list.Add(null);
		name.setText("   ");
		list.Add(null);
		assertEquals(list.getString(R.string.empty_host), ShadowToast.getTextOfLatestToast());
		reload();
		assertEquals(Arrays.asList("home", "office"), Preferences.xHosts);
		assertEquals(2, hosts.getAdapter().getCount());

		// Tapping position 0 removes "home", and the removal is stored, as reload shows.
		hosts.performItemClick(null, 0, 0);
		reload();
		assertEquals(Arrays.asList("office"), Preferences.xHosts);

		list.onBackPressed();
		assertEquals(Settings.class.getName(), opened(list));
		assertTrue(list.isFinishing());
	}

	@Test
	public void bootStartsTheScannerOnlyWithKeepOn() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		save(false, true, 0, 15);
		// With keepOn false, boot starts nothing even when persistent is set.
		new MyReceiver().onReceive(app, boot);
		assertNull(shadowOf(app).getNextStartedService());

		save(true, true, 0, 15);
		new MyReceiver().onReceive(app, boot);
		// With keepOn true, persistent picks the foreground service with the start action, and
		// non-persistent picks AutoWifiService with no action.
		assertStarted(AutoWifiForegroundService.class, AutoWifiForegroundService.startTheService);

		save(true, false, 0, 15);
		new MyReceiver().onReceive(app, boot);
		assertStarted(AutoWifiService.class, null);
	}
}
