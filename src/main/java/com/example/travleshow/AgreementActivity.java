/*
 * Shows the agreement layout with the action bar hidden. Tapping the myback area finishes the
 * activity.
 */
package com.example.travleshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class AgreementActivity extends Activity {
	private RelativeLayout myback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		getActionBar().hide();
		myback = (RelativeLayout) findViewById(R.id.myback);
		myback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
