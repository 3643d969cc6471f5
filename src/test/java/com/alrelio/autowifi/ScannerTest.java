/*
 * Drives AutoWifiService and AutoWifiForegroundService against a faked Wi-Fi and connectivity
 * state, with settings written through ScreensTest.save. A pass starts a service and waits until
 * its scanner thread is inside Thread.sleep, which marks the end of a pass. It then destroys the
 * service and checks that the thread ended, so the Wi-Fi state read afterwards is what that pass
 * left. The foreground tests also check the ongoing notification posted under id 1992, and check
 * that later starts reuse the same scanner thread.
 */
package com.alrelio.autowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 5-7 and 9: the scanner services as the app starts and stops them. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** Sets Wi-Fi on or off, joined to the named network or, with null, to none. */
	private void device(boolean on, String joined) {
		wifi.setWifiEnabled(on);
		// Only the network state marks "not joined". With null, a connection info set by an
		// earlier call in the same test is left as it was.
		NetworkInfo.State state = joined == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		if (joined != null) {
			WifiInfo connection = ShadowWifiInfo.newInstance();
			shadowOf(connection).setSSID(joined);
			shadowOf(wifi).setConnectionInfo(connection);
		}
	}

	/** Waits until the scanner sleeps, at least `after` ms from now: past a pass that waits no longer. */
	private static void awaitSleep(Thread scanner, long after) throws InterruptedException {
		long from = System.currentTimeMillis();
		// Polling goes on while fewer than `after` ms have passed, or while the stack shows no
		// sleep. With 0 it returns at the first sleep seen. With 10500 it waits at least 10.5 s
		// and then for the next sleep.
		while (System.currentTimeMillis() - from < after || !Arrays.toString(scanner.getStackTrace()).contains("java.lang.Thread.sleep")) {
			// Fails once after + 10000 ms have passed, so a scanner that never sleeps cannot hang
			// the test. For after = 10500 the limit is 20500 ms.
			assertTrue("scanner never slept", System.currentTimeMillis() - from < after + 10000);
			Thread.sleep(20);
		}
	}

	/** Runs one pass of the plain scanner, then stops it; returns whether Wi-Fi is on. */
	private boolean pass(long after) throws InterruptedException {
		ServiceController<AutoWifiService> controller = Robolectric.buildService(AutoWifiService.class).create().startCommand(0, 1);
		Thread scanner = controller.get().scanner;
		// The first wait reaches the first sleep. The second, when `after` is longer than that
		// sleep, lets the scanner wake and reach a later sleep.
		awaitSleep(scanner, 0);
		awaitSleep(scanner, after);
		controller.destroy();
		// The join is bounded at 5 s, and the next line checks that destroy alone ended the
		// thread.
		scanner.join(5000);
		assertFalse(scanner.isAlive());
		return wifi.isWifiEnabled();
	}

	@Test
	public void anyNetworkKeepsWifiOnlyWhenJoined() throws Exception {
		// Not kept on, not persistent, scan type 0, interval 15, no hosts.
		ScreensTest.save(false, false, 0, 15);
		device(true, null);
		assertFalse(pass(0));
		device(true, "cafe");
		assertTrue(pass(0));
	}

	@Test
	public void listedNetworksKeepWifiTurnedOnOnlyForListedNames() throws Exception {
		// Scan type 1 with the single listed name "home".
		ScreensTest.save(false, false, 1, 15, "home");
		// Wi-Fi starts off. A pass past the first sleep then shows on for a listed name and off
		// for an unlisted one.
		device(false, "home");
		assertTrue(pass(10500));
		device(false, "cafe");
		assertFalse(pass(10500));
		device(true, "cafe");
		assertTrue(pass(0));
		device(true, null);
		assertFalse(pass(0));
	}

	@Test
	public void offOnlyTypeNeverTurnsWifiOn() throws Exception {
		// Scan type 2 with Wi-Fi off: the pass leaves it off.
		ScreensTest.save(false, false, 2, 15);
		device(false, null);
		assertFalse(pass(0));
		device(true, "cafe");
		assertTrue(pass(0));
		device(true, null);
		assertFalse(pass(0));
	}

	@Test
	public void persistentScannerShowsItsNotificationUntilStopped() throws Exception {
		ScreensTest.save(false, true, 2, 15);
		device(true, null);
		Intent start = new Intent(app, AutoWifiForegroundService.class).setAction(AutoWifiForegroundService.startTheService);
		ServiceController<AutoWifiForegroundService> controller = Robolectric.buildService(AutoWifiForegroundService.class, start).create().startCommand(0, 1);
		Thread scanner = controller.get().scanner;
		awaitSleep(scanner, 0);
		assertFalse(wifi.isWifiEnabled());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification manager is looked up by the id the service posts under.
		Notification notification = shadowOf(notifications).getNotification(1992);
		assertEquals("AutoWifi", shadowOf(notification).getContentTitle());
		assertEquals("Making wifi convenient", shadowOf(notification).getContentText());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The stop action arrives as a second start command. It must remove the notification and
		// make the service stop itself.
		controller.withIntent(new Intent(start).setAction(AutoWifiForegroundService.stopTheService)).startCommand(0, 2);
		assertNull(shadowOf(notifications).getNotification(1992));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());

		// Settings' restart: the start after the stop shows the notification again, on the same loop.
		controller.withIntent(start).startCommand(0, 3);
		assertNotNull(shadowOf(notifications).getNotification(1992));
		// The later start keeps the scanner thread from the first start rather than making a new
		// one.
		assertSame(scanner, controller.get().scanner);
		controller.destroy();
		scanner.join(5000);
		assertFalse(scanner.isAlive());

		// Off on the main screen stops it even when it never ran.
		start.setAction(AutoWifiForegroundService.stopTheService);
		// A stop intent sent to a freshly created service must create, run and be destroyed
		// without throwing.
		Robolectric.buildService(AutoWifiForegroundService.class, start).create().startCommand(0, 1).destroy();
	}

	@Test
	public void systemRestartOfThePersistentScannerResumesIt() throws Exception {
		ScreensTest.save(false, true, 2, 15);
		device(true, "cafe");
		ServiceController<AutoWifiForegroundService> controller = Robolectric.buildService(AutoWifiForegroundService.class).create();
		// A null intent is what a system restart delivers. The service must still start scanning
		// and post its notification.
		controller.get().onStartCommand(null, 0, 1);
		Thread scanner = controller.get().scanner;
		awaitSleep(scanner, 0);
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1992));
		controller.destroy();
		scanner.join(5000);
		assertFalse(scanner.isAlive());
	}

	@Test
	public void plainScannerRestartsItselfWithOneLoop() throws Exception {
		ScreensTest.save(false, false, 2, 15);
		device(true, "cafe");
		ServiceController<AutoWifiService> controller = Robolectric.buildService(AutoWifiService.class).create().startCommand(0, 1);
		Thread scanner = controller.get().scanner;

		// Removing the task makes the service queue a start of itself. That intent is taken from
		// the shadow and delivered as the next start command.
		controller.get().onTaskRemoved(new Intent());
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(AutoWifiService.class.getName(), restart.getComponent().getClassName());
		controller.withIntent(restart).startCommand(0, 2);
		assertSame(scanner, controller.get().scanner);

		controller.destroy();
		scanner.join(5000);
		assertFalse(scanner.isAlive());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		ScreensTest.save(false, false, 0, 15);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The View argument is not used by this call in the test, so null is passed.
		settings.Rate(null);
		assertEquals("market://details?id=com.alrelio.autowifi", shadowOf(settings).getNextStartedActivity().getDataString());
	}
}
