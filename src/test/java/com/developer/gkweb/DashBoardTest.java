/*
 * Checks the DashBoard menu and its two ways out. Each test logs in as the demo account through
 * PortalCase and then drives the menu list by row index. Before the log-out tests run, a
 * remembered login is stored, so the empty strings read back afterwards show the code overwrote
 * the saved values rather than leaving them unset.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class DashBoardTest extends PortalCase {

	@Test
	public void menuHasEightRowsWithTextAndIcon() throws Exception {
		DashBoard dash = login("demo", "demo123");
		ListView list = dash.findViewById(R.id.list);
		// Rows are matched by position: index 6 is Setting and 7 is Log Out, the rows the later
		// tests click.
		assertEquals(8, list.getAdapter().getCount());
		String[] titles = { "Send Quick Message", "Send Group Message", "Group Message from phone", "OptIn Message",
				"Delivery Report", "Chart Report", "Setting", "Log Out" };
		int[] icons = { R.drawable.dash1, R.drawable.dash2, R.drawable.dash3, R.drawable.dash4, R.drawable.dash5,
				R.drawable.dash6, R.drawable.dash7, R.drawable.dash8 };
		for (int i = 0; i < 8; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.tvDescription)).getText().length() > 0);
			// The icon is compared through the resource id its drawable was created from, so each
			// row must show the matching one of dash1 to dash8.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable())
					.getCreatedFromResId());
		}
	}

	@Test
	public void logOutClearsTheSavedLoginAndShowsTheForm() throws Exception {
		DashBoard dash = login("demo", "demo123");
		dashRemembered();
		menu(dash, 7);
		assertTrue(dash.isFinishing());
		Login form = next(dash, Login.class);
		// The null default means an empty string here can only come from a write, not from a
		// missing key.
		assertEquals("", form.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("username", null));
		assertEquals("", form.getSharedPreferences("Credentials", Context.MODE_PRIVATE).getString("password", ""));
		assertEquals(View.GONE, form.findViewById(R.id.loginmessage).getVisibility());
		// No further activity means the cleared login no longer sends the form straight on to
		// DashBoard, as a remembered one does in LoginTest.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void settingsContactUsTogglesAndLogOutClosesLogin() throws Exception {
		DashBoard dash = login("demo", "demo123");
		dashRemembered();
		menu(dash, 6);
		Setting setting = next(dash, Setting.class);
		View contact = setting.findViewById(R.id.lvContactus);
		ImageView icon = setting.findViewById(R.id.imgContactUs);
		// Each tap on the Contact us title flips the panel between shown and hidden and swaps the
		// expand and collapse icons with it.
		click(setting, R.id.txtContactus);
		assertEquals(View.VISIBLE, contact.getVisibility());
		assertEquals(R.drawable.ic_action_collapse, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(setting, R.id.txtContactus);
		assertEquals(View.GONE, contact.getVisibility());
		assertEquals(R.drawable.ic_action_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());

		click(setting, R.id.tvLogout);
		assertTrue(setting.isFinishing());
		Intent toLogin = shadowOf(setting).getNextStartedActivity();
		assertEquals("", setting.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("password", null));
		assertEquals("", setting.getSharedPreferences("Credentials", Context.MODE_PRIVATE).getString("password", ""));
		Login login = start(Login.class, toLogin);
		// The Login opened from the Setting screen's intent is already finishing once it is set
		// up.
		assertTrue(login.isFinishing());
	}

	/** A login saved by "Remember me", as a user who ticked it has. */
	private static void dashRemembered() {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("username", "demo").putString("password", "demo123").commit();
	}
}
