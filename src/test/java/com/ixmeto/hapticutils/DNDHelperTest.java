/*
 * Checks the three DNDHelper queries on a Robolectric activity. Do-not-disturb follows the
 * notification interruption filter: off for ALL, on for PRIORITY. Silent mode holds only for the
 * silent ringer mode, and vibration is allowed in normal and vibrate ringer modes but not in
 * silent.
 */
package com.ixmeto.hapticutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNDHelperTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void dndFollowsTheInterruptionFilter() {
		NotificationManager notifications =
			(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each filter is set right before its check, so the result never rests on the default
		// filter.
		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
		assertFalse(DNDHelper.isDndOn(activity));
		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		assertTrue(DNDHelper.isDndOn(activity));
	}

	@Test
	public void silentModeIsTheSilentRingerOnly() {
		// Each test sets every ringer mode it checks rather than relying on the activity's default
		// mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(DNDHelper.isSilentModeOn(activity));
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(DNDHelper.isSilentModeOn(activity));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(DNDHelper.isSilentModeOn(activity));
	}

	@Test
	public void vibrationIsAllowedUnlessTheRingerIsSilent() {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertTrue(DNDHelper.isVibrateAllowed(activity));
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(DNDHelper.isVibrateAllowed(activity));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(DNDHelper.isVibrateAllowed(activity));
	}
}
