/*
 * Shows the English unit summary for one course: an HTML introduction in a WebView, weak-word and
 * weak-sentence counts with buttons that open practice screens, and a paged list of comments that
 * can be liked. A summary from setData or from a pull-to-refresh response is kept in
 * engUnitSummary and drawn by setInfo. callBackForGetDataSuccess routes each response by the
 * endpoint its request was sent for. The comment list grows only through load-more, which a
 * comment response must first switch on. onCreate must run before any request, because it reads
 * courseId from the fragment arguments.
 */
package com.zalneria.mmbaobei.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.english.EngWeakNessSentenceActivity;
import com.zalneria.mmbaobei.activity.english.EngWeakNessWordActivity;
import com.zalneria.mmbaobei.adapter.EngWordAdapter;
import com.zalneria.mmbaobei.adapter.ReplyPraiseAdapter;
import com.zalneria.mmbaobei.model.EngSection;
import com.zalneria.mmbaobei.model.EngUnitSummary;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.Reply;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitSummaryEngFragment extends BaseFragment implements View.OnClickListener {
    private ArrayList<MathClass>           mathClasses         = new ArrayList<MathClass>();
    private RefreshLoadmoreLayout          fm_unit_summary_rfll;
    private TextView                       fm_unit_summary_tv_title1, fm_unit_summary_tv_title2;
    private WebView                        fm_unit_summary_tv_content;
    private CNListview                     fm_unit_summary_list1, fm_unit_summary_list2;
    private ReplyPraiseAdapter             itemReplyAdapter;
    private EngWordAdapter                 weakWordAdapter;
    /**
     * Comment page most recently asked for. Refresh sets it back to 1, and each load-more adds one
     * before sending, so the first load-more asks for page 2.
     */
    private int                            page                = 1;
    private String                         courseId;
    private TextView                       fm_unit_summar_eng_tv_word, fm_unit_summar_eng_tv_sentence;
    private Button                         fm_unit_summar_eng_bt_word, fm_unit_summar_eng_bt_sentence;
    /**
     * The summary on screen. It is set once, by setData or by the first summary response, and
     * later responses refill this same object in place.
     */
    private EngUnitSummary                 engUnitSummary;
    /**
     * The reply adapter is built over this list, so it is cleared and appended in place and never
     * reassigned.
     */
    private ArrayList<Reply>               replies             = new ArrayList<Reply>();

    /**
     * Only courseId is sent. Refresh reloads the summary; load-more asks for the next comment page.
     */
    private void english_unitSummary() {
        getNetWorker().requestEnglishUnitSummary(courseId);
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
        // Any failed request ends the refresh indicator, including a like or a comment page.
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, request);
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest, ApiResponse failedResponse) {
        // Same handling as the two-argument overload, for failures that arrive with a response.
        fm_unit_summary_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest, failedResponse);
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        // The request's source is the endpoint it was sent for. Endpoints not listed below are
        // ignored.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_praise_click:
                cancelProgressDialog();
                // The reply being liked travels as the request's data. Without one, the response
                // only closes the progress dialog.
                Reply reply = (Reply) ((ApiRequest) request).getData();
                if (reply != null) {
                    // The like is toggled locally after the server succeeds. For example, count 5
                    // with isPraise "1" becomes 4 with "0", and count 5 with "0" becomes 6 with
                    // "1".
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
            case english_unitSummary:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                // The response is written into the summary given by setData; a refresh that comes
                // before setData fills a new summary.
                if (engUnitSummary == null) {
                    engUnitSummary = new EngUnitSummary();
                }
                // optJSONObject yields null when "data" is missing or is not an object, and that
                // null is passed straight to setJsonObject.
                engUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                break;
            case user_comment_list:
                cancelProgressDialog();
                fm_unit_summary_rfll.refreshSuccess();
                JSONObject rawJson = response.getRawJson();
                // Load-more stays enabled only while the reported page is not the last one. Both
                // fields default to 1, so a response with neither field counts as a single final
                // page.
                if (rawJson.optInt("totalPage", 1) == rawJson.optInt("pageNo", 1)) {
                    fm_unit_summary_rfll.setLoadmoreable(false);
                } else {
                    fm_unit_summary_rfll.setLoadmoreable(true);
                }
                // Page 1 replaces the list and later pages append to it. For example, pageNo 1
                // with 20 results leaves 20 replies, then pageNo 2 with 20 results makes 40.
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
        if (engUnitSummary != null) {
            // The introduction is loaded as an HTML string with no base URL.
            fm_unit_summary_tv_content.loadDataWithBaseURL(null, engUnitSummary.getIntroduction(), "text/html", "UTF-8", null);
            // Each weak list drives a text and button pair. A non-empty list shows both, with its
            // size written into the text; an empty list hides both with GONE, so they take no
            // space.
            if (engUnitSummary.getWeakWordList().size() > 0) {
                fm_unit_summar_eng_tv_word.setText("本单元孩子有" + engUnitSummary.getWeakWordList().size() + "个单词没掌握好，需要重新进行练习");
                fm_unit_summar_eng_tv_word.setVisibility(View.VISIBLE);
                fm_unit_summar_eng_bt_word.setVisibility(View.VISIBLE);
            } else {
                fm_unit_summar_eng_tv_word.setVisibility(View.GONE);
                fm_unit_summar_eng_bt_word.setVisibility(View.GONE);
            }
            if (engUnitSummary.getWeakSceneList().size() > 0) {
                fm_unit_summar_eng_tv_sentence.setText("本单元孩子有" + engUnitSummary.getWeakSceneList().size() + "个课本句式没掌握好，需要重新进行练习");
                fm_unit_summar_eng_tv_sentence.setVisibility(View.VISIBLE);
                fm_unit_summar_eng_bt_sentence.setVisibility(View.VISIBLE);
            } else {
                fm_unit_summar_eng_tv_sentence.setVisibility(View.GONE);
                fm_unit_summar_eng_bt_sentence.setVisibility(View.GONE);
            }
        }
    }

    private void setWeakWordAdapter(ArrayList<EngSection.Word> words) {
        if (weakWordAdapter == null) {
            weakWordAdapter = new EngWordAdapter(getActivity(), words);
            fm_unit_summary_list1.setAdapter(weakWordAdapter);
        } else {
            weakWordAdapter.notifyDataSetChanged();
        }
    }

    private void setReplyAdapter() {
        // The adapter is created once over replies. Later calls only report that the list changed.
        if (itemReplyAdapter == null) {
            itemReplyAdapter = new ReplyPraiseAdapter(this, replies);
            fm_unit_summary_list2.setAdapter(itemReplyAdapter);
        } else {
            itemReplyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        // Only like requests show a progress dialog here, and its text depends on whether the
        // reply is currently liked. The matching success branch closes it.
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


        fm_unit_summar_eng_tv_word = (TextView) rootView.findViewById(R.id.fm_unit_summar_eng_tv_word);
        fm_unit_summar_eng_bt_word = (Button) rootView.findViewById(R.id.fm_unit_summar_eng_bt_word);
        fm_unit_summar_eng_tv_sentence = (TextView) rootView.findViewById(R.id.fm_unit_summar_eng_tv_sentence);
        fm_unit_summar_eng_bt_sentence = (Button) rootView.findViewById(R.id.fm_unit_summar_eng_bt_sentence);
    }

    @Override
    public void onClick(View v) {
        // Each button opens its practice screen with the whole weak list and start position 0.
        // Until a summary exists, clicks do nothing.
        if (v == fm_unit_summar_eng_bt_word) {//弱点单词

            if(engUnitSummary!=null){
                Intent wordintent = new Intent(getActivity(), EngWeakNessWordActivity.class);
                wordintent.putExtra("engWords", engUnitSummary.getWeakWordList());
                wordintent.putExtra("position", 0);
                getActivity().startActivity(wordintent);
            }
        }
        if (v == fm_unit_summar_eng_bt_sentence) {//弱点句型
            if(engUnitSummary!=null){
                Intent sentenceintent = new Intent(getActivity(), EngWeakNessSentenceActivity.class);
                sentenceintent.putExtra("engsentences", engUnitSummary.getWeakSceneList());
                sentenceintent.putExtra("position", 0);
                getActivity().startActivity(sentenceintent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fm_unit_summary_eng);
        super.onCreate(savedInstanceState);
        // Requires arguments that carry "courseId". getArguments returns null when no arguments
        // were set, and this line then throws.
        courseId = getArguments().getString("courseId");
    }

    public void setData(EngUnitSummary engUnitSummary) {
        // Only the first non-null summary is accepted. Later calls are ignored, including any call
        // made after a refresh response has already created one.
        if (engUnitSummary != null && this.engUnitSummary == null) {
            this.engUnitSummary = engUnitSummary;
            setInfo();
        }
    }

    @Override
    protected void setListener() {
        fm_unit_summary_tv_title2.setText("孩子薄弱点");
        fm_unit_summary_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshView refreshView) {
                // Refresh reloads only the summary and resets the page counter; it does not fetch
                // comments.
                page = 1;
                english_unitSummary();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {
                page++;
                // Requests 20 comments per page for this course.
                getNetWorker().requestUserComments(page, 20, courseId);
            }
        });
        // Load-more starts disabled and is enabled only by a comment response that is not on its
        // last page.
        fm_unit_summary_rfll.setLoadmoreable(false);
        fm_unit_summar_eng_bt_word.setOnClickListener(this);
        fm_unit_summar_eng_bt_sentence.setOnClickListener(this);
    }
}
