/*
 * Shows the user's invite code from the "user" preferences after a fixed label, and closes when
 * myback is tapped.
 */
package com.example.travleshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InviteActivity extends Activity {
	private RelativeLayout myback;
	private TextView invite_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		getActionBar().hide();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		invite_code = (TextView) findViewById(R.id.invite_code);
		// If no code is saved, for example before login, the label is followed by an empty string.
		invite_code.setText("我的邀请码  " + getSharedPreferences("user", MODE_PRIVATE).getString("invite_code", ""));
	}
}
