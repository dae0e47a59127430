/*
 * Settings screen with two rows. The back row only closes the screen. The logout row deletes the
 * stored login fields from the private "user" preferences, writes them, and then closes the screen
 * too.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingActivity extends Activity {
	private RelativeLayout myback;
	private TextView logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getActionBar().hide();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		logout = (TextView) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出登录：清掉保存的用户，回到个人页
				SharedPreferences.Editor myedit = getSharedPreferences("user", MODE_PRIVATE).edit();
				// Only these keys are removed, so anything else kept in "user" survives logout.
				for (String key : new String[] { "login_flag", "id", "token", "nickname", "headimage", "sex", "signature",
						"show_signature", "point", "invite_code", "ismessage" }) {
					myedit.remove(key);
				}
				// commit writes synchronously, so the removals are on disk before finish returns
				// to the previous screen.
				myedit.commit();
				System.out.println("已退出登录");
				finish();
			}
		});
	}
}
