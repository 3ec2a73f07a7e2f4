/*
 * Builds the about screen in code, without a layout: one padded TextView whose text is the
 * about_text resource formatted with the app name and the package's version name, which stays
 * empty if the package lookup fails.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's name and version.
 */
public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the running package always has its own info
		}
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(getResources().getString(R.string.about_text, getResources().getString(R.string.app_name), version));
		setContentView(text);
	}
}
