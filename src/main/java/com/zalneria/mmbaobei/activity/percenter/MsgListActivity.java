/*
 * Shows a paged message list with pull-to-refresh, load-more and swipe-to-delete. The page counter
 * is shared by the refresh listeners and the failure handler. A request whose pageNo is "0"
 * replaces the list, and any other page is appended. A failed load-more moves the counter back. A
 * delete changes the list only after the server succeeds, by removing the matching item by id.
 * Tapping a row opens MsgDetailActivity with that message's id.
 */
package com.zalneria.mmbaobei.activity.percenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.MsgAdapter;
import com.zalneria.mmbaobei.model.Msg;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class MsgListActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mTitle_ivn_left;
	private TextView mTitle_tv_right;
	private TextView mTitle_text;
	private SwipeMenuListView listview;
	private MsgAdapter itemMsgAdapter;
	/**
	 * Index of the last requested page, starting at 0. Load-more raises it before the request and
	 * a failure lowers it again, so a retry asks for the same page. For example, page 2 fails,
	 * page goes back to 1, and the next load-more asks for 2 again.
	 */
	private int page = 0;
	private RefreshLoadmoreLayout rfll;

	@Override
	public void callAfterDataBack(BaseRequest request) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForGetDataFailed(int code, BaseRequest request) {
		// The base class handles the failure first, then the refresh or load-more state of the
		// layout is reset.
		super.callBackForGetDataFailed(code, request);
		// A request for page "0" came from a refresh, and any other page from load-more, whose
		// page is given back; a delete has no page. pageNo is a string parameter, so it is
		// compared with "0" as text.
		if ("0".equals(request.getParams().get("pageNo"))) {
			rfll.refreshFailed();
		} else if (request.getParams().get("pageNo") != null) {
			page--;
			rfll.loadmoreFailed();
		}
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		case third_message_list:
			// The page is read back from the request's own parameters, so each response is matched
			// to the page it asked for.
			String pageIndex = request.getParams().get("pageNo");
			try {
				if ("0".equals(pageIndex)) {
					// The list is cleared before the new rows are added, so a refresh replaces the
					// old rows instead of appending to them.
					itemMsgAdapter.messages.clear();
					rfll.refreshSuccess();
				} else {
					rfll.loadmoreSuccess();
				}

				// Rows come from the "results" array of the data object. If it is missing, the
				// exception skips addAll and notifyDataSetChanged and is only printed.
				ArrayList<Msg> messages = JsonListUtil.parseList(
						response.getData().getJSONArray("results"), Msg.class);
				itemMsgAdapter.messages.addAll(messages);
				itemMsgAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case third_message_delete:
			// The "id" parameter of the delete request names the row to drop locally.
			String deleteID = request.getParams().get("id");
			Iterator<Msg> iterator = itemMsgAdapter.messages.iterator();
			while (iterator.hasNext()) {
				// Only the first row with a matching id is removed; the break ends the loop after
				// the iterator's remove.
				if (deleteID.equals(iterator.next().getId())) {
					iterator.remove();
					itemMsgAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		case third_message_list:
			// List requests show no progress dialog.
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		mTitle_ivn_left = (ImageButton) this.findViewById(R.id.title_ivn_left);
		mTitle_tv_right = (TextView) this.findViewById(R.id.title_tv_right);
		mTitle_text = (TextView) this.findViewById(R.id.title_text);
		rfll = (RefreshLoadmoreLayout) this.findViewById(R.id.item_page_msg_rfll);
		listview = (SwipeMenuListView) this.findViewById(R.id.item_page_msg_listv);
	}

	@Override
	public void getExras() {
	}

	@Override
	public void onClick(View v) {
		if (v == mTitle_ivn_left) {
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_msg_list);
		super.onCreate(savedInstanceState);

		mTitle_text.setText("消息通知");
		itemMsgAdapter = new MsgAdapter(mContext);
		listview.setAdapter(itemMsgAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mContext, MsgDetailActivity.class);
				// The row position indexes the adapter's messages, and that message's id becomes
				// the detail screen's "msgID" extra.
				i.putExtra("msgID", itemMsgAdapter.getMsg(position).getId());
				startActivity(i);
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets one delete item, 90 dp converted to pixels, with a delete icon.
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(
						(int) ResponseValidator.dpToPx(mContext, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only menu item, the delete item added by the creator.
				switch (index) {
				case 0:
					Msg msg = itemMsgAdapter.getMsg(position);
					getNetWorker().requestDeleteMessage(msg.getId());
					break;
				}
				return false;
			}
		});
		// The first load asks for page 0 with 20 rows, so the success handler treats it as a
		// refresh.
		getNetWorker().requestMessageList(page, 20);
	}

	@Override
	public void setListener() {
		mTitle_ivn_left.setOnClickListener(this);
		rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {

			@Override
			public void onRefresh(
					RefreshView refreshView) {
				// A refresh always restarts from page 0, which also makes the success handler
				// clear the list.
				page = 0;
				getNetWorker().requestMessageList(page, 20);
			}

			@Override
			public void onLoadMore(
					RefreshView refreshView) {
				// The counter is raised before the request; callBackForGetDataFailed lowers it
				// again if the request fails.
				page ++;
				getNetWorker().requestMessageList(page, 20);
			}
		});
	}
}
