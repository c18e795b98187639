package com.ixmeto.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Best-effort reader for IAB GPP, USP and TCF purpose consent values stored in shared preferences.
 *
 * Notes:
 * - The only GPP section decoded is USNat, and only its opt-out fields,
 *   read from the HDR GPP string when present.
 */
public class GppBridge {

	private static final String TAG = "GppBridge";

	private static final String KEY_HDR_GPP_STRING = "IABGPP_HDR_GppString";
	private static final String KEY_GPP_SID        = "IABGPP_GppSID";

	// IAB US Privacy String; the third char is 'Y' when the user opted out of sale.
	private static final String KEY_USP_STRING     = "IABUSPrivacy_String";

	// IAB TCF purpose consent string (index i corresponds to purpose i+1).
	private static final String KEY_TCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

	// IAB GPP section id for US National segment.
	private static final int SID_USNAT = 7;

	/**
	 * True when either the USP or the USNat signal says opted out. Any exception yields false,
	 * meaning not opted out.
	 */
	public static boolean isSaleOrShareOptOut() {
		try {
			PrefState ps = readPrefState();

			boolean uspOptOut = tryParseUspSaleOptOut(ps.uspString);
			// Undecodable or absent USNat data gives -1 fields, which never match 1 below.
			UsNatOptOut g = decodeUsNatOptOutFromHdr(ps.hdrGppString, ps.gppSidString);

			// Treat OptOut=1 as opted out.
			boolean gppOptOut =
				(g.saleOptOut == 1) ||
				(g.sharingOptOut == 1);

			return uspOptOut || gppOptOut;
		} catch (Throwable t) {
			Log.e(TAG, "isSaleOrShareOptOut failed", t);
			return false;
		}
	}

	public static boolean hasTcfPurposeConsent(int purposeId) {
		// purposeId is 1-based. Ids of 0 or less, or ids beyond the string length, return false.
		if (purposeId <= 0) return false;
		try {
			Context ctx = UnityPlayer.currentActivity;
			if (ctx == null) return false;
			// This is the same preferences file that readPrefState reads.
			SharedPreferences p = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			String v = p.getString(KEY_TCF_PURPOSE_CONSENTS, null);
			if (v == null || v.length() < purposeId) return false;
			// Char 0 corresponds to purpose 1, char 59 corresponds to purpose 60, etc.
			char c = v.charAt(purposeId - 1);
			return c == '1';
		} catch (Throwable t) {
			Log.e(TAG, "hasTcfPurposeConsent failed. purposeId=" + purposeId, t);
			return false;
		}
	}

	private static final class PrefState {
		final String hdrGppString;
		final String gppSidString;
		final String uspString;

		PrefState(String hdrGppString, String gppSidString, String uspString) {
			this.hdrGppString = hdrGppString;
			this.gppSidString = gppSidString;
			this.uspString = uspString;
		}
	}

	// HDR GPP string + GppSID list + USP string
	private static PrefState readPrefState() {
		try {
			Context ctx = UnityPlayer.currentActivity;
			// With no activity all fields are null, so the result is not opted out.
			if (ctx == null) return new PrefState(null, null, null);

			SharedPreferences p = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			String gppSid = p.getString(KEY_GPP_SID, null);
			String hdr = p.getString(KEY_HDR_GPP_STRING, null);
			// USP 3rd char is the sale opt-out ("Y" when opted out)
			String usp = p.getString(KEY_USP_STRING, null);
			return new PrefState(hdr, gppSid, usp);
		} catch (Throwable t) {
			Log.e(TAG, "readPrefState failed", t);
			return new PrefState(null, null, null);
		}
	}

	// Extract the core string (text before the first '.') of a specific section.
	// The HDR GPP string is '~'-separated: the header first, then one entry per
	// section in the order of the GppSID list.
	private static String extractSectionCoreFromHdr(String hdr, String gppSidString, int targetSid) {
		if (hdr == null || hdr.isEmpty()) return null;
		final List<Integer> sids = parseSidList(gppSidString);
		if (sids.isEmpty()) return null;
		// A limit of -1 keeps trailing empty sections, so part positions stay aligned with the SID
		// list.
		String[] parts = hdr.split("~", -1);
		if (parts.length < 2) return null; // no section after the header

		int idx = -1;
		for (int i = 0; i < sids.size(); i++) {
			// Only the first occurrence of the SID is used.
			if (sids.get(i) == targetSid) { idx = i; break; }
		}
		if (idx < 0) return null;

		// Part 0 is the header, so the entry for the i-th SID is at i+1. For example, GppSID "2_7"
		// puts USNat at parts[2].
		int partIndex = 1 + idx;
		if (partIndex >= parts.length) return null;

		String sec = parts[partIndex];
		if (sec == null) return null;
		int dot = sec.indexOf('.');
		if (dot >= 0) return sec.substring(0, dot);
		return sec;
	}

	private static final class UsNatOptOut {
		final int saleOptOut;
		final int sharingOptOut;
		final int targetedAdsOptOut;

		UsNatOptOut(int sale, int sharing, int targeted) {
			this.saleOptOut = sale;
			this.sharingOptOut = sharing;
			this.targetedAdsOptOut = targeted;
		}

		static UsNatOptOut unknown() {
			return new UsNatOptOut(-1, -1, -1);
		}
	}

	private static UsNatOptOut decodeUsNatOptOutFromHdr(String hdrGppString, String gppSidString) {
		String core = extractSectionCoreFromHdr(hdrGppString, gppSidString, SID_USNAT);
		if (core == null || core.isEmpty()) return UsNatOptOut.unknown();

		try {
			byte[] bytes = base64UrlDecodeNoPadding(core);

			// The opt-out fields are 2 bits each at fixed bit offsets of the USNat core.
			final int saleOffset = 18;
			final int sharingOffset = 20;
			final int targetedAdsOffset = 22;

			// A core shorter than 3 bytes throws an index exception here. The catch below turns it
			// into unknown.
			int sale = readBits(bytes, saleOffset, 2);
			int sharing = readBits(bytes, sharingOffset, 2);
			int targeted = readBits(bytes, targetedAdsOffset, 2);

			return new UsNatOptOut(sale, sharing, targeted);
		} catch (Throwable t) {
			Log.e(TAG, "USNat core decode failed. core=" + core + ", hdr=" + hdrGppString, t);
			return UsNatOptOut.unknown();
		}
	}

	private static List<Integer> parseSidList(String s) {
		final List<Integer> out = new ArrayList<>();
		if (s == null) return out;
		final String trimmed = s.trim();
		if (trimmed.isEmpty()) return out;
		// Commas, underscores and whitespace all separate ids, so "2_7" and "2, 7" both give [2,
		// 7]. Non-numeric tokens are dropped.
		final String[] parts = trimmed.split("[,_\\s]+");
		for (String p : parts) {
			if (p == null || p.isEmpty()) continue;
			try {
				out.add(Integer.parseInt(p.trim()));
			} catch (Throwable ignored) {
			}
		}
		return out;
	}

	private static boolean tryParseUspSaleOptOut(String usp) {
		// Strings shorter than 3 chars count as not opted out. 'Y' matches in either case.
		if (usp == null || usp.length() < 3) return false;
		final char c = usp.charAt(2);
		return c == 'Y' || c == 'y';
	}

	private static int readBits(byte[] data, int bitOffset, int bitCount) {
		int result = 0;
		for (int i = 0; i < bitCount; i++) {
			int idx = bitOffset + i;
			int byteIndex = idx / 8;
			// For offset 18 and count 2, this reads byte 2 at bit indexes 5 and then 4. A byte
			// 0x20 yields binary 10 = 2.
			int bitIndex = 7 - (idx % 8); // MSB first
			int bit = (data[byteIndex] >> bitIndex) & 1;
			result = (result << 1) | bit;
		}
		return result;
	}

	// Base64 with URL/filename-safe alphabet; missing padding is restored before decoding
	private static byte[] base64UrlDecodeNoPadding(String s) {
		// Maps the URL-safe '-' and '_' back to the standard '+' and '/'.
		String t = s.replace('-', '+').replace('_', '/');
		// A remainder of 1 is never valid base64, so it throws. For example, a 3-char input gets
		// one '=' appended.
		int mod = t.length() % 4;
		if (mod == 2) t += "==";
		else if (mod == 3) t += "=";
		else if (mod != 0) throw new IllegalArgumentException("Invalid base64url length: " + s.length());

		return Base64.decode(t, Base64.NO_WRAP);
	}
}
