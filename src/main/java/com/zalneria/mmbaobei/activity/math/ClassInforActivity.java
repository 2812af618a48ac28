/*
 * Shows one course in three swipeable pages and lets the user post a comment on it. onCreate sets
 * the layout, requests the course detail from the server and builds the three page fragments, each
 * given the course id; initData then puts them in the pager. The tab buttons and the pager drive
 * each other: a tab click moves the pager in onClick, and a swipe checks the matching tab in the
 * page listener. When the detail reply arrives, the shared summary model is filled, the title and
 * comment count are shown and two pages receive the model; a successful comment posts an event on
 * the default EventBus.
 */
package com.zalneria.mmbaobei.activity.math;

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
import com.zalneria.mmbaobei.fragement.MotherWebViewFragemnt;
import com.zalneria.mmbaobei.fragement.ParentsReplysFragment;
import com.zalneria.mmbaobei.fragement.ProblemFragment;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

public class ClassInforActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	// title
	private ImageButton title_ivn_left;
	private TextView title_tv_right;
	private TextView title_text;
	// 导航
	private RadioGroup type;
	private RadioButton rbt0;
	private RadioButton rbt1;
	private RadioButton rbt2;
	// 页面viewpager
	private ViewPager class_infor_viewpager;
	// 底部评论栏
	private EditText class_infor_reply_et;
	private TextView class_infor_tv_reply_num;
	private TextView class_infor_reply_tv_send;

	// pageradapter 填充
	private MotherWebViewFragemnt motherFirstFragment;
	private ProblemFragment problemFragment;
	private ParentsReplysFragment parentsFragment;
	// 跳转传递课程编号
	private String courseId;

	@Override
	public void findView() {
		// Each cast assumes the layout's view with that id is of the stated type; a view of
		// another type would throw ClassCastException here.
		title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_tv_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) findViewById(R.id.title_text);

		type = (RadioGroup) findViewById(R.id.type);
		rbt0 = (RadioButton) findViewById(R.id.rbt0);
		rbt1 = (RadioButton) findViewById(R.id.rbt1);
		rbt2 = (RadioButton) findViewById(R.id.rbt2);
		class_infor_viewpager = (ViewPager) findViewById(R.id.class_infor_viewpager);
		class_infor_reply_et = (EditText) findViewById(R.id.class_infor_reply_et);
		class_infor_tv_reply_num = (TextView) findViewById(R.id.class_infor_tv_reply_num);
		class_infor_reply_tv_send = (TextView) findViewById(R.id.class_infor_reply_tv_send);

	}

	@Override
	public void onClick(View v) {
		if (v == title_ivn_left) {
			finish();
		} else if (v == rbt0) {
			class_infor_viewpager.setCurrentItem(0);
		} else if (v == rbt1) {
			class_infor_viewpager.setCurrentItem(1);
		} else if (v == rbt2) {
			class_infor_viewpager.setCurrentItem(2);
		} else if (v == class_infor_reply_tv_send) {
			// When either check fails, a dialog is shown and the method returns before any request
			// is sent; the edit text is read a second time for the request itself.
			if (isNull(courseId)) {
				showTextDialog("课程信息错误");
				return;
			}
			if (isNull(getEditContent(class_infor_reply_et))) {
				showTextDialog("评论内容不能为空");
				return;
			}
			getNetWorker().requestAddComment("4", courseId,
					getEditContent(class_infor_reply_et));
		}
	}

	@Override
	public void getExras() {
		// The course id stored here keys the detail request, every page's arguments and posted
		// comments, and a missing value stops only commenting.
		courseId = mIntent.getStringExtra("courseId");
	}

	// 数据
	private void initData() {
		// The adapter returns the fragments built in onCreate rather than creating new ones, so
		// onCreate must assign all three before this runs; any position outside 0 to 2 falls back
		// to the replies page.
		class_infor_viewpager
				.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
					@Override
					public int getCount() {
						return 3;
					}

					@Override
					public Fragment getItem(int position) {
						if (position == 0) {
							return motherFirstFragment;
						} else if (position == 1) {
							return problemFragment;
						} else if (position == 2) {
							return parentsFragment;
						} else {
							return parentsFragment;
						}
					}
				});
		class_infor_viewpager.setCurrentItem(0);
		// With three pages no page is more than two positions from the current one, so a limit of
		// 3 keeps every page alive as the user moves between tabs.
		class_infor_viewpager.setOffscreenPageLimit(3);
	}

	@Override
	public void setListener() {
		title_ivn_left.setOnClickListener(this);
		title_tv_right.setOnClickListener(this);
		class_infor_reply_tv_send.setOnClickListener(this);
		class_infor_tv_reply_num.setOnClickListener(this);
		rbt0.setOnClickListener(this);
		rbt1.setOnClickListener(this);
		rbt2.setOnClickListener(this);

		// The listener keeps the tab row in step with swipes; the other direction, tab to page,
		// goes through onClick.
		class_infor_viewpager
				.setOnPageChangeListener(new ClassInforPageListener());
	}

	private class ClassInforPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each page index checks the tab with the same number; other positions leave the tabs
			// unchanged.
			if (position == 0) {
				rbt0.setChecked(true);
			} else if (position == 1) {
				rbt1.setChecked(true);
			} else if (position == 2) {
				rbt2.setChecked(true);
			}
		}
	}

	// 对象model
	private MathUnitSummary mathUnitSummary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout becomes the content view before super.onCreate and before any view field is
		// used.
		setContentView(R.layout.activity_class_infor);
		// Page fragments saved before a recreate are not restored: the pages are built anew below
		// and the reloaded data goes to them.
		super.onCreate(null);
		// One summary object lives for the whole activity; each detail reply refills it and the
		// same instance is passed to the pages.
		mathUnitSummary = new MathUnitSummary();

		// The request goes out before the page fragments exist; its success handler calls setData
		// on them, so it relies on the reply arriving after onCreate returns.
		math_courseDetail();

		motherFirstFragment = new MotherWebViewFragemnt();
		Bundle bundle0 = new Bundle();
		bundle0.putString("courseId", courseId);
		motherFirstFragment.setArguments(bundle0);

		problemFragment = new ProblemFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("courseId", courseId);
		problemFragment.setArguments(bundle1);

		parentsFragment = new ParentsReplysFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("courseId", courseId);
		parentsFragment.setArguments(bundle2);

		initData();
	}

	// 接口调用
	private void math_courseDetail() {
		getNetWorker().requestMathCourseDetail(courseId);
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		// The cast means every request reported here must carry an ApiEndpoint as its source, or a
		// ClassCastException is thrown.
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		// Only posting a comment shows a progress dialog; the detail load runs without one.
		case user_comment_add:
			showProgressDialog("正在评论");
			break;

		default:
			break;
		}
	}

	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		case math_courseDetail:
			cancelProgressDialog();
			// optJSONObject gives null instead of throwing when "data" is missing or is not a JSON
			// object.
			mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject(
					"data"));
			setInfo();
			// Only the web page and the problem page receive the model; the replies page is not
			// given it here.
			motherFirstFragment.setData(mathUnitSummary);
			problemFragment.setData(mathUnitSummary);
			break;
		case user_comment_add:
			cancelProgressDialog();
			showTextDialog("评论成功");
			// 通知更新
			EventBus.getDefault().post(new BaseEvent(6));
			break;
		default:
			break;
		}

	}

	private void setInfo() {
		if (mathUnitSummary != null) {
			title_text.setText(mathUnitSummary.getCourseTitle());
			// Concatenation turns the count into text, so a count of 12 is shown as "12".
			class_infor_tv_reply_num.setText("" + mathUnitSummary.getCommentNum());
		}
	}
}
