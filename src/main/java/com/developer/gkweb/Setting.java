/*
 * Settings screen with a collapsible contact section and a logout action. Tapping the contact
 * label toggles the section and swaps the expand and collapse icons. Logout blanks the stored
 * username and password in the Login preferences and wipes the Credentials preferences. It then
 * opens Login with CLEAR_TOP and an EXIT extra and finishes this screen.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Setting extends Activity {
	TextView tvContact;
	TextView tvLogOut = null;
	LinearLayout lvContact = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tvContact = (TextView) findViewById(R.id.txtContactus);
		tvLogOut = (TextView) findViewById(R.id.tvLogout);
		lvContact = (LinearLayout) findViewById(R.id.lvContactus);
		// Starts collapsed. The click handler treats GONE as the collapsed state.
		lvContact.setVisibility(View.GONE);
		tvContact.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ImageView imImageView = (ImageView) findViewById(R.id.imgContactUs);
				if (lvContact.getVisibility() == View.GONE) {
					imImageView
							.setImageResource(R.drawable.ic_action_collapse);
					lvContact.setVisibility(View.VISIBLE);
				} else {
					imImageView.setImageResource(R.drawable.ic_action_expand);
					lvContact.setVisibility(View.GONE);
				}
			}
		});
		
		tvLogOut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences LoginPref = getSharedPreferences("Login",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editLogin = LoginPref.edit();
				// The Login keys are set to empty strings rather than removed, while Credentials
				// is cleared entirely. Each commit writes synchronously.
				editLogin.putString("username", "");
				editLogin.putString("password", "");
				editLogin.commit();
				getSharedPreferences("Credentials", Context.MODE_PRIVATE).edit().clear().commit();
				
				Intent intent = new Intent(getApplicationContext(), Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", true);
				startActivity(intent);
				Log.e("LogOut", "Loged Out : Cleared");
				Setting.this.finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
