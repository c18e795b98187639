package example;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixmeto.hapticutils.DNDHelper;
import com.ixmeto.privacy.GppBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Unity player's part, then calls the plug-ins as the game's scripts do.
 * Consent values come from system properties of the same names, e.g.
 * {@code mvn -q test -Dtest=UnityHostExample -DIABUSPrivacy_String=1YYN -DIABTCF_PurposeConsents=101 -Dpurpose=3}
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static final String[] CONSENT_KEYS = {
		"IABGPP_HDR_GppString", "IABGPP_GppSID", "IABUSPrivacy_String", "IABTCF_PurposeConsents"
	};

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		// What a consent platform stores in the default preferences.
		SharedPreferences.Editor prefs =
			activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE).edit();
		for (String key : CONSENT_KEYS) {
			String value = System.getProperty(key);
			if (value != null) prefs.putString(key, value);
		}
		prefs.commit();

		int purpose = Integer.parseInt(System.getProperty("purpose", "1"));
		System.out.println("isSaleOrShareOptOut: " + GppBridge.isSaleOrShareOptOut());
		System.out.println("hasTcfPurposeConsent(" + purpose + "): " + GppBridge.hasTcfPurposeConsent(purpose));
		System.out.println("isDndOn: " + DNDHelper.isDndOn(activity));
		System.out.println("isSilentModeOn: " + DNDHelper.isSilentModeOn(activity));
		System.out.println("isVibrateAllowed: " + DNDHelper.isVibrateAllowed(activity));
	}
}
