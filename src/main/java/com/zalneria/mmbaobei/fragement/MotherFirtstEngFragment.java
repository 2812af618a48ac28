/*
 * Shows a section's HTML in a WebView; the screen that owns this fragment passes the section in
 * through setData once the views exist.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngSection;

public class MotherFirtstEngFragment extends BaseFragment {
    private WebView webview;
    private EngSection engSection;

    /**
     * Call only after findView, because webview is used directly. A null section keeps the current
     * page. Loaded with a base URL, so '#' and '%' in the HTML stay text.
     */
    public void setData(EngSection engSection) {
        // The section is stored even when it is null, replacing any earlier one, but the page is
        // reloaded only for a non-null section.
        this.engSection = engSection;
        if (this.engSection != null) {
            String data = this.engSection.getMomStudy();
            webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }
    @Override
    public void callAfterDataBack(BaseRequest request) {
    }
    @Override
    public void callBackForGetDataSuccess(BaseRequest request,
                                          ApiResponse apiResponse) {
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
    }

    @Override
    protected void findView() {
        webview = (WebView) rootView.findViewById(R.id.webview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that findView can find R.id.webview in
        // rootView.
        setContentView(R.layout.fm_eng_mother_first);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setListener() {
    }
}
