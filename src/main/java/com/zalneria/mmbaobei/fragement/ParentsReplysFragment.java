/*
 * Shows a paged list of replies for the course named by the courseId argument, and lets the user
 * toggle praise on a reply. onCreate, every pull-to-refresh and every load-more go through
 * user_comment_list, which asks for page `page` at 20 per page. The success handler then clears or
 * appends to the shared replies list and refreshes the adapter. The page counter is moved by the
 * listeners, rolled back on a failed load and reset by event type 6. Praise requests carry their
 * Reply as request data, and the handlers read its isPraise flag to pick the dialog text and to
 * flip the flag and count.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.frame.view.RefreshView.RefreshLoadmoreListener;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.ReplyPraiseListAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.EngSection;
import com.zalneria.mmbaobei.model.Reply;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.ApiRequest;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentsReplysFragment extends BaseFragment implements View.OnClickListener{
	private ListView fm_parents_listview;
	private RefreshLoadmoreLayout fm_parents_rfll;
	private String courseId;
	private ReplyPraiseListAdapter itemReplyAdapter;
	private EngSection engSection;
	private ArrayList<Reply> replies=new ArrayList<Reply>();
	/**
	 * Page number for the next list request; it starts at 1.
	 */
	private int page=1;

	@Override
	protected void findView() {
		fm_parents_rfll=(RefreshLoadmoreLayout)rootView.findViewById(R.id.fm_parents_rfll);
		fm_parents_listview=(ListView)rootView.findViewById(R.id.fm_parents_listview);
	}


	@Override
	protected void setListener() {
		fm_parents_rfll.setOnStartListener(new RefreshLoadmoreListener() {

			@Override
			public void onRefresh(RefreshView refreshView) {
				page=1;
				user_comment_list();
			}

			@Override
			public void onLoadMore(RefreshView refreshView) {
				page++;
				user_comment_list();
			}
		});
		// Load-more stays off until a list response reports a pageNo below totalPage.
		fm_parents_rfll.setLoadmoreable(false);
	}


	@Override
	public void onClick(View v) {
	

	}

	@Override
	public void callAfterDataBack(BaseRequest request) {
		
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		case user_praise_click:
			Reply reply=(Reply)((ApiRequest) request).getData();
			if(reply!=null){
				// The text is picked from the reply's state before the toggle: "1" means it is
				// praised now, so the request cancels the praise.
				if ("1".equals(reply.getIsPraise())){
					showProgressDialog("正在取消点赞");
				}else{
					showProgressDialog("正在点赞");
				}
			}
			break;
		}
		
	}

	@Override
	public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
		fm_parents_rfll.refreshFailed();
		// The failed page is asked for again by the next load-more.
		if (request.getSource() == ApiEndpoint.user_comment_list && page > 1) {
			// For example, a failed load of page 3 sets page back to 2, so the next load-more's
			// page++ asks for 3 again.
			page--;
		}
		super.callBackForGetDataFailed(errorCode, request);
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, BaseRequest request,ApiResponse response) {
		// Failures that carry a server response end the refresh indicator before the base handling
		// runs.
		fm_parents_rfll.refreshFailed();
		super.callBackForGetDataFailed(errorCode, request,response);
	}



	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		case user_comment_list:
			cancelProgressDialog();
			fm_parents_rfll.refreshSuccess();
			// The response is expected to hold a data object.
			JSONObject data=response.getRawJson().optJSONObject("data");
			// Both fields default to 1, so a response without them turns load-more off. For
			// example, totalPage 3 with pageNo 2 keeps load-more on, and pageNo 3 turns it off.
			if (data.optInt("totalPage", 1)==data.optInt("pageNo", 1)){
				fm_parents_rfll.setLoadmoreable(false);
			}else{
				fm_parents_rfll.setLoadmoreable(true);
			}
			// The server's pageNo, not the local counter, decides whether the list is replaced.
			// Page 1 clears it, so a refresh does not append duplicates; later pages append.
			if (data.optInt("pageNo", 1)==1){
				replies.clear();
			}
			JSONArray results=data.optJSONArray("results");
			replies.addAll(JsonListUtil.parseList(results, Reply.class));
			setReplyAdapter();
			break;
		case user_praise_click:
			cancelProgressDialog();
			Reply reply=(Reply)((ApiRequest) request).getData();
			if(reply!=null){
				// Flips the local state to match the request that just succeeded: a praised reply
				// ("1") loses one from its count and becomes "0"; otherwise it gains one and
				// becomes "1".
				if ("1".equals(reply.getIsPraise())){
					reply.setPraiseNum(reply.getPraiseNum()-1);
					reply.setIsPraise("0");
					itemReplyAdapter.notifyDataSetChanged();
				}else{
					reply.setPraiseNum(reply.getPraiseNum()+1);
					reply.setIsPraise("1");
					itemReplyAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	public void setData(EngSection engSection){
		this.engSection=engSection;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, and courseId must be read from the
		// arguments before the first request is sent.
		setContentView(R.layout.fm_parents_replys);
		super.onCreate(savedInstanceState);
		courseId=getArguments().getString("courseId");
		showProgressDialog("加载中");
		user_comment_list();
	}
	private void setReplyAdapter(){
		// The adapter is built once over replies; later calls only tell it that replies changed.
		if (itemReplyAdapter==null){
			itemReplyAdapter=new ReplyPraiseListAdapter(this, replies);
			fm_parents_listview.setAdapter(itemReplyAdapter);
		}else{
			itemReplyAdapter.notifyDataSetChanged();
		}
	}
	private void user_comment_list(){
		// Sends the current page with a page size of 20; the results are handled in
		// callBackForGetDataSuccess.
		getNetWorker().requestUserComments(page,20,courseId);
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		super.onEventMainThread(event);
		switch(event.getType()){
		// Event type 6 (a comment added) reloads the list from the first page.
		case 6:
			page=1;
			user_comment_list();
			break;
		}
	}

}
