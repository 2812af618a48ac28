/*
 * Shows one English course's unit summary on three swipeable pages (summary, a web-view page,
 * parent replies), with radio buttons kept in step with the pager and a comment box that posts to
 * the course. onCreate asks the network for the unit summary and builds the three page fragments,
 * each given the courseId from the intent. When the summary response arrives,
 * callBackForGetDataSuccess parses it into engUnitSummary, fills the title and comment count, and
 * pushes the data into the summary and paper pages. A successful comment posts a BaseEvent with
 * code 6 on EventBus.
 */
package com.zalneria.mmbaobei.activity.english;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseFragmentActivity;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.fragement.EngWebviewFragment;
import com.zalneria.mmbaobei.fragement.ParentsReplysFragment;
import com.zalneria.mmbaobei.fragement.UnitSummaryEngFragment;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.EngUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

public class EngUnitInforActivity extends BaseFragmentActivity implements View.OnClickListener
{
	
	private ImageButton title_ivn_left;
	private TextView title_tv_right;
	private TextView title_text;
	private RadioGroup type;
	private RadioButton rbt0;
	private RadioButton rbt2;
	private RadioButton rbt3;
	
	private ViewPager class_infor_viewpager;
	
	private EditText class_infor_reply_et;
	private TextView class_infor_tv_reply_num;
	private TextView class_infor_reply_tv_send;
	/**
	 * Read from the "courseId" intent extra in getExras; the summary request, every page's
	 * arguments and the comment request all use it.
	 */
	private String courseId;
	/**
	 * English:选课选元
	 * 
	 */
	private EngUnitSummary engUnitSummary;
	
	@Override
	public void getExras()
	{
		courseId=mIntent.getStringExtra("courseId");
	}
	
	@Override
	public void onClick(View v)
	{
		// Buttons map to pages in order: rbt0 to 0, rbt2 to 1, rbt3 to 2. TabPageChangeListener
		// applies the same mapping in reverse when the user swipes.
		if (v==title_ivn_left)
		{
			finish();
		}else if(v==rbt0){
			class_infor_viewpager.setCurrentItem(0);
		}else if(v==rbt2){
			class_infor_viewpager.setCurrentItem(1);
		}else if(v==rbt3){
			class_infor_viewpager.setCurrentItem(2);
		}else if(v==class_infor_reply_tv_send){
			// The course id is checked before the text, and each failed check returns after its
			// dialog, so no request is sent.
			if (isNull(courseId))
			{
				showTextDialog("课程信息错误");
				return;
			}
			if (isNull(getEditContent(class_infor_reply_et)))
			{
				showTextDialog("评论内容不能为空");
				return;
			}
			// The progress dialog for this request is opened in callBeforeDataBack and closed in
			// the user_comment_add branch of callBackForGetDataSuccess.
			getNetWorker().requestAddComment("5", courseId, getEditContent(class_infor_reply_et));
			
		}
	}
	
	@Override
	public void findView()
	{
		title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_tv_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) findViewById(R.id.title_text);
		type=(RadioGroup) findViewById(R.id.type);
		rbt0=(RadioButton) findViewById(R.id.rbt0);
		rbt2=(RadioButton) findViewById(R.id.rbt2);
		rbt3=(RadioButton) findViewById(R.id.rbt3);
		class_infor_viewpager=(ViewPager) findViewById(R.id.class_infor_viewpager);
		class_infor_reply_et=(EditText) findViewById(R.id.class_infor_reply_et);
		class_infor_tv_reply_num=(TextView) findViewById(R.id.class_infor_tv_reply_num);
		class_infor_reply_tv_send=(TextView) findViewById(R.id.class_infor_reply_tv_send);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_unit_infor_eng);
		// Page fragments saved before a recreate are not restored: the pages are built anew below
		// and the reloaded data goes to them.
		super.onCreate(null);
		// Created before the request is issued, so callBackForGetDataSuccess always has an object
		// to fill.
		engUnitSummary=new EngUnitSummary();
		english_unitSummary();
		// Each page gets the same courseId in its arguments; the paper page also gets type 1.
		unitSummaryFragment=new UnitSummaryEngFragment();
		Bundle summaryArgs=new Bundle();
		summaryArgs.putString("courseId", courseId);
		unitSummaryFragment.setArguments(summaryArgs);
		paperFragment=new EngWebviewFragment();
		Bundle paperArgs=new Bundle();
		paperArgs.putString("courseId", courseId);
		paperArgs.putInt("type", 1);
		paperFragment.setArguments(paperArgs);
		parentsFragment=new ParentsReplysFragment();
		Bundle repliesArgs=new Bundle();
		repliesArgs.putString("courseId", courseId);
		parentsFragment.setArguments(repliesArgs);
		
		// Must run after the three fragments exist, because the adapter's getItem hands back these
		// fields directly.
		initData();
	}
	
	/**
	 * English:选课选元 
	 * 
	 */
	private void english_unitSummary()
	{
		getNetWorker().requestEnglishUnitSummary(courseId);
	}
	
	private void initData()
	{
		class_infor_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			
			@Override
			public int getCount()
			{
				// Fixed at three pages, one per radio button.
				return 3;
			}
			
			@Override
			public Fragment getItem(int position)
			{
				if (position == 0)
				{
					return unitSummaryFragment;
				}
				else if (position == 1)
				{
					return paperFragment;
				}
				else if (position == 2)
				{
					return parentsFragment;
				}else{
					return parentsFragment;
				}
			}
		});
		class_infor_viewpager.setCurrentItem(0);
		// With three pages and a limit of 3, pages are not destroyed when the user swipes away, so
		// each keeps the data pushed into it.
		class_infor_viewpager.setOffscreenPageLimit(3);
		
	}
	
	@Override
	public void callAfterDataBack(BaseRequest request)
	{
		
	}
	
	@Override
	public void callBeforeDataBack(BaseRequest request){
		// Only the comment request shows a progress dialog here; the summary load opens none,
		// though its success branch still calls cancelProgressDialog.
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source)
		{
			case user_comment_add://课程评论
				showProgressDialog("正在评论");
				break;
			default:
				break;
		}
	}
	
	@Override
	public void setListener()
	{
		title_ivn_left.setOnClickListener(this);
		title_tv_right.setOnClickListener(this);
		class_infor_reply_tv_send.setOnClickListener(this);
		class_infor_tv_reply_num.setOnClickListener(this);
		rbt0.setOnClickListener(this);
		rbt2.setOnClickListener(this);
		rbt3.setOnClickListener(this);
		// A swipe reaches onPageSelected, which checks the matching radio button, while a button
		// click moves the pager, so the two controls stay in step.
		class_infor_viewpager.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageSelected(int position)
		{
			if (position == 0)
			{
				rbt0.setChecked(true);
			}
			else if (position == 1)
			{
				rbt2.setChecked(true);
			}
			else if (position == 2)
			{
				rbt3.setChecked(true);
			}
		}
	}
	
	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response)
	{
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source)
		{
			case english_unitSummary: // 英语单元概要
				cancelProgressDialog();
				// optJSONObject returns null when "data" is missing or not an object.
				engUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
				setInfo();
				// setInfo runs first, then the same summary object goes to the summary page and
				// its famous-paper part to the web-view page.
				unitSummaryFragment.setData(engUnitSummary);
				paperFragment.setData(engUnitSummary.getFamousPaper());
				break;
			case user_comment_add:
				cancelProgressDialog();
				showTextDialog("评论成功");

				EventBus.getDefault().post(new BaseEvent(6));
			default:
				break;
		}
	}
	
	private void setInfo()
	{
		if (engUnitSummary != null)
		{
			title_text.setText(engUnitSummary.getCourseTitle());
			// Concatenating with "" turns the count into text. If the count is an int,
			// setText(int) would otherwise treat it as a string resource id.
			class_infor_tv_reply_num.setText("" + engUnitSummary.getCommentNum());
		}
	}
	
	
	/**
	 * Built in onCreate, served by the pager adapter, and given data in callBackForGetDataSuccess.
	 */
	private UnitSummaryEngFragment unitSummaryFragment;
	private EngWebviewFragment paperFragment;
	private ParentsReplysFragment parentsFragment;
	@Override
	public void onEventMainThread(BaseEvent event)
	{
		super.onEventMainThread(event);
	}

}
