/*
 * Starts the app by titling the screen from Constant.app_name and, on a fresh start, putting a
 * TwoFragment in the content area.
 */
package back.back.rakhispecial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import back.back.rakhispecial.fragments.TwoFragment;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Constant.app_name);
		// Skipped on recreation, where the fragment manager restores the earlier TwoFragment and
		// adding it again would give two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new TwoFragment()).commit();
		}
	}
}
