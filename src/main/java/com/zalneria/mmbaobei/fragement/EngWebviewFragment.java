/*
 * Shows an HTML string passed in by the caller inside a WebView from its own layout, with no
 * network handling of its own.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;

public class EngWebviewFragment extends BaseFragment {
	private WebView webview;
	
	@Override
	public void callAfterDataBack(BaseRequest baseRequest) {
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest baseRequest,
			ApiResponse response) {
	}

	@Override
	public void callBeforeDataBack(BaseRequest baseRequest) {
	}

	@Override
	protected void findView() {
		webview = (WebView) rootView.findViewById(R.id.webview);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_eng_mother_first);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setListener() {

	}

	/**
	 * A null string leaves the current page unchanged, and findView must already have bound the
	 * WebView.
	 */
	public void setData(String strContent) {
		if (strContent != null) {
			// Loaded with a base URL, so '#' and '%' in the HTML are read as text, not as URL syntax.
			webview.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
		}

	}

}
