package back.back.rakhispecial;

public class Constant {
/**
 * Name shown for the app; fields here are static but not final.
 */
public static String app_name="Rakhi Special";

public static String BANNER_AD_PUB_ID="ca-app-pub-0000000000000000/0000000000";

public static String INTRESTITIAL_AD_PUB_ID="ca-app-pub-0000000000000000/1111111111";

	public static String ad_main = "http://developer.example/apps/get_dev_ad_gift.php";

	/**
	 * TwoFragment's AppListTask posts the app's package name here as pid.
	 */
	public static String ad_list = "http://developer.example/apps/get_dev_ad_list.php";

}
