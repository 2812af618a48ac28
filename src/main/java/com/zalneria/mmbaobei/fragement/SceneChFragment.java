/*
 * Shows the scene HTML of a Chinese course summary in a single WebView. The summary is taken once
 * through setData. A Chinese course-detail response then refills that same object and redraws the
 * page.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

public class SceneChFragment extends BaseFragment {
	private WebView webView;
	private MathUnitSummary mathUnitSummary;
	private String courseId;

	/**
	 * Sends the detail request handled in the chinese_courseDetail case below.
	 */
	private void chinese_courseDetail() {
		getNetWorker().requestChineseCourseDetail(courseId);
	}

	private void setInfo() {
		if(mathUnitSummary != null){
			// Loads the scene markup as UTF-8 HTML; nothing is shown while the summary is null.
			webView.loadDataWithBaseURL(null, mathUnitSummary.getScene(), "text/html", "UTF-8", null);
		}
	}


	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case chinese_courseDetail:
				cancelProgressDialog();
				// Updates the summary already held, so setData must have supplied one before this
				// response arrives.
				mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
				setInfo();
				break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {

	}

	@Override
	protected void findView() {
		webView = (WebView) rootView.findViewById(R.id.webview);
	}


	@Override
	protected void setListener() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_webview);
		super.onCreate(savedInstanceState);
		courseId = getArguments().getString("courseId");
	}

	/**
	 * Accepts only the first non-null summary and renders it right away.
	 */
	public void setData(MathUnitSummary mathUnitSummary){
		if(mathUnitSummary != null && this.mathUnitSummary == null){
			this.mathUnitSummary = mathUnitSummary;
			setInfo();
		}
	}
}
