/*
 * Drives a pull-to-refresh page. A refresh resets the reply page to 1 and refetches the term
 * summary, which rebuilds the summary HTML and the weak-unit list. A load-more raises the page and
 * fetches 20 replies. Load-more is switched off at setup and its state is then set by each
 * reply-list response from its page counters. A praise request flips the reply's praise flag and
 * count locally, but only after the server reports success.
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
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.ChineseUnitAdapter;
import com.zalneria.mmbaobei.adapter.ReplyPraiseAdapter;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.model.MathUnitWeek;
import com.zalneria.mmbaobei.model.Reply;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the term summary HTML, an expandable list of weak units, and a paged reply list with
 * praise toggles.
 */
public class UnitFinaSummaryChFragment extends BaseFragment implements View.OnClickListener{
	private MathUnitSummary mathUnitSummary;
	private RefreshLoadmoreLayout fm_unit_summary_rfll;
	private TextView fm_unit_summary_tv_title1,fm_unit_summary_tv_title2;
    private WebView fm_unit_summary_tv_content;
	private ExpandableListView fm_unit_summary_list1;
	private CNListview fm_unit_summary_list2;
	private String unitId;
	/**
	 * The adapter keeps this exact list, so it is refilled in place and never reassigned.
	 */
	private ArrayList<MathUnitWeek> mathUnitWeeks = new ArrayList<>();
	private ChineseUnitAdapter weakUnitAdapter;
	/**
	 * Reply page number, starting at 1; it is reset on refresh and increased before each load-more
	 * request.
	 */
	private int page = 1;
	private ReplyPraiseAdapter itemReplyAdapter;
	/**
	 * The reply adapter's backing list; it is cleared when page 1 arrives and appended to for
	 * later pages.
	 */
	private ArrayList<Reply> replies = new ArrayList<>();

	private void chinese_termSummary() {
		getNetWorker().requestChineseTermSummary(unitId);
	}

	private void setInfo() {
		if(mathUnitSummary != null){
            fm_unit_summary_tv_content.loadDataWithBaseURL(null, mathUnitSummary.getBookDescription(), "text/html", "UTF-8", null);
            // Clearing and refilling the same list keeps the adapter's reference valid before it
            // is notified.
            mathUnitWeeks.clear();
			mathUnitWeeks.addAll(mathUnitSummary.getMathUnitWeeks());
			setWeakUnitAdapter();
		}
	}

	/**
	 * Creates the reply adapter on first use; after that, only notifies it that the shared list
	 * changed.
	 */
	private void setReplyAdapter() {
		if(itemReplyAdapter == null){
			itemReplyAdapter = new ReplyPraiseAdapter(this,replies);
			fm_unit_summary_list2.setAdapter(itemReplyAdapter);
		}else{
			itemReplyAdapter.notifyDataSetChanged();
		}
	}

	private void setWeakUnitAdapter() {
		if(weakUnitAdapter == null){
			weakUnitAdapter = new ChineseUnitAdapter(this,mathUnitWeeks);
			fm_unit_summary_list1.setAdapter(weakUnitAdapter);
			// Toggles the group by hand without animation and returns true, which consumes the
			// click and skips the default handling.
			fm_unit_summary_list1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if(parent.isGroupExpanded(groupPosition)){
						parent.collapseGroup(groupPosition);
					}else{
						parent.expandGroup(groupPosition, false);
					}
					return true;
				}
			});
		}else{
			weakUnitAdapter.notifyDataSetChanged();
		}
	}



	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	/**
	 * Both failure overloads stop the refresh indicator before the base class handles the error.
	 */
	@Override
	public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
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
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case chinese_termSummary:
				cancelProgressDialog();
				fm_unit_summary_rfll.refreshSuccess();
				// A refresh that comes before setData fills a new summary.
				if (mathUnitSummary == null) {
					mathUnitSummary = new MathUnitSummary();
				}
				mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
				setInfo();
				break;
			case user_comment_list:
				cancelProgressDialog();
				fm_unit_summary_rfll.refreshSuccess();
				JSONObject rawJson = response.getRawJson();
				// Load-more stays on only while more pages remain. With totalPage 3, pageNo 2
				// keeps it on and pageNo 3 turns it off. A missing key counts as 1, so a response
				// with neither key is treated as its last page.
				if(rawJson.optInt("totalPage",1) == rawJson.optInt("pageNo",1)){
					fm_unit_summary_rfll.setLoadmoreable(false);
				}else{
					fm_unit_summary_rfll.setLoadmoreable(true);
				}
				// Page 1 replaces the list; any later page is appended.
				if(rawJson.optInt("pageNo",1) == 1){
					replies.clear();
				}
				JSONArray replyJsonArray = rawJson.optJSONArray("results");
				replies.addAll(JsonListUtil.parseList(replyJsonArray, Reply.class));
				setReplyAdapter();
				break;
			case user_praise_click:
				cancelProgressDialog();
				// The request carries the Reply it acts on. For example, isPraise "1" with 5
				// praises becomes "0" with 4, and the opposite case adds one.
				Reply reply = (Reply)((ApiRequest)request).getData();
				if(reply != null){
					if("1".equals(reply.getIsPraise())){
						reply.setPraiseNum(reply.getPraiseNum() - 1);
						reply.setIsPraise("0");
						itemReplyAdapter.notifyDataSetChanged();
					}else{
						reply.setPraiseNum(reply.getPraiseNum() + 1);
						reply.setIsPraise("1");
						itemReplyAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case chinese_termSummary:
				break;
			case user_praise_click:
				// The dialog text follows the reply's state before the toggle: "1" means a praise
				// is being removed.
				Reply reply = (Reply)((ApiRequest)request).getData();
				if(reply != null){
					if("1".equals(reply.getIsPraise())){
						showProgressDialog("正在取消点赞");
					}else{
						showProgressDialog("正在点赞");
					}
				}
				break;
		}
	}


	/**
	 * Collapses the weak-unit group at the given position.
	 */
	public void closeList(int groupPosition){
		fm_unit_summary_list1.collapseGroup(groupPosition);
	}

	@Override
	protected void findView() {
		fm_unit_summary_rfll = (RefreshLoadmoreLayout) rootView.findViewById(R.id.fm_unit_summary_rfll);
		fm_unit_summary_tv_title1 = (TextView) rootView.findViewById(R.id.fm_unit_summary_tv_title1);
		fm_unit_summary_tv_content = (WebView) rootView.findViewById(R.id.fm_unit_summary_tv_content);
		fm_unit_summary_tv_title2 = (TextView) rootView.findViewById(R.id.fm_unit_summary_tv_title2);
		fm_unit_summary_list1 = (ExpandableListView) rootView.findViewById(R.id.fm_unit_summary_list1);
		fm_unit_summary_list2 = (CNListview) rootView.findViewById(R.id.fm_unit_summary_list2);
		// Removes the list's default expand arrow.
		fm_unit_summary_list1.setGroupIndicator(null);
	}

	@Override
	protected void setListener() {
		fm_unit_summary_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {
			@Override
			public void onRefresh(RefreshView refreshView) {
				page = 1;
				chinese_termSummary();
			}

			@Override
			public void onLoadMore(RefreshView refreshView) {
				// Requests 20 replies per page for this unit.
				page ++;
				getNetWorker().requestUserComments(page, 20, unitId);
			}
		});
		// Load-more starts off, and only a reply-list response can turn it back on.
		fm_unit_summary_rfll.setLoadmoreable(false);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_unit_final_summary_ch);
		super.onCreate(savedInstanceState);
		// The title view must already be bound when super.onCreate returns, or this call throws.
		fm_unit_summary_tv_title2.setText("孩子薄弱点");
		unitId = getArguments().getString("unitId");
	}

	/**
	 * Takes only the first non-null summary; later data comes through the refresh path.
	 */
	public void setData(MathUnitSummary mathUnitSummary){
		if(mathUnitSummary != null && this.mathUnitSummary == null){
			this.mathUnitSummary = mathUnitSummary;
			setInfo();
		}
	}
}
