/*
 * Shows a web page in an ALFWebView under a title bar. getExras reads the title and the address
 * from the launching intent, and findView binds the bar and the web view. setListener sets the
 * title, wires the left button and starts loading the page. setListener reads fields filled by
 * both getExras and findView, so it needs both to have run before it.
 */
package com.zalneria.mmbaobei.activity.percenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.ALFWebView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.R;

public class ShowInternetPageActivity extends BaseActivity {
	private ImageButton title_btn_left;
	private TextView title_btn_right;
	private TextView title_text;
	private String titlename = "详情";
	private ALFWebView webView;
	private String path;

	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {

	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {

	}

	@Override
	public void findView() {
		title_btn_left = (ImageButton) this.findViewById(R.id.title_ivn_left);
		title_btn_right = (TextView) this.findViewById(R.id.title_tv_right);
		title_text = (TextView) this.findViewById(R.id.title_text);
		webView =(ALFWebView) this.findViewById(R.id.webview);
	}

	@Override
	public void getExras() {
		// getStringExtra yields null when the "name" extra is absent, and that null replaces the
		// default title as well.
		titlename = mIntent.getStringExtra("name");
		path = mIntent.getStringExtra("path");
		System.out.println("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set ahead of super.onCreate so its views are in place for any findViewById
		// done while the base class is being created.
		setContentView(R.layout.activity_areement);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyBack() {
		return false;
	}

	@Override
	public boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setListener() {
		title_text.setText(titlename);

		title_btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tearing the web view down here, before finish, ends its page work when the user
				// leaves by this button; leaving by any other route skips these two calls.
				webView.destroy();
				webView.destroyDrawingCache();
				finish();
			}
		});

		// Loading starts only after the title and the back button are ready; path comes from the
		// "path" extra read in getExras.
		webView.loadUrl(path);
		
	}

}
