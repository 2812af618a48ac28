/*
 * Shows one message fetched from the server by its id. onCreate reads the "msgID" extra and
 * requests the detail only when it is non-empty. callBeforeDataBack shows a progress dialog for
 * that request, the success handler fills the image, title, time and HTML body from the parsed
 * Msg, and callAfterDataBack closes the dialog.
 */
package com.zalneria.mmbaobei.activity.percenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.view.ALFWebView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.Msg;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.bumptech.glide.Glide;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id read from the "msgID" extra, which MsgListActivity sets when a list row is tapped.
	 */
	String msgID;
	private ImageButton mTitle_ivn_left;
	private TextView mTitle_tv_right;
	private TextView mTitle_text;
	private ImageView mMsg_d_iv;
	private TextView mMsg_d_tv_context;
	private TextView mMsg_d_tv_date;
	private ALFWebView mMsg_d_webview;

	@Override
	public void callAfterDataBack(BaseRequest request) {
		// Runs after every request, so the dialog opened in callBeforeDataBack is closed whatever
		// the source.
		cancelProgressDialog();
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		case third_message_detail:
			Msg msg = new Msg();
			// Msg fills itself from the response's data object; the view updates below read its
			// getters.
			msg.parse(response.getData());
			Glide.with(BaseApplication.getInstance()).load(msg.getImgUrl()).into(mMsg_d_iv);
			mMsg_d_tv_context.setText(msg.getTitle());
			mMsg_d_tv_date.setText(msg.getCreateTime());
			// The detail is rendered as HTML text in UTF-8 with a null base URL, so it is not
			// loaded from an address.
			mMsg_d_webview.loadDataWithBaseURL(null, msg.getDetail(), "text/html", "UTF-8", null);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		case third_message_detail:
			showProgressDialog("获取消息内容");
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		mTitle_ivn_left = (ImageButton) this.findViewById(R.id.title_ivn_left);
		mTitle_tv_right = (TextView) this.findViewById(R.id.title_tv_right);
		mTitle_text = (TextView) this.findViewById(R.id.title_text);
		mMsg_d_iv = (ImageView) this.findViewById(R.id.msg_d_iv);
		mMsg_d_tv_context = (TextView) this.findViewById(R.id.msg_d_tv_context);
		mMsg_d_tv_date = (TextView) this.findViewById(R.id.msg_d_tv_date);
		mMsg_d_webview = (ALFWebView) this.findViewById(R.id.msg_d_webview);
	}

	@Override
	public void getExras() {
	}

	@Override
	public void onClick(View v) {
		if (v == mTitle_ivn_left) {
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_msg_detail);
		super.onCreate(savedInstanceState);
		msgID=getIntent().getStringExtra("msgID");
		// With a missing or empty extra no request is sent, so no dialog appears and the views
		// stay empty.
		if (!ResponseValidator.isEmpty(msgID)) {
			getNetWorker().requestMessageDetail(msgID);
		}
	}

	@Override
	public void setListener() {
		mTitle_ivn_left.setOnClickListener(this);
	}
}
