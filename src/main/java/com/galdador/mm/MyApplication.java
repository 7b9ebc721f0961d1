/*
 * Passes this application to Helper.install as soon as the base context has been attached.
 */
package com.galdador.mm;

import android.app.Application;
import android.content.Context;

import com.secneo.mmb.Helper;

public class MyApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Helper.install(this);
	}

}
