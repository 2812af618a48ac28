/*
 * Shows Reply comments for the course id in the arguments, 20 per page, in a ListView fed by
 * replies through a ReplyPraiseListAdapter. The refresh layout moves the page field: refresh
 * resets it to 1 and load-more adds 1. Each change sends one user_comment_list request, and its
 * response either replaces the list (page 1) or extends it. Praise requests are handled here as
 * well: a dialog is shown before the response and the reply's count and flag are flipped after it.
 * Type 6 events and failed requests also change page.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.ReplyPraiseListAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.Reply;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentsChFragment extends BaseFragment implements View.OnClickListener {

    private RefreshLoadmoreLayout fm_parents_rfll;
    private ListView fm_parents_listview;
    private String courseId;
    /**
     * The page last asked for. It is raised before a load-more and lowered again if that request
     * fails.
     */
    private int page = 1;
    /**
     * The adapter is built on this list. Responses clear it or add to it, then only notify the
     * adapter.
     */
    private ArrayList<Reply> replies = new ArrayList<Reply>();
    private ReplyPraiseListAdapter itemReplyAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fm_parents_replys);
        super.onCreate(savedInstanceState);
        courseId = getArguments().getString("courseId");
        // Page 1 is requested as soon as the fragment is created, and the success handler closes
        // this dialog.
        showProgressDialog("加载中");
        user_comment_list();
    }


    @Override
    protected void findView() {
        fm_parents_rfll = (RefreshLoadmoreLayout) rootView.findViewById(R.id.fm_parents_rfll);
        fm_parents_listview = (ListView) rootView.findViewById(R.id.fm_parents_listview);
    }

    @Override
    protected void setListener() {
        fm_parents_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshView refreshView) {
                page = 1;
                user_comment_list();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {
                page += 1;
                user_comment_list();
            }
        });
        // Load-more stays off until a response reports that pageNo is below totalPage.
        fm_parents_rfll.setLoadmoreable(false);
    }


    @Override
    public void onClick(View v) {

    }


    private void user_comment_list() {
        // Always asks for 20 items. The page number is read from the field, so callers must set it
        // first.
        getNetWorker().requestUserComments(page, 20, courseId);
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest baseRequest,
                                          ApiResponse baseResponse) {

        switch ((ApiEndpoint) baseRequest.getSource()) {
            case user_praise_click:
                cancelProgressDialog();
                Reply reply = (Reply) ((ApiRequest)baseRequest).getData();
                if (reply != null) {

                    // toggle the praise state locally
                    if ("1".equals(reply.getIsPraise())) {
                        // Only "1" counts as praised. For example, praiseNum 4 with "1" becomes 3
                        // and "0", and any other flag value adds one and becomes "1".
                        reply.setPraiseNum(reply.getPraiseNum() - 1);
                        reply.setIsPraise("0");
                        itemReplyAdapter.notifyDataSetChanged();
                    } else {
                        reply.setPraiseNum(reply.getPraiseNum() + 1);
                        reply.setIsPraise("1");
                        itemReplyAdapter.notifyDataSetChanged();
                    }

                }

                break;
            case user_comment_list:
                cancelProgressDialog();
                fm_parents_rfll.refreshSuccess();
                JSONObject data = baseResponse.getRawJson().optJSONObject("data");
                // For example, totalPage 3 with pageNo 1 enables load-more and pageNo 3 disables
                // it. If both keys are missing, each defaults to 1, so load-more is disabled.
                if (data.optInt("totalPage", 1) == data.optInt("pageNo", 1)) {
                    fm_parents_rfll.setLoadmoreable(false);
                } else {
                    fm_parents_rfll.setLoadmoreable(true);
                }
                // The server's pageNo, not the local field, decides whether to clear. A page-1
                // answer replaces the rows, so a refresh or reload does not append duplicates.
                if (data.optInt("pageNo", 1) == 1) {
                    replies.clear();
                }
                JSONArray results = data.optJSONArray("results");
                replies.addAll(JsonListUtil.parseList(results, Reply.class));
                setReplyAdapter();
                break;
            default:
                break;
        }
    }

    private void setReplyAdapter() {

        if (itemReplyAdapter == null) {
            // The adapter is created on the first list response only, and later responses just
            // notify it.
            itemReplyAdapter = new ReplyPraiseListAdapter(this, replies);
            fm_parents_listview.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onEventMainThread(BaseEvent baseEvent) {
        super.onEventMainThread(baseEvent);
        // A comment was added: reload from the first page, which replaces the list.
        if(baseEvent.getType() == 6){
            page = 1;
            user_comment_list();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest, ApiResponse response) {
        // This overload stops the refresh indicator but leaves page unchanged, unlike the
        // two-argument overload below.
        fm_parents_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest, response);
    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest) {
        fm_parents_rfll.refreshFailed();
        // The failed page is asked for again by the next load-more.
        if (baseRequest.getSource() == ApiEndpoint.user_comment_list && page > 1) {
            // For example, a failed load-more for page 3 sets page back to 2, while a failed
            // refresh stays at 1.
            page -= 1;
        }
        super.callBackForGetDataFailed(errorCode, baseRequest);
    }

    @Override
    public void callBeforeDataBack(BaseRequest baseRequest) {
        // This runs before the response and reads the current flag, so the dialog names the action
        // about to be applied.
        switch ((ApiEndpoint) baseRequest.getSource()) {
            case user_praise_click:
                Reply reply = (Reply) ((ApiRequest)baseRequest).getData();
                if (reply != null) {

                    if ("1".equals(reply.getIsPraise())) {
                        showProgressDialog("正在取消点赞");
                    } else {
                        showProgressDialog("正在点赞");
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void callAfterDataBack(BaseRequest baseRequest) {

    }
}
