/*
 * Shows the math unit summary for one course: a book description in a WebView, the weak lessons in
 * one list, and likeable comments in a second, paged list. The summary comes from setData or from
 * a summary response, and setInfo copies its weak lessons into mathClasses, which the lesson
 * adapter reads. Pull-to-refresh and an event of type 9 both request the summary again, while
 * load-more requests the next comment page. callBackForGetDataSuccess routes every response by its
 * endpoint.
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
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.MathClassAdapter;
import com.zalneria.mmbaobei.adapter.ReplyPraiseAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.model.Reply;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitSummaryFragment extends BaseFragment implements View.OnClickListener {
    private ArrayList<MathClass>  mathClasses          = new ArrayList<MathClass>();
    private RefreshLoadmoreLayout fm_unit_summary_rfll;
    private TextView              fm_unit_summary_tv_title1, fm_unit_summary_tv_title2;
    private WebView               fm_unit_summary_tv_content;
    private CNListview            fm_unit_summary_list1, fm_unit_summary_list2;
    private ReplyPraiseAdapter    itemReplyAdapter;
    private MathClassAdapter      classAdapter;
    /**
     * Last comment page requested. Refresh resets it to 1, and load-more increments it before
     * sending, so the first load-more fetches page 2.
     */
    private int                   page               = 1;
    private String                courseId;

    /**
     * Set once by setData or by the first summary response, then refilled in place by each later
     * summary response.
     */
    private MathUnitSummary       mathUnitSummary;
    private ArrayList<Reply>      replies             = new ArrayList<Reply>();

    /**
     * Only courseId is sent. Refresh reloads the summary; load-more asks for the next comment page.
     */
    private void math_unitSummary() {
        getNetWorker().requestMathUnitSummary(courseId);
    }


    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
        // Every failed request, whatever its endpoint, stops the refresh indicator before the base
        // handling runs.
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, request);
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest request, ApiResponse response) {
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, request, response);
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_praise_click:
                cancelProgressDialog();
                // The liked reply is carried as the request data. When it is absent, only the
                // dialog is closed.
                Reply reply = (Reply) ((ApiRequest) request).getData();
                if (reply != null) {
                    // Flips the like after success. A liked reply with 3 likes becomes unliked
                    // with 2; an unliked reply with 3 becomes liked with 4.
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
            case math_unitSummary:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                // The response fills the summary given by setData, or a new one when a refresh
                // comes first.
                if (mathUnitSummary == null) {
                    mathUnitSummary = new MathUnitSummary();
                }
                // A missing or non-object "data" field gives null here, which is handed to
                // setJsonObject unchanged.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            case user_comment_list:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                JSONObject rawJson = response.getRawJson();
                // Load-more is enabled while pageNo differs from totalPage. When either field is
                // absent it reads as 1, so a bare response ends paging.
                if (rawJson.optInt("totalPage", 1) == rawJson.optInt("pageNo", 1)) {
                    fm_unit_summary_rfll.setLoadmoreable(false);
                } else {
                    fm_unit_summary_rfll.setLoadmoreable(true);
                }
                // Only page 1 clears the earlier replies. Later pages are appended after them.
                if (rawJson.optInt("pageNo", 1) == 1) {
                    replies.clear();
                }

                JSONArray jsonArray = rawJson.optJSONArray("results");
                replies.addAll(JsonListUtil.parseList(jsonArray, Reply.class));
                setReplyAdapter();
                break;
            default:
                break;
        }
    }

    private void setInfo() {
        if (mathUnitSummary != null) {
            fm_unit_summary_tv_content.loadDataWithBaseURL(null, mathUnitSummary.getBookDescription(), "text/html", "UTF-8", null);
            // Refilling the same list, rather than assigning a new one, keeps the adapter on the
            // data it was built with.
            mathClasses.clear();
            mathClasses.addAll(mathUnitSummary.getWeakCourseList());
            setClassAdapter();
        }
    }

    private void setClassAdapter() {
        if (classAdapter == null) {
            // Built once over mathClasses with mode 2. Later calls only notify it of changes.
            classAdapter = new MathClassAdapter(getActivity(), mathClasses, 2);
            fm_unit_summary_list1.setAdapter(classAdapter);
        } else {
            classAdapter.notifyDataSetChanged();
        }
    }

    private void setReplyAdapter() {
        if (itemReplyAdapter == null) {
            itemReplyAdapter = new ReplyPraiseAdapter(this, replies);
            fm_unit_summary_list2.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        // A progress dialog is shown only for like requests, worded by the reply's current like
        // state. It is closed in the success handler.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_praise_click:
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
        setContentView(R.layout.fm_unit_summary_math);
        super.onCreate(savedInstanceState);
        // The arguments must exist and carry "courseId", or getArguments returns null and this
        // line throws.
        courseId = getArguments().getString("courseId");
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // The base handler runs first. Type 9 then requests the summary, and other types do
        // nothing here.
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 9: // reload the unit summary
                math_unitSummary();
                break;
        }
    }

    public void setData(MathUnitSummary mathUnitSummary) {
        // Accepts only the first non-null summary. Once one is held, whether from here or from a
        // response, later calls are ignored.
        if (mathUnitSummary != null && this.mathUnitSummary == null) {
            this.mathUnitSummary = mathUnitSummary;
            setInfo();
        }
    }

    @Override
    protected void setListener() {
        fm_unit_summary_tv_title2.setText("孩子薄弱点");
        fm_unit_summary_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshView refreshView) {
                // Resets paging and reloads the summary only. The comment list is left as it is.
                page = 1;
                math_unitSummary();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {
                page++;
                getNetWorker().requestUserComments(page, 20, courseId);
            }
        });
        // Disabled until a comment response reports that more pages remain.
        fm_unit_summary_rfll.setLoadmoreable(false);
    }
}
