/*
 * Shows one unit's term summary and its reply list, fed by two paths. A summary comes either
 * through setData or from the term summary request that pull to refresh sends. Both paths end in
 * setInfo, which loads the HTML description and refills the weak-unit list behind the expandable
 * list's adapter. Replies come page by page from the comment list request, whose pageNo and
 * totalPage decide whether the list is reset and whether load more stays on. Each praise request
 * is handled twice: a progress dialog before the call, then the reply's count and flag flipped in
 * place on success.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.frame.view.RefreshView.RefreshLoadmoreListener;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.MathUnitAdapter;
import com.zalneria.mmbaobei.adapter.ReplyPraiseAdapter;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.model.MathUnitWeek;
import com.zalneria.mmbaobei.model.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Term summary screen: the book description as HTML, an expandable list of weak units, and a reply
 * list whose praise state is toggled in place. Pull to refresh reloads the summary for unitId.
 */
public class UnitFinaSummaryFragment extends BaseFragment implements View.OnClickListener {
    private RefreshLoadmoreLayout fm_unit_summary_rfll;// 容器
    private TextView fm_unit_summary_tv_title1;// 描述
    private WebView fm_unit_summary_tv_content;// 孩子重点
    private TextView fm_unit_summary_tv_title2;// 孩子薄弱点
    private ExpandableListView fm_unit_summary_list1;// 第二列表
    private CNListview fm_unit_summary_list2;// 回复列表
    private MathUnitSummary mathUnitSummary;
    /**
     * The same list instance stays with weakUnitAdapter, and setInfo refills it in place, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private ArrayList<MathUnitWeek> mathUnitWeeks = new ArrayList<MathUnitWeek>();
    private MathUnitAdapter weakUnitAdapter;
    /**
     * 公共参数
     */
    private String unitId;
    /**
     * Page counter for comment requests: refresh sets it back to 1, and each load more advances it
     * before asking for 20 replies. The response's own pageNo, not this field, decides whether
     * replies are cleared.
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
        fm_unit_summary_list1 = (ExpandableListView) rootView.findViewById(R.id.fm_unit_summary_list1);
        fm_unit_summary_list2 = (CNListview) rootView.findViewById(R.id.fm_unit_summary_list2);
        // A null indicator removes the default group arrow from the expandable list.
        fm_unit_summary_list1.setGroupIndicator(null);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the lines after it already write to a view
        // field, so the views must be bound by the time super.onCreate returns.
        setContentView(R.layout.fm_unit_final_summary_ch);
        super.onCreate(savedInstanceState);
        fm_unit_summary_tv_title2.setText("孩子薄弱点");
        // getArguments() is null when no bundle was set, so the fragment must be given arguments
        // with a unitId key before this runs.
        unitId = getArguments().getString("unitId");
    }

    @Override
    protected void setListener() {
        fm_unit_summary_rfll.setOnStartListener(new RefreshLoadmoreListener() {

            @Override
            public void onRefresh(RefreshView refreshView) {
                // Refresh reloads only the summary; the replies already shown stay as they are.
                page = 1;
                math_termSummary();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {
                // Load more starts switched off below, and in the code shown only a comment list
                // response turns it on, so this runs after such a response reported more pages.
                page++;
                getNetWorker().requestUserComments(page, 20, unitId);
            }
        });
        fm_unit_summary_rfll.setLoadmoreable(false);
    }

    private void math_termSummary() {
        getNetWorker().requestMathTermSummary(unitId);
    }

    /**
     * Only the first non-null summary is kept and later calls are ignored. The refresh response
     * writes into this same object, or into a new one when no summary was given yet.
     */
    public void setData(MathUnitSummary mathUnitSummary) {
        if (mathUnitSummary != null && this.mathUnitSummary == null) {
            this.mathUnitSummary = mathUnitSummary;
            setInfo();
        }
    }

    private void setInfo() {
        if (mathUnitSummary != null) {

            // With a null base URL, WebView loads the HTML as if from about:blank; the description
            // is passed as text and decoded as UTF-8.
            fm_unit_summary_tv_content.loadDataWithBaseURL(null, mathUnitSummary.getBookDescription(), "text/html", "UTF-8", null);

            // Clearing first makes a later summary, such as one from refresh, replace the weak
            // units instead of appending to them.
            mathUnitWeeks.clear();
            mathUnitWeeks.addAll(mathUnitSummary.getMathUnitWeeks());
            setWeakUnitAdapter();

        }

    }

    /**
     * The adapter is built once over replies; later calls only notify it, because the list is
     * changed in place.
     */
    private void setReplyAdapter() {
        if (itemReplyAdapter == null) {
            itemReplyAdapter = new ReplyPraiseAdapter(this, replies);
            fm_unit_summary_list2.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }
    }

    private void setWeakUnitAdapter() {
        if (weakUnitAdapter == null) {
            weakUnitAdapter = new MathUnitAdapter(this, mathUnitWeeks);
            fm_unit_summary_list1.setAdapter(weakUnitAdapter);
            // The group click listener is attached once, together with the adapter, so refills do
            // not stack listeners.
            fm_unit_summary_list1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);

                    }
                    // Returning true consumes the click, so the list's own expand handling does
                    // not run and the toggle above, without animation, is the only one.
                    return true;
                }
            });
        } else {
            weakUnitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collapses a single group from outside the list's click handling; groupPosition must be a
     * valid group index.
     */
    public void closeList(int groupPosition) {
        fm_unit_summary_list1.collapseGroup(groupPosition);
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        ApiEndpoint source = (ApiEndpoint) request.getSource();
        switch (source) {
            case user_praise_click:// 点赞
                // The request carries the Reply being praised. Its current isPraise picks the
                // dialog text, where "1" means the call will remove the praise.
                Reply reply = (Reply) ((ApiRequest) request).getData();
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
            case math_termSummary:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                // A refresh that comes before setData fills a new summary.
                if (mathUnitSummary == null) {
                    mathUnitSummary = new MathUnitSummary();
                }
                // The response's data object is written into the summary before setInfo redraws
                // the description and the weak units.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            case user_comment_list:// 获取评论列表
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                JSONObject rawJson = response.getRawJson();
                // If totalPage or pageNo is missing, it defaults to 1. Both missing counts as the
                // last page. Example: totalPage 3 with pageNo 1 turns load more on; pageNo 3 turns
                // it off.
                int totalPage = rawJson.optInt("totalPage", 1);
                int pageNo = rawJson.optInt("pageNo", 1);

                if (totalPage == pageNo) {
                    fm_unit_summary_rfll.setLoadmoreable(false);
                } else {
                    fm_unit_summary_rfll.setLoadmoreable(true);
                }
                // Page 1 replaces the list, as after a refresh; any other page appends to it.
                if (pageNo == 1) {
                    replies.clear();
                }

                JSONArray jsonArray = rawJson.optJSONArray("results");
                replies.addAll(JsonListUtil.parseList(jsonArray, Reply.class));
                setReplyAdapter();
                break;
            case user_praise_click:// 点赞
                cancelProgressDialog();
                // Flips the same Reply object the adapter shows, so nothing is fetched again.
                // Example: praiseNum 5 with isPraise "1" becomes 4 with "0"; with "0" it becomes 6
                // with "1".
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
        // Both failure overloads stop the pull-to-refresh indicator before the base handling runs,
        // whichever request failed.
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest, response);
    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest) {
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest);
    }
}
