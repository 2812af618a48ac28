/*
 * Shows a course's unit summary and its reply list, keyed by courseId. A summary comes through
 * setData or from the Chinese unit summary request that pull to refresh sends. Both paths meet in
 * setInfo, which loads the HTML description and refills a flat weak-course list. Replies are paged
 * by the comment list response, which resets the list on page 1 and turns load more on while pages
 * remain. Praise requests show a dialog first, then flip the reply's flag and count in place when
 * they succeed.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.frame.view.RefreshView.RefreshLoadmoreListener;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.MathClassAdapter;
import com.zalneria.mmbaobei.adapter.ReplyPraiseAdapter;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.model.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each summary is held in a MathUnitSummary, but the weak items are read from its weak course list
 * instead of a unit-week list.
 */
public class UnitSummaryChFragment extends BaseFragment implements View.OnClickListener {
    private RefreshLoadmoreLayout fm_unit_summary_rfll;// 容器
    private TextView fm_unit_summary_tv_title1;// 描述
    private WebView fm_unit_summary_tv_content;// 孩子重点
    private TextView fm_unit_summary_tv_title2;// 孩子薄弱点
    private CNListview fm_unit_summary_list1;// 第二列表
    private CNListview fm_unit_summary_list2;// 回复列表

    /**
     * Backing list of classAdapter, refilled in place by setInfo so the adapter can simply be
     * notified.
     */
    private ArrayList<MathClass> mathClasses = new ArrayList<MathClass>();
    private MathClassAdapter classAdapter;

    private MathUnitSummary mathUnitSummary;
    /**
     * 公共参数
     */
    private String courseId;
    /**
     * Refresh resets this to 1, and load more increments it before requesting 20 replies; the
     * server's pageNo decides clearing.
     */
    private int page = 1;
    /**
     * Backing list of itemReplyAdapter; it is cleared only when a response reports page 1.
     */
    private ArrayList<Reply> replies = new ArrayList<Reply>();
    private ReplyPraiseAdapter itemReplyAdapter; // 回复适配器

    @Override
    protected void findView() {

        fm_unit_summary_rfll = (RefreshLoadmoreLayout) rootView.findViewById(R.id.fm_unit_summary_rfll);
        fm_unit_summary_tv_title1 = (TextView) rootView.findViewById(R.id.fm_unit_summary_tv_title1);
        fm_unit_summary_tv_content = (WebView) rootView.findViewById(R.id.fm_unit_summary_tv_content);
        fm_unit_summary_tv_title2 = (TextView) rootView.findViewById(R.id.fm_unit_summary_tv_title2);
        fm_unit_summary_list1 = (CNListview) rootView.findViewById(R.id.fm_unit_summary_list1);
        fm_unit_summary_list2 = (CNListview) rootView.findViewById(R.id.fm_unit_summary_list2);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the view fields used later in setListener
        // can be bound from it.
        setContentView(R.layout.fm_unit_summary_ch);
        super.onCreate(savedInstanceState);
        // Arguments must be present and carry "courseId"; without them this read fails.
        courseId = getArguments().getString("courseId");
    }

    @Override
    protected void setListener() {
        // The title is written here, where the views are already bound, instead of in onCreate.
        fm_unit_summary_tv_title2.setText("孩子薄弱点");
        fm_unit_summary_rfll.setOnStartListener(new RefreshLoadmoreListener() {

            @Override
            public void onRefresh(RefreshView refreshView) {
                page = 1;
                // Refresh requests only the summary; it does not reload replies.
                chinese_unitSummary();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {
                page++;
                // Load more is off until a comment list response reports pages after pageNo, so
                // this only follows such a response in the code shown.
                getNetWorker().requestUserComments(page, 20, courseId);
            }
        });
        // Starts disabled, because no reply page has been received yet.
        fm_unit_summary_rfll.setLoadmoreable(false);
    }

    private void chinese_unitSummary() {
        getNetWorker().requestChineseUnitSummary(courseId);
    }

    /**
     * Keeps only the first non-null summary. The refresh response fills this same object, or a new
     * one when none was given yet.
     */
    public void setData(MathUnitSummary mathUnitSummary) {
        if (mathUnitSummary != null && this.mathUnitSummary == null) {
            this.mathUnitSummary = mathUnitSummary;
            setInfo();
        }
    }

    private void setInfo() {
        if (mathUnitSummary != null) {

            // A null base URL makes WebView treat the HTML as loaded from about:blank, decoded as
            // UTF-8.
            fm_unit_summary_tv_content.loadDataWithBaseURL(null, mathUnitSummary.getBookDescription(), "text/html", "UTF-8", null);
            // Clearing first lets a refreshed summary replace the weak courses instead of adding
            // to them.
            mathClasses.clear();
            mathClasses.addAll(mathUnitSummary.getWeakCourseList());
            setClassAdapter();
        }

    }

    /**
     * The adapter is created once over replies; later calls just notify it of in-place changes.
     */
    private void setReplyAdapter() {
        if (itemReplyAdapter == null) {
            itemReplyAdapter = new ReplyPraiseAdapter(this, replies);
            fm_unit_summary_list2.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }
    }

    private void setClassAdapter() {
        if (classAdapter == null) {
            // This adapter takes the host activity as context, with 1 passed unchanged as its
            // third argument.
            classAdapter = new MathClassAdapter(getActivity(), mathClasses, 1);
            fm_unit_summary_list1.setAdapter(classAdapter);
        } else {
            classAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest baseRequest) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case user_praise_click:// 点赞
                // The request carries the Reply being toggled. "1" in isPraise means the praise is
                // being removed, which picks the dialog text.
                Reply reply = (Reply) ((ApiRequest) baseRequest).getData();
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
    public void callBackForGetDataSuccess(BaseRequest baseRequest, ApiResponse response) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case chinese_unitSummary:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                // A refresh that comes before setData fills a new summary.
                if (mathUnitSummary == null) {
                    mathUnitSummary = new MathUnitSummary();
                }
                // The response's data object is written into the summary, and setInfo then redraws
                // both the description and the list.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));

                setInfo();
                break;
            case user_comment_list:// 获取评论列表
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                JSONObject rawJson = response.getRawJson();
                // Both values default to 1 when missing, which counts as the last page. Example:
                // totalPage 2 with pageNo 1 enables load more; pageNo 2 disables it.
                int totalPage = rawJson.optInt("totalPage", 1);
                int pageNo = rawJson.optInt("pageNo", 1);

                if (totalPage == pageNo) {
                    fm_unit_summary_rfll.setLoadmoreable(false);
                } else {
                    fm_unit_summary_rfll.setLoadmoreable(true);
                }
                // Page 1 replaces the replies, and later pages append to them.
                if (pageNo == 1) {
                    replies.clear();
                }

                JSONArray jsonArray = rawJson.optJSONArray("results");
                replies.addAll(JsonListUtil.parseList(jsonArray, Reply.class));
                setReplyAdapter();
                break;
            case user_praise_click:// 点赞
                cancelProgressDialog();
                // Updates the shown Reply in place: praiseNum 5 with isPraise "1" becomes 4 with
                // "0", and with "0" it becomes 6 with "1".
                Reply reply = (Reply) ((ApiRequest) baseRequest).getData();
                if (reply != null) {
                    if ("1".equals(reply.getIsPraise())) {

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
            default:
                break;
        }

    }

    @Override
    public void callAfterDataBack(BaseRequest baseRequest) {

    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest, ApiResponse response) {
        // Each failure path stops the refresh indicator first, then hands the error to the base
        // class.
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest, response);
    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest) {
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest);
    }
}
