/*
 * Shows the famous-paper HTML of a MathUnitSummary in a single WebView, for the course named in
 * the arguments. setData takes the first summary and draws it. A chinese_unitSummary response
 * refills that same object and redraws, so setData must have supplied a summary before such a
 * response arrives.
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

public class WebViewChFragemnt extends BaseFragment {
    private WebView         webView;
    private MathUnitSummary mathUnitSummary;
    private String          courseId;

    private void chinese_unitSummary() {
        getNetWorker().requestChineseUnitSummary(courseId);
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case chinese_unitSummary:
                cancelProgressDialog();
                // Writes into the summary held from setData rather than creating a new one.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            default:
                break;
        }
    }

    private void setInfo() {
        // Nothing is drawn until a summary is held.
        if (mathUnitSummary != null) {
            webView.loadDataWithBaseURL(null, mathUnitSummary.getFamousPaper(), "text/html", "UTF-8", null);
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
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fm_webview);
        super.onCreate(savedInstanceState);
        // The arguments must carry "courseId"; with no arguments set, getArguments returns null
        // and this line throws.
        courseId = getArguments().getString("courseId");
    }

    public void setData(MathUnitSummary mathUnitSummary) {
        if (mathUnitSummary != null && this.mathUnitSummary == null) {
            this.mathUnitSummary = mathUnitSummary;
            setInfo();
        }
    }

    @Override
    protected void setListener() {

    }
}
