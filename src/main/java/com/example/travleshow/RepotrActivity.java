/*
 * Report page: reuses the inherited send setup with its own layout, the account/report path and
 * texts, and sends photo_id from the imageid extra.
 */
package com.example.travleshow;

// 举报：与意见反馈同一个发送页（未登录先去登录），多带 photo_id
public class RepotrActivity extends OpinionActivity {

	@Override
	public void init_page() {
		init_send(R.layout.activity_repotr, R.id.reason, "account/report", "reason", "请填写举报原因", "举报成功",
				"photo_id", getIntent().getStringExtra("imageid"));
	}
}
