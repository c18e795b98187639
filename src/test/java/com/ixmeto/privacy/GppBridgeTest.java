/*
 * Tests GppBridge's consent queries by writing IAB keys into the default shared preferences of
 * UnityPlayer.currentActivity. An opt-out is expected from a Y or y as the third USP char, or from
 * a sale or sharing field of 1 in the GPP section matched to SID 7. TCF consent is expected from a
 * 1 at the 1-based purpose index. Every query gives false without an activity, or with undecodable
 * or out-of-range data.
 */
package com.ixmeto.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GppBridgeTest {

	// USNat cores: BVVa has SaleOptOut 1 and SharingOptOut 2, BVVl the reverse, BVqq both 2.
	private static final String GPP_SALE_OPT_OUT = "DBABLA~BVVa.QA";

	@Before
	public void startPlayer() {
		// A fresh, started activity per test gives the bridge a context; stopPlayer clears the
		// static field so that no activity leaks into later tests.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopPlayer() {
		UnityPlayer.currentActivity = null;
	}

	private static void store(String key, String value) {
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences prefs =
			activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	private static boolean optOutWithUsp(String usp) {
		store("IABUSPrivacy_String", usp);
		return GppBridge.isSaleOrShareOptOut();
	}

	private static boolean optOutWithGpp(String gpp, String sids) {
		store("IABGPP_HDR_GppString", gpp);
		store("IABGPP_GppSID", sids);
		return GppBridge.isSaleOrShareOptOut();
	}

	private static boolean consentWith(String consents, int purposeId) {
		store("IABTCF_PurposeConsents", consents);
		return GppBridge.hasTcfPurposeConsent(purposeId);
	}

	@Test
	public void saleOrShareOptOutReadsTheConsentThatTheActivityHolds() {
		assertFalse(GppBridge.isSaleOrShareOptOut());
		assertTrue(optOutWithGpp(GPP_SALE_OPT_OUT, "7"));
	}

	@Test
	public void tcfPurposeConsentReadsTheConsentThatTheActivityHolds() {
		// Purpose 2 reads the second char of 0100, which is 1.
		assertTrue(consentWith("0100", 2));
	}

	@Test
	public void uspOptOutIsAYAtTheThirdChar() {
		assertTrue(optOutWithUsp("1YYN"));
		assertTrue(optOutWithUsp("1-y-"));
		assertFalse(optOutWithUsp("1YNN"));
		assertFalse(optOutWithUsp("1Y"));
	}

	@Test
	public void usNatOptOutIsASaleOrSharingFieldOfOne() {
		assertTrue(optOutWithGpp("DBABLA~BVVl.QA", "7"));
		assertFalse(optOutWithGpp("DBABLA~BVqq.QA", "7"));
	}

	@Test
	public void usNatSectionIsFoundByItsPlaceInTheSidList() {
		// SID 7 is second in the list, so the second section after the header is read. Swapping
		// the sections, or a list without 7, gives false, and ", " separates ids just as "_" does.
		assertTrue(optOutWithGpp("DBABLA~BVqq~BVVa.QA", "2_7"));
		assertTrue(optOutWithGpp("DBABLA~BVqq~BVVa.QA", "2, 7"));
		assertFalse(optOutWithGpp("DBABLA~BVVa.QA~BVqq", "2_7"));
		assertFalse(optOutWithGpp(GPP_SALE_OPT_OUT, "2"));
		assertFalse(optOutWithGpp("DBABLA~BVVa.QA", "6_7"));
	}

	@Test
	public void undecodableUsNatCoreIsNotAnOptOut() {
		assertFalse(optOutWithGpp("DBABLA~BV.QA", "7"));
		assertFalse(optOutWithGpp("DBABLA~BVVaB", "7"));
	}

	@Test
	public void noCurrentActivityGivesFalse() {
		store("IABUSPrivacy_String", "1YYN");
		store("IABTCF_PurposeConsents", "1");
		UnityPlayer.currentActivity = null;
		assertFalse(GppBridge.isSaleOrShareOptOut());
		assertFalse(GppBridge.hasTcfPurposeConsent(1));
	}

	@Test
	public void tcfPurposeIdsAreOneBasedAndBounded() {
		assertFalse(consentWith("10", 0));
		assertFalse(consentWith("10", 3));
	}
}
