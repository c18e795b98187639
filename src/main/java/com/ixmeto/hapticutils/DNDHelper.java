package com.ixmeto.hapticutils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

public class DNDHelper
{
	// True DND only (filter != ALL). Silent mode is handled separately by isSilentModeOn().
	public static boolean isDndOn(Context context) {
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A missing NotificationManager is reported as DND off.
		if (notificationManager == null) return false;

		int filter = notificationManager.getCurrentInterruptionFilter();
		// Every filter other than ALL counts as DND, including PRIORITY, ALARMS, NONE and UNKNOWN.
		return filter != NotificationManager.INTERRUPTION_FILTER_ALL;
	}

	// Ringer Silent mode only (phone silent). Does not include DND.
	public static boolean isSilentModeOn(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * Reports whether vibration is permitted by the ringer mode.
	 *
	 * @param context any context for {@link AudioManager} access
	 * @return {@code true} if ringer mode is normal or vibrate; {@code false} otherwise
	 *         or when no {@link AudioManager} is available
	 */
	public static boolean isVibrateAllowed(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) return false;

		int mode = am.getRingerMode();
		// Vibrate mode allows vibration even though sound is off. Silent, or any other mode,
		// returns false.
		return mode == AudioManager.RINGER_MODE_NORMAL
			|| mode == AudioManager.RINGER_MODE_VIBRATE;
	}
}
