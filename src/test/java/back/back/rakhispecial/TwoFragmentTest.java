/*
 * Robolectric tests of the list screen. Each test starts its own AppListServer on catalog.txt and
 * clears the static backlist, then starts MainActivity with launch. settle waits for the
 * background fetch and runs its results on the main thread, and list finds the ListView. Start
 * uses the same helpers.
 */
package back.back.rakhispecial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import back.back.rakhispecial.fragments.TwoFragment;

import com.google.android.gms.ads.AdView;

import devserver.AppListServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {

	/**
	 * Row i must show NAMES[i] and lead to PACKAGES[i], in the order the server answers.
	 */
	static final String[] NAMES = { "Diwali Special", "Holi Special" };
	static final String[] PACKAGES = { "back.back.diwalispecial", "back.back.holispecial" };

	AppListServer server;

	@Before
	public void setUp() throws Exception {
		server = new AppListServer(AppListServer.HOME.resolve("catalog.txt"));
		Constant.ad_list = server.url("/get_dev_ad_list.php");
		// The list is static and outlives activities, so without this reset rows from an earlier
		// test would stay.
		TwoFragment.Listdata.backlist = new ArrayList<TwoFragment.Listdata>();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the app as its launcher does, waits for the AsyncTasks (AppListTask) that it queues,
	 * then runs on the main thread what they posted.
	 */
	static MainActivity launch() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		settle();
		return activity;
	}

	/**
	 * AsyncTask.execute uses the serial executor, so the latch opens only after every task queued
	 * before it has run. The 10 s limit fails the test rather than hanging it. Idling the main
	 * looper then runs what those tasks posted.
	 */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	@Test
	public void startShowsTheListWithABanner() throws Exception {
		MainActivity activity = launch();
		assertEquals(Constant.app_name, activity.getTitle().toString());
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof TwoFragment);
		assertNotNull(list(activity).getAdapter());
		// R.id.adView is a container whose first child must be an AdView, which here is the stub.
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adView);
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void listShowsTheOtherAppsOfTheDeveloper() throws Exception {
		ListView list = list(launch());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals(NAMES[i], ((TextView) row.findViewById(R.id.ltxt)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.licon);
			// The icon's tag must be the URL the server gave as icon_url.
			assertEquals(server.url("/icons/" + PACKAGES[i] + ".png"), icon.getTag());
			// Icons arrive from another thread, so this polls up to 100 times, 50 ms each, for
			// about 5 s in all.
			for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			assertNotNull(icon.getDrawable());
			assertNotNull(((ImageView) row.findViewById(R.id.rate)).getDrawable());
		}
	}

	@Test
	public void failedFetchLeavesTheListAsItWas() throws Exception {
		// A stopped server leaves a URL that refuses connections, so the fetch fails. The list
		// must stay empty and the activity must stay open.
		AppListServer gone = new AppListServer(AppListServer.HOME.resolve("catalog.txt"));
		Constant.ad_list = gone.url("/get_dev_ad_list.php");
		gone.stop();
		MainActivity activity = launch();
		assertEquals(0, list(activity).getAdapter().getCount());
		assertFalse(activity.isFinishing());

		Constant.ad_list = server.url("/get_dev_ad_list.php");
		assertEquals(2, list(launch()).getAdapter().getCount());

		// The catalog holds only this app's package. The server drops the pid package and answers
		// success 0 with no app_list.
		Path onlyThisApp = Files.createTempFile("catalog", ".txt");
		Files.write(onlyThisApp, "back.back.rakhispecial Rakhi Special\n".getBytes());
		AppListServer nothingLeft = new AppListServer(onlyThisApp);
		Constant.ad_list = nothingLeft.url("/get_dev_ad_list.php");
		ListView list = list(launch());
		nothingLeft.stop();
		// One launch posts twice here, as offlineOnlyOneFetchRuns also counts.
		assertEquals(2, nothingLeft.posts);
		// An answer with no apps must leave the two rows from the previous launch.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void rotatingBeforeTheFetchEndsStillShowsTheList() throws Exception {
		CountDownLatch fetching = new CountDownLatch(1);
		// Blocks the serial AsyncTask queue, so the fetch can't finish until after recreate. The
		// recreated activity must still end up with both rows.
		AsyncTask.execute(() -> {
			try {
				fetching.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		fetching.countDown();
		settle();
		assertEquals(2, list(rotated.get()).getAdapter().getCount());
	}

	@Test
	public void offlineOnlyOneFetchRuns() throws Exception {
		launch();
		// A launch with the default network state posts twice.
		assertEquals(2, server.posts);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With mobile removed and Wi-Fi connected, a launch still posts twice, taking the count
		// from 2 to 4.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		launch();
		assertEquals(4, server.posts);

		// With neither network present, a launch posts once, taking the count from 4 to 5.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		launch();
		assertEquals(5, server.posts);
	}

	@Test
	public void tappingARowOpensItsStorePage() throws Exception {
		MainActivity activity = launch();
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + PACKAGES[1]), market.getData());

		// With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
		// that nothing resolves. Only this web URL resolves, so the tap must fall back to the Play
		// web page.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGES[1]));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(activity.getApplication()).checkActivities(true);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}
}
