package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): the portal's replacement, then the manifest's launcher
 * activity opened under Robolectric as the phone would, and what its screen shows
 * printed. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends PortalCase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		settle();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String shown = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText().toString()
					: "(" + t.getHint() + ")";
			if (!shown.isEmpty())
				System.out.println("[" + v.getClass().getSimpleName() + "] " + shown);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
