/*
 * Points Constant.ad_list at a local AppListServer serving catalog.txt, then starts MainActivity
 * through TwoFragmentTest.launch, which waits for the fetch. It then reads each row's name from
 * the ListView and its package from TwoFragment.Listdata.
 */
package back.back.rakhispecial;

import android.widget.ListView;
import android.widget.TextView;

import back.back.rakhispecial.fragments.TwoFragment;

import devserver.AppListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs MainActivity in its host here, Robolectric, against the stand-in
 * app-list server, and prints the rows that its list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppListServer server = new AppListServer(AppListServer.HOME.resolve("catalog.txt"));
		Constant.ad_list = server.url("/get_dev_ad_list.php");
		MainActivity activity = TwoFragmentTest.launch();
		ListView list = TwoFragmentTest.list(activity);
		System.out.println(activity.getTitle() + ": " + list.getAdapter().getCount() + " apps");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.ltxt);
			// Rows and backlist entries are matched by index, so this relies on backlist holding
			// the apps in display order.
			String packagename = TwoFragment.Listdata.getBacklist().get(i).getLPackage();
			System.out.println(name.getText() + "  (" + packagename + ")");
		}
		server.stop();
	}
}
