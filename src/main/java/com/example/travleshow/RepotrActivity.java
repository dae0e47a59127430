package com.example.travleshow;

import android.content.Intent;

// 举报：与意见反馈同一个发送页，多带 photo_id；未登录先去登录
public class RepotrActivity extends OpinionActivity {

	@Override
	public void init_page() {
		if (share.getInt("login_flag", 0) != 1) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Real_loginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		init_send(R.layout.activity_repotr, R.id.reason, "account/report", "reason", "请填写举报原因", "举报成功",
				"photo_id", getIntent().getStringExtra("imageid"));
	}
}
