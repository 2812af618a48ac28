/*
 * Lists the English units for the logged-in user's grade in an expandable list. Each unit loads
 * its courses on first expansion, and each course row opens one of four screens chosen by its
 * course type. Units are requested through eng_unit on create and on pull-to-refresh, and an
 * english_unit response replaces the contents of list. An english_course response attaches courses
 * to the unit at clickPosition and expands it. Only one group stays expanded at a time, and with
 * no current user a login prompt is shown instead of loading.
 */
package com.zalneria.mmbaobei.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.EngUnitAdapter;
import com.zalneria.mmbaobei.model.EngClass;
import com.zalneria.mmbaobei.model.EngUnit;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.zalneria.mmbaobei.view.TitlePopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EngUnitListActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton title_ivn_left;
	private TextView title_tv_right;
	private TextView title_text;
	private RefreshLoadmoreLayout unit_list_rfll;
	private ExpandableListView unit_list_listview;
	private EngUnitAdapter unitListAdapter;
	/**
	 * Handed to the EngUnitAdapter constructor. Later updates clear and refill this same list,
	 * then call notifyDataSetChanged.
	 */
	private List<EngUnit> list = new ArrayList<EngUnit>();
	/**
	 * Group whose courses are being fetched; it stays -1 until a group click issues a course
	 * request. The english_course response uses it to index list and to expand the group.
	 */
	private int clickPosition = -1;
	/**
	 * Set by pull-to-refresh so the next unit response resets the adapter's selected group to -1,
	 * then cleared.
	 */
	private boolean isRefresh=false;
	@Override
	public void getExras()
	{
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == title_ivn_left)
		{
			finish();
		}
		else if (v == title_tv_right)
		{
			TitlePopupMenu menu = new TitlePopupMenu(mContext);
			menu.showAsDropDown(findViewById(R.id.ll_title));

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_unitlist_eng);
		super.onCreate(savedInstanceState);
		// Without a user no request is made and the grade label stays unset.
		if (BaseApplication.getInstance().getCurrentUser() == null)
		{
			LoginPromptDialog.showLoginDialog(mContext);
		}
		else
		{
			title_tv_right.setText(getApplicationContext().getCurrentUser().getGradeSimStr());
			eng_unit();
			
			// Grade values below 31 get a notice, but the unit list is still requested.
			if (BaseApplication.getInstance().getCurrentUser() != null && BaseApplication.getInstance().getCurrentUser().getGrade() < 31)
			{
				showTextDialog("目前英语点读只支持英语人教版三年级起点PEP版，请到个人中心设置年级");
			}
		}
	}
	
	private void eng_unit()
	{
		if (BaseApplication.getInstance().getCurrentUser() == null)
		{
			LoginPromptDialog.showLoginDialog(mContext);
		}
		else
		{
			// Passes the user's grade and the literal 1.
			getNetWorker().requestEnglishUnit(getApplicationContext().getCurrentUser().getGrade(),1);
		}
	}
	
	@Override
	public void findView()
	{
		title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_tv_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) findViewById(R.id.title_text);
		unit_list_rfll = (RefreshLoadmoreLayout) findViewById(R.id.unit_list_rfll);
		unit_list_listview = (ExpandableListView) findViewById(R.id.unit_list_listview);
		// Removes the default expand arrow from group rows.
		unit_list_listview.setGroupIndicator(null);
	}
	
	@Override
	public void setListener()
	{
		title_text.setText("英语");
		title_ivn_left.setOnClickListener(this);
		title_tv_right.setOnClickListener(this);
		unit_list_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener()
		{
			
			@Override
			public void onRefresh(RefreshView rv)
			{
				isRefresh=true;
				eng_unit();
			}
			
			@Override
			public void onLoadMore(RefreshView rv)
			{
				
			}
		});
		// Only pull-to-refresh is used; onLoadMore is empty.
		unit_list_rfll.setLoadmoreable(false);
		unit_list_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Records the expanded group in the adapter, collapses every other group, then
				// scrolls to this one.
				if (unitListAdapter != null)
				{
					unitListAdapter.setSelectedGroup(groupPosition);
				}
				// 收起其他分组
				int count = unit_list_listview.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++)
				{
					if (i != groupPosition)
					{
						unit_list_listview.collapseGroup(i);
					}
				}
				unit_list_listview.setSelectedGroup(groupPosition);
			}
		});
		unit_list_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView ev, View v, int groupPosition, long id)
			{
				if (unitListAdapter != null)
				{
					// A unit with zero courses shows a notice, and returning true stops the group
					// from expanding. Otherwise courses are fetched only when this group is not
					// already the expanded selection and has none loaded. Returning false lets the
					// list toggle the group as usual.
					if (unitListAdapter.getUnit(groupPosition).getCourseCount() == 0)
					{
						showTextDialog("正在赶写");
						return true;
					}
					else if ((unitListAdapter.getSelectedGroup() != groupPosition || !ev.isGroupExpanded(groupPosition)) && unitListAdapter.getUnit(groupPosition).getEngClasses() == null)
					{
						// Example: clicking group 2 with no courses loaded sets clickPosition to
						// 2. The english_course response then fills list.get(2) and expands group
						// 2, and onGroupExpand collapses the others.
						clickPosition = groupPosition;
						getNetWorker().requestEnglishCourse(unitListAdapter.getUnit(groupPosition).getId());
					}
				}
				// false,展开 true ,保持不展开状态
				return false;
			}
		});
		
		unit_list_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				// Course rows need a non-empty authorization; without one the login prompt is
				// shown and nothing opens.
				if (isNull(getNetWorker().authorization))
				{
					LoginPromptDialog.showLoginDialog(mContext);
				}else{
					// The row must resolve to a course with a course id before any screen is
					// opened.
					if (unitListAdapter != null && unitListAdapter.getEngClass(groupPosition, childPosition) != null&&!isNull(unitListAdapter.getEngClass(groupPosition, childPosition).getCourseId()))
					{
					
						// A type-4 course with hasDetail 0 only shows a toast and opens no screen.
						if(unitListAdapter.getEngClass(groupPosition, childPosition).getHasDetail() == 0 && 4==unitListAdapter.getEngClass(groupPosition, childPosition).getCourseType()){
							ToastUtil.show(mContext,"敬请期待");
						}else{
							// 这里应该是拿类型
							int type = unitListAdapter.getEngClass(groupPosition, childPosition).getCourseType();
							// English:课程类型，1：新授单词
							// 2：情景对话
							// 3：跟读练习（听音跟唱）
							// 4:选课选元
							if (type == 1)
							{
								// Type 1 passes unitId, while types 2 to 4 pass courseId. Types
								// outside 1 to 4 open nothing.
								Intent it = new Intent(mContext, EngWordListActivity.class);
								it.putExtra("unitId", unitListAdapter.getEngClass(groupPosition, childPosition).getUnitId());
								startActivity(it);
							}
							else if (type == 2)
							{
								Intent it = new Intent(mContext, EngMainSenceActivity.class);
								it.putExtra("courseId", unitListAdapter.getEngClass(groupPosition, childPosition).getCourseId());
								startActivity(it);
							}
							else if (type == 3)
							{
								Intent it = new Intent(mContext, EngSectionInforActivity.class);
								it.putExtra("courseId", unitListAdapter.getEngClass(groupPosition, childPosition).getCourseId());
								startActivity(it);
							}
							else if (type == 4)
							{
								Intent it = new Intent(mContext, EngUnitInforActivity.class);
								it.putExtra("courseId", unitListAdapter.getEngClass(groupPosition, childPosition).getCourseId());
								startActivity(it);
							}
		
						}
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void callAfterDataBack(BaseRequest request)
	{
		// Runs after every response, so the dialog opened for english_unit is always closed.
		cancelProgressDialog();
	}
	
	@Override
	public void callBeforeDataBack(BaseRequest request)
	{
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source)
		{
			case english_unit: 
				showProgressDialog("加载中");
				break;
			default:
				break;
		}
	}
	
	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response)
	{
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source)
		{
			case english_unit:
				// Ends the pull-to-refresh animation for both response types.
				unit_list_rfll.refreshSuccess();
				if (isRefresh)
				{
					if (unitListAdapter != null)
					{
						unitListAdapter.setSelectedGroup(-1);
					}
					isRefresh=false;
					
				}
				// The parsed units replace the whole list, so any courses loaded into earlier unit
				// objects are dropped.
				JSONArray unitArray = response.getRawJson().optJSONArray("data");
				list.clear();
				list.addAll(JsonListUtil.parseList(unitArray, EngUnit.class));
				setAdapter();
				break;
			case english_course:
				unit_list_rfll.refreshSuccess();
				JSONArray courseArray = response.getRawJson().optJSONArray("data");
				list.get(clickPosition).setEngClasses(JsonListUtil.parseList(courseArray, EngClass.class));
				setAdapter();
				unit_list_listview.expandGroup(clickPosition);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void callBackForGetDataFailed(int errorCode, BaseRequest request)
	{
		// Stops the refresh animation, then leaves the rest of the failure to the base class.
		unit_list_rfll.refreshFailed();
		super.callBackForGetDataFailed(errorCode, request);
	}
	
	@Override
	protected void callBackForGetDataFailed(int errorCode, BaseRequest request, ApiResponse response)
	{
		unit_list_rfll.refreshFailed();
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source)
		{
			case english_course:
				// For course requests, -3 shows a toast. For 1001 and 1002, the server message
				// "暂无数据" shows the same notice as an empty unit, and any other message is toasted.
				// Other codes show nothing.
				switch (errorCode)
				{
					case -3:
						ToastUtil.show(mContext, "服务器错误");
						break;
					case 1001:
					case 1002:
						if ("暂无数据".equals(response.getMessage()))
							showTextDialog("正在赶写");
						else
							ToastUtil.show(mContext, response.getMessage());
						break;
				}
				break;
			default:
				// Failures from other requests keep the base class handling.
				super.callBackForGetDataFailed(errorCode, request, response);
				break;
		}
		
	}
	
	/**
	 * 收起列表
	 * 
	 * @param groupPosition
	 */
	public void closeList(int groupPosition)
	{
		unit_list_listview.collapseGroup(groupPosition);
	}
	
	private void setAdapter()
	{
		// The adapter is created once over list; later calls only refresh it.
		if (unitListAdapter == null)
		{
			unitListAdapter = new EngUnitAdapter(this, list);
			unit_list_listview.setAdapter(unitListAdapter);
		}
		else
		{
			unitListAdapter.notifyDataSetChanged();
		}
	}
	
}
