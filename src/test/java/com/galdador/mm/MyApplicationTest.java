/*
 * Checks under Robolectric that the app starts as MyApplication with package name com.garrodex.mm,
 * and that startup installs the Helper, whose first log line names the application class.
 */
package com.galdador.mm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startsFromTheManifestAndInstallsTheHelper() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MyApplication.class, app.getClass());
		assertEquals("com.garrodex.mm", app.getPackageName());
		assertEquals("install " + MyApplication.class.getName(), ShadowLog.getLogsForTag("Helper").get(0).msg);
	}
}
