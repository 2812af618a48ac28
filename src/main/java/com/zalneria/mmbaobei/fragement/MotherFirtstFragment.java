/*
 * Shows the same title, content and reply-list screen as the Chinese variant, only with the
 * fm_mother_first layout. The ReplyAdapter is made from the activity alone and every request
 * callback is empty, so no data is loaded here.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.ReplyAdapter;

public class MotherFirtstFragment extends BaseFragment {
    private TextView fm_mother_tv_title1, fm_mother_tv_content1, fm_mother_tv_title2,
            fm_mother_tv_content2, fm_mother_tv_title3, fm_mother_tv_content3,
            fm_mother_tv_title4, fm_mother_tv_content4;
    private CNListview fm_mother_list;
    private ReplyAdapter itemReplyAdapter;
    /**
     * Creates the adapter and attaches it to fm_mother_list on the first call; any later call only
     * notifies it. It depends on findView having set fm_mother_list.
     */
    private void setReplyAdapter() {
        if (itemReplyAdapter == null) {
            itemReplyAdapter = new ReplyAdapter(getActivity());
            fm_mother_list.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void callAfterDataBack(BaseRequest request) {
    }
    /**
     * No reply is handled, so the text views keep whatever the layout gives them.
     */
    @Override
    public void callBackForGetDataSuccess(BaseRequest request,
                                          ApiResponse apiResponse) {
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
    }

    @Override
    protected void findView() {
        fm_mother_tv_title1 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title1);
        fm_mother_tv_content1 = (TextView) rootView.findViewById(R.id.fm_mother_tv_content1);
        fm_mother_tv_title2 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title2);
        fm_mother_tv_content2 = (TextView) rootView.findViewById(R.id.fm_mother_tv_content2);
        fm_mother_tv_title3 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title3);
        fm_mother_tv_content3 = (TextView) rootView.findViewById(R.id.fm_mother_tv_content3);
        fm_mother_tv_title4 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title4);
        fm_mother_tv_content4 = (TextView) rootView.findViewById(R.id.fm_mother_tv_content4);

        fm_mother_list = (CNListview) rootView.findViewById(R.id.fm_mother_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that rootView holds it; setReplyAdapter then
        // runs once the list view has been found.
        setContentView(R.layout.fm_mother_first);
        super.onCreate(savedInstanceState);
        setReplyAdapter();
    }

    @Override
    protected void setListener() {
    }
}
