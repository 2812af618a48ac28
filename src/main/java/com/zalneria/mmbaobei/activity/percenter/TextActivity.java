/*
 * Displays an HTML string passed in the launching intent inside a WebView, under a title bar whose
 * left button closes the screen. getExras takes the title and the markup, and findView binds the
 * views. setListener sets the title, and onCreate hands the markup to the WebView once the base
 * class's creation has returned.
 */
package com.zalneria.mmbaobei.activity.percenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.R;

public class TextActivity extends BaseActivity implements OnClickListener {
	private ImageButton title_btn_left;
	private TextView title_btn_right;
	private TextView title_text;
	private WebView content;
	private String titlename = "详情";
	private String strContent;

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
		content = (WebView) this.findViewById(R.id.content);
	}

	@Override
	public void getExras() {
		titlename = mIntent.getStringExtra("name");
		// The markup arrives as a string extra, so the page is rendered from this string rather
		// than fetched from an address.
		strContent = mIntent.getStringExtra("strContent");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_text);
		super.onCreate(savedInstanceState);
		// A null base URL makes the page load as about:blank, so relative links in the markup have
		// nothing to resolve against. This line needs content and strContent to be filled by
		// findView and getExras during super.onCreate.
		content.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
	}

	@Override
	public void setListener() {
		title_text.setText(titlename);

		title_btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
