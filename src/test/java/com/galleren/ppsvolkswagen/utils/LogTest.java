/*
 * Robolectric tests for Log. chkStatus must be true only while the active network exists and is
 * connected. localizedFormat must group thousands.
 */
package com.galleren.ppsvolkswagen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Test
	public void chkStatusNeedsAnActiveConnectedNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity already has a connected active network, so no setup
		// is needed for true.
		assertTrue(Log.chkStatus(context));
		// An active Wi-Fi network that is still CONNECTING is not enough.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(Log.chkStatus(context));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(Log.chkStatus(context));
	}

	@Test
	public void localizedFormatGroupsThousandsWithCommas() {
		// This relies on the default Robolectric locale, which groups thousands with commas.
		assertEquals("1,234,567", Log.localizedFormat(1234567));
	}
}
