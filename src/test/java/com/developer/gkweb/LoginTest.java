/*
 * Checks the Login screen against the portal. A right login opens DashBoard with the portal's
 * balances, and a wrong one shows the portal's own error. Blank fields stop before any request,
 * Remember me skips the form on the next start, and the footer links open web pages.
 */
package com.developer.gkweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends PortalCase {

	@Test
	public void rightLoginOpensDashBoardWithBalances() throws Exception {
		DashBoard dash = login("demo", "demo123");
		assertEquals("Promo Bal:1000", text(dash, R.id.txtPromoBal));
		// The two labels are spaced differently, "Promo Bal:" and "Trans Bal :", and both are
		// compared exactly.
		assertEquals("Trans Bal :500", text(dash, R.id.txtTransBal));
	}

	@Test
	public void wrongPasswordShowsThePortalsMessageInRed() throws Exception {
		Login login = start(Login.class, new Intent());
		type(login, R.id.edtUserName, "demo");
		type(login, R.id.edtPassword, "nope");
		click(login, R.id.btnLogin);
		assertNull(shadowOf(login).getNextStartedActivity());
		View message = login.findViewById(R.id.loginmessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		Spanned shown = (Spanned) ((android.widget.TextView) message).getText();
		assertEquals("Invalid user name or password", shown.toString());
		// The text carries a foreground colour span of opaque 0xFFCC0000, the red the test name
		// refers to.
		ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xFFCC0000, red.getForegroundColor());
	}

	@Test
	public void blankFieldsShowTheirErrorAndAskNothing() throws Exception {
		Login login = start(Login.class, new Intent());
		// Fields are checked in order: the user name error comes first, and the password error
		// appears only once a name is filled in.
		click(login, R.id.btnLogin);
		assertEquals("User Name can't be blank", ((EditText) login.findViewById(R.id.edtUserName)).getError().toString());
		type(login, R.id.edtUserName, "demo");
		click(login, R.id.btnLogin);
		assertEquals("Password can't be blank", ((EditText) login.findViewById(R.id.edtPassword)).getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberMeSkipsTheFormOnTheNextStart() throws Exception {
		Login login = start(Login.class, new Intent());
		type(login, R.id.edtUserName, "demo");
		type(login, R.id.edtPassword, "demo123");
		((CheckBox) login.findViewById(R.id.loginRemeberMe)).setChecked(true);
		click(login, R.id.btnLogin);
		next(login, DashBoard.class);

		// A fresh Login start with the saved login goes straight to DashBoard, passing the user
		// name as an extra, without waiting on the form.
		Login again = start(Login.class, new Intent());
		Intent dash = shadowOf(again).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), dash.getComponent().getClassName());
		assertEquals("demo", dash.getStringExtra("username"));
	}

	@Test
	public void portalLinksOpenTheirPages() throws Exception {
		Login login = start(Login.class, new Intent());
		int[] links = { R.id.signupLink, R.id.forgotLink, R.id.websiteLink };
		String[] pages = { "http://login.smsportal.example/Registration.aspx",
				"http://login.smsportal.example/ForgotPassword.aspx", "http://www.smsportal.example/" };
		for (int i = 0; i < links.length; i++) {
			// Each click starts an ACTION_VIEW intent for its page; getNextStartedActivity
			// consumes one intent per click, which keeps links and pages paired.
			click(login, links[i]);
			Intent page = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}
}
