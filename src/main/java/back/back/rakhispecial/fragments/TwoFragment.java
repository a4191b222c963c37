/*
 * Shows a tab with a banner ad, an interstitial ad and a list of other apps fetched from a server,
 * and opens a tapped app's store page. onCreateView sets up the ads and then starts AppListTask.
 * The task posts this app's package name to Constant.ad_list, parses the JSON app_list into
 * Listdata rows and stores them in the static Listdata.backlist. Back on the UI thread, the task
 * builds a new ListAdapater, which takes that static list when it is constructed and binds each
 * row's name and Picasso-loaded icon. A tap maps the row position back to the current adapter's
 * list and passes the package name to gotostore.
 */
package back.back.rakhispecial.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import back.back.rakhispecial.Constant;
import back.back.rakhispecial.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends Fragment {

	/**
	 * Created in onCreateView; its listener shows it as soon as it finishes loading.
	 */
	private InterstitialAd interstitial;

	ListView	listview;
	/**
	 * Each finished AppListTask replaces this with a fresh adapter, and the click listener reads
	 * rows through whichever adapter is current.
	 */
	ListAdapater Listadp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_2, container, false);
		// Any failure while setting up either ad is swallowed, so the list setup below still runs.
		try {
			AdView adview = new AdView(getActivity());
			adview.setAdSize(AdSize.SMART_BANNER);
			adview.setAdUnitId(Constant.BANNER_AD_PUB_ID);
			RelativeLayout adcontainer = (RelativeLayout) rootView.findViewById(R.id.adView);
			adcontainer.addView(adview);
			final AdRequest adreq = new AdRequest.Builder().build();
			adview.loadAd(adreq);
			interstitial = new InterstitialAd(getActivity());
			interstitial.setAdUnitId(Constant.INTRESTITIAL_AD_PUB_ID);
			interstitial.loadAd(adreq);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shows the interstitial the moment it loads, with no other trigger.
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
				@Override
				public void onAdFailedToLoad(int arg0) {
				}
			});
		} catch (Exception e) {
		}
		if (isNetworkOnline() == true) {
			new AppListTask().execute(getActivity().getPackageName());
		}

		listview = (ListView) rootView.findViewById(R.id.list);
		// This fetch runs whether or not the check above passed, so an online device runs two
		// tasks, and whichever finishes last sets the adapter.
		new AppListTask().execute(getActivity().getPackageName());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
									long arg3) {
				// Positions index the list of the adapter that shows the rows.
				gotostore(Listadp.arr_data.get(pos).getLPackage());
			}
		});
		return rootView;

	}

	
	/**
	 * Fetches the app list off the UI thread; the Bitmap result carries nothing, because
	 * doInBackground always returns null.
	 */
	public class AppListTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Holds the server's success flag; only the value 1 lets rows be parsed.
		 */
		int success=0;
		/**
		 * Collects this run's rows before they replace the shared list, so a parse that fails
		 * partway never reaches the static list.
		 */
		ArrayList<Listdata> backList = new ArrayList<Listdata>();

		@Override
		protected Bitmap doInBackground(String... params) {
			String p_name  = params[0];
			String json_url= Constant.ad_list;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(json_url);
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("pid", p_name));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String json = EntityUtils.toString(entity);
				JSONObject obj = new JSONObject(json);
				// getInt throws JSONException when the key is missing, which falls into the catch
				// below and leaves the shared list as it was.
				success = obj.getInt("success");
				if (success == 1) {
					JSONArray catarr = obj.getJSONArray("app_list");

					// Each entry needs app_name, package_name and icon_url; one missing key ends
					// the whole loop through the JSONException catch.
					for (int i = 0; i < catarr.length(); i++) {
						JSONObject catobj = catarr.getJSONObject(i);
						String app_name = catobj.getString("app_name");

						String package_name = catobj
								.getString("package_name");
						String icon_url = catobj.getString("icon_url");
						Listdata listdata = new Listdata();
						listdata.setLname(app_name);
						listdata.setLpackage(package_name);
						listdata.setLicon(icon_url);
						backList.add(listdata);
					}
					// Replaces the shared static list with this task's whole list. If success is
					// not 1, the array is empty, or any request or parse step throws, the previous
					// shared list stays.
					if (!backList.isEmpty()) {
						Listdata.backlist = backList;
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException | JSONException e1) {
			} finally {
				// Shuts the client's connection manager down on every path, whether the request
				// succeeded or failed.
				httpclient.getConnectionManager().shutdown();
			}

			return null;
		}

		/**
		 * Runs on the UI thread even after a failed fetch and rebinds to whatever shared list is
		 * current, unless the fragment has left its activity meanwhile.
		 */
		protected void onPostExecute(Bitmap result) {
			if (getActivity() == null) {
				return;
			}
			Listadp = new ListAdapater(getActivity());
			listview.setAdapter(Listadp);
		}

	}

	/**
	 * Returns true when the mobile network is connected and otherwise checks Wi-Fi; any exception
	 * while querying gives false.
	 */
	public boolean isNetworkOnline() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only mobile and Wi-Fi are checked.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return status;

	}
	/**
	 * Opens the package's page through a market URI; if no activity handles that, it retries with
	 * the web store URL, and a failure of that second attempt is not caught.
	 */
	private void gotostore(String packagename) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packagename)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packagename)));
		}
	}
	/**
	 * One row: display name, package and icon URL, each empty by default. The static backlist is
	 * the list shared between AppListTask, which replaces it, and ListAdapater, which reads it.
	 */
	public static class Listdata {

		String lname = "";
		String lpackage = "";
		String licon = "";

		public String getLname() {
			return lname;
		}

		public void setLname(String lname) {
			this.lname = lname;
		}

		public String getLPackage() {
			return lpackage;
		}

		public void setLpackage(String lpackage) {
			this.lpackage = lpackage;
		}

		public String getLicon() {
			return licon;
		}

		public void setLicon(String licon) {
			this.licon = licon;
		}

		public static ArrayList<Listdata> getBacklist() {
			return backlist;
		}

		/**
		 * Although this is an instance method, it replaces the static list shared by every
		 * Listdata.
		 */
		public void setBacklist(ArrayList<Listdata> backlist) {
			Listdata.backlist = backlist;
		}

		/**
		 * Starts empty, so an adapter built before any successful fetch shows no rows.
		 */
		public static ArrayList<Listdata> backlist = new ArrayList<Listdata>();
	}

	/**
	 * Binds the shared row list to row views, showing a name, an icon loaded from its URL and a
	 * randomly chosen rating image.
	 */
	public static class ListAdapater extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		int[] rateimg = { R.drawable.ic_tab_favourite,
				R.drawable.ic_tab_favourite, R.drawable.ic_tab_favourite };
		/**
		 * Bounds for the random index into rateimg: nextInt(max - min + 1) + min becomes
		 * nextInt(3), which gives 0, 1 or 2, matching the three entries.
		 */
		int min = 0;
		int max = 2;

		public ListAdapater(Context context) {
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Field initializers run before the constructor body, so this takes the shared list as it
		 * is at construction. A later fetch that swaps in a new list is seen only by a new
		 * adapter, and that is why onPostExecute builds one.
		 */
		ArrayList<Listdata> arr_data = Listdata.getBacklist();

		@Override
		public int getCount() {
			return arr_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public static class ViewHolder {
			public TextView ltxt;
			public ImageView licon;
			public ImageView rate;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			ViewHolder RecordHolder;
			// Only a fresh view is inflated and has its three child views cached in a ViewHolder
			// tag; a recycled view reuses its tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row, null);
				RecordHolder = new ViewHolder();

				RecordHolder.ltxt = (TextView) vi.findViewById(R.id.ltxt);
				RecordHolder.licon = (ImageView) vi.findViewById(R.id.licon);
				RecordHolder.rate = (ImageView) vi.findViewById(R.id.rate);
				vi.setTag(RecordHolder);
			} else {
				RecordHolder = (ViewHolder) vi.getTag();
			}
			// Tags the icon view with the row's URL, then Picasso loads that URL into it.
			RecordHolder.licon.setTag(arr_data.get(position).getLicon());
			Picasso.with(context).load(arr_data.get(position).getLicon())
					.into(RecordHolder.licon);
			// A new Random is made on every call, so a row's rating image can change each time it
			// is rebound, for example while scrolling.
			Random r = new Random();
			int i1 = r.nextInt(max - min + 1) + min;
			RecordHolder.ltxt.setText(arr_data.get(position).getLname());
			RecordHolder.rate.setImageResource(rateimg[i1]);
			return vi;
		}

	}

}
