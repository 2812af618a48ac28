/*
 * Shows the HTML from a MathUnitSummary's getMomStudy in a WebView. setData stores the first
 * non-null summary and renders it right away, which needs webView to be bound by findView first.
 * When a math_courseDetail response arrives, it fills that same summary from the response's "data"
 * object and shows it again.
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

public class MotherWebViewFragemnt extends BaseFragment {

    private WebView webView;
    private String courseId;

    private MathUnitSummary mathUnitSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fm_webview);
        super.onCreate(savedInstanceState);
        // The "courseId" argument must be present in the Bundle the fragment was created with.
        courseId = getArguments().getString("courseId");

    }

    public void setData(MathUnitSummary mathUnitSummary) {
        // Only the first non-null summary is taken, and any later calls do nothing.
        if (mathUnitSummary != null && this.mathUnitSummary == null) {
            this.mathUnitSummary = mathUnitSummary;
            setInfo();
        }

    }

    private void setInfo() {
        if (mathUnitSummary != null) {
            // The HTML string is loaded with UTF-8 encoding and a null base URL, so no page is
            // fetched.
            webView.loadDataWithBaseURL(null, mathUnitSummary.getMomStudy(), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void findView() {
        webView = (WebView) rootView.findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {

    }


    private void math_courseDetail() {
        getNetWorker().requestMathCourseDetail(courseId);
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest baseRequest,
                                          ApiResponse baseResponse) {

        switch ((ApiEndpoint) baseRequest.getSource()) {
            case math_courseDetail:
                cancelProgressDialog();
                // This updates the summary stored through setData in place, so setData must have
                // been called before this response comes back.
                mathUnitSummary.setJsonObject(baseResponse.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest baseRequest) {

    }

    @Override
    public void callAfterDataBack(BaseRequest baseRequest) {

    }
}
