/*
 * Menu offering single or group composition; it reads the user name, password, transactional
 * balance and sender id from its intent and forwards the same four values to SendSingleSms or
 * SendGroupSms, each time with IsTransactional set to true.
 */
package com.developer.gkweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class ComposeMenu extends Activity {

	Button composeSingle,ComposeMultiple;
	/**
	 * Static, so each onCreate overwrites the values shared by every instance of this screen.
	 */
	public static String username,password,transbalance,SenderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_menu);
		
		Intent intent = getIntent();
		username =intent.getStringExtra("username");
		password =intent.getStringExtra("password");
		transbalance =intent.getStringExtra("TransactionalBalance");
		SenderId =intent.getStringExtra("SenderId");
		
		
		composeSingle=(Button)findViewById(R.id.composeSingle);
		ComposeMultiple=(Button)findViewById(R.id.composeMultiple);
		
		
		composeSingle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ComposeMenu.this.getApplicationContext(), SendSingleSms.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("TransactionalBalance", transbalance);
				intent.putExtra("SenderId" , SenderId);
				// This menu always starts the compose screens in transactional mode; no
				// promotional balance is forwarded.
				intent.putExtra("IsTransactional", true);
				startActivity(intent);
			}
		});
		
		ComposeMultiple.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ComposeMenu.this.getApplicationContext(), SendGroupSms.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("TransactionalBalance", transbalance);
				intent.putExtra("SenderId" , SenderId);
				intent.putExtra("IsTransactional", true);
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compose_menu, menu);
		return true;
	}

}
