/*
 * Shows one HTML section of a MathUnitSummary in a WebView, chosen by the "type" argument. setData
 * stores the first summary and draws it. A math_unitSummary response refills that same object and
 * redraws, so a summary must already have been set by then.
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

public class WebViewFragemnt extends BaseFragment {
    private WebView         webView;
    private MathUnitSummary mathUnitSummary;
    private String          courseId;
    /**
     * Chooses the section to show. 1, the default, shows the famous paper; any other value, for
     * example 2, shows the olympic math text.
     */
    private int type = 1;

    private void math_unitSummary() {
        getNetWorker().requestMathUnitSummary(courseId);
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case math_unitSummary:
                cancelProgressDialog();
                // Fills the summary received through setData in place, so the response needs that
                // summary to be present.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            default:
                break;
        }
    }

    private void setInfo() {
        if (mathUnitSummary != null) {
            if(type == 1){
                webView.loadDataWithBaseURL(null, mathUnitSummary.getFamousPaper(), "text/html", "UTF-8", null);
            }else{
                webView.loadDataWithBaseURL(null, mathUnitSummary.getOlympicMath(), "text/html", "UTF-8", null);
            }
           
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
        courseId = getArguments().getString("courseId");
        // When the "type" argument is missing, the default of 1 is kept, which shows the famous
        // paper.
        type = getArguments().getInt("type",1);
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
