/*
 * The address field starts from the city saved in the "user" preferences, or stays empty if none
 * is saved. Both name fields start blank. The extras carry the raw text, so an empty field comes
 * back as an empty string, not as a missing extra.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Asks for the postcard's names and address. Confirm answers result 1 with the extras name
 * (sender), toname (recipient) and adress; back answers RESULT_CANCELED.
 */
public class Edit_nameActivity extends Activity {
	private EditText toname, name, adress;
	private LinearLayout confirm;
	private ImageView back;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		getActionBar().hide();
		share = getSharedPreferences("user", Context.MODE_PRIVATE);
		init_edit();
	}

	public void init_edit() {
		toname = (EditText) findViewById(R.id.toname);
		name = (EditText) findViewById(R.id.name);
		adress = (EditText) findViewById(R.id.adress);
		// This only pre-fills the field; an edited address is never written back to preferences.
		adress.setText(share.getString("city", ""));
		confirm = (LinearLayout) findViewById(R.id.confirm);
		back = (ImageView) findViewById(R.id.back);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is read at tap time, so the latest edits are returned. Callers must
				// test for code 1, not RESULT_OK, to detect confirmation.
				Intent intent = new Intent();
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("toname", toname.getText().toString());
				intent.putExtra("adress", adress.getText().toString());
				setResult(1, intent);
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
