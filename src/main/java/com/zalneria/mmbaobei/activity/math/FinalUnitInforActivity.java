/*
 * Shows one unit's final summary in four swipeable pages and lets the user comment on the unit.
 * onCreate sets the layout, requests the term summary for the unit id taken from the intent, and
 * builds four fragments: a summary page, two web pages told apart by an int "type" of 1 and 2, and
 * a parents page. The tab buttons and the pager stay in step in both directions, through onClick
 * and the page listener. When the summary reply arrives, the shared model fills the title, the
 * comment count and the first tab's label and is passed to the first three pages; a successful
 * comment posts an event on the default EventBus.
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
import com.zalneria.mmbaobei.fragement.ParentsFinalFragment;
import com.zalneria.mmbaobei.fragement.UnitFinaSummaryFragment;
import com.zalneria.mmbaobei.fragement.WebViewFragemnt;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

public class FinalUnitInforActivity extends BaseFragmentActivity implements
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
	private RadioButton rbt3;
	// 页面viewpager
	private ViewPager class_infor_viewpager;
	// 底部评论栏
	private EditText class_infor_reply_et;
	private TextView class_infor_tv_reply_num;
	private TextView class_infor_reply_tv_send;

	// pageradapter 填充
	private UnitFinaSummaryFragment unitFinaSummaryFragment;
	private WebViewFragemnt webViewFragemnt1;
	private WebViewFragemnt webViewFragemnt2;
	private ParentsFinalFragment parentsFinalFragment;
	// 对象model
	private MathUnitSummary mathUnitSummary;
	// 跳转传递单元编号
	private String unitId;

	@Override
	public void findView() {
		// Each cast assumes the layout's view with that id is of the stated type; a mismatch
		// throws ClassCastException.
		title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_tv_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) findViewById(R.id.title_text);

		type = (RadioGroup) findViewById(R.id.type);
		rbt0 = (RadioButton) findViewById(R.id.rbt0);
		rbt1 = (RadioButton) findViewById(R.id.rbt1);
		rbt3 = (RadioButton) findViewById(R.id.rbt3);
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
		} else if (v == rbt3) {
			// rbt3 is tested before rbt2, but each button still moves the pager to the page with
			// its own number.
			class_infor_viewpager.setCurrentItem(3);
		} else if (v == rbt2) {
			class_infor_viewpager.setCurrentItem(2);
		} else if (v == class_infor_reply_tv_send) {
			// Either failed check shows a dialog and returns before anything is sent; the text box
			// is read again when the request is built.
			if (isNull(unitId)) {
				showTextDialog("课程信息错误");
				return;
			}
			if (isNull(getEditContent(class_infor_reply_et))) {
				showTextDialog("评论内容不能为空");
				return;
			}
			getNetWorker().requestAddComment("4", unitId,
					getEditContent(class_infor_reply_et));
		}
	}

	@Override
	public void getExras() {
		// The unit id read here is both the key of the term summary request and the id a comment
		// is posted against.
		unitId = mIntent.getStringExtra("unitId");
	}

	// 数据
	private void initData() {
		class_infor_viewpager
				.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
					@Override
					public int getCount() {
						return 4;
					}

					@Override
					public Fragment getItem(int position) {
						if (position == 0) {
							return unitFinaSummaryFragment;
						} else if (position == 1) {
							return webViewFragemnt1;
						} else if (position == 2) {
							return webViewFragemnt2;
						} else if (position == 3) {
							return parentsFinalFragment;
						} else {
							return parentsFinalFragment;
						}
					}
				});
		class_infor_viewpager.setCurrentItem(0);
		// A limit of 4 covers every other page of the four, so none is destroyed as the user moves
		// between them.
		class_infor_viewpager.setOffscreenPageLimit(4);
	}

	@Override
	public void setListener() {
		title_ivn_left.setOnClickListener(this);
		title_tv_right.setOnClickListener(this);
		class_infor_tv_reply_num.setOnClickListener(this);
		class_infor_reply_tv_send.setOnClickListener(this);
		rbt0.setOnClickListener(this);
		rbt1.setOnClickListener(this);
		rbt3.setOnClickListener(this);
		rbt2.setOnClickListener(this);
		// The listener checks the tab for the page a swipe lands on; tab clicks move the pager
		// through onClick.
		class_infor_viewpager
				.setOnPageChangeListener(new FinalUnitInforPageListener());
	}

	private class FinalUnitInforPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each page index checks the tab of the same number; any other position changes
			// nothing.
			if (position == 0) {
				rbt0.setChecked(true);
			} else if (position == 1) {
				rbt1.setChecked(true);
			} else if (position == 2) {
				rbt2.setChecked(true);
			} else if (position == 3) {
				rbt3.setChecked(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout becomes the content view before super.onCreate and before any view field is
		// used.
		setContentView(R.layout.activity_unit_infor);
		// Page fragments saved before a recreate are not restored: the pages are built anew below
		// and the reloaded data goes to them.
		super.onCreate(null);
		// One model object lives for the whole activity; each term summary reply refills it in
		// place and the same instance goes to the pages.
		mathUnitSummary = new MathUnitSummary();

		// The request is sent before the fragments it feeds are created; its success handler calls
		// setData on them, so it relies on the reply arriving after onCreate returns.
		math_termSummary();
		unitFinaSummaryFragment = new UnitFinaSummaryFragment();
		Bundle bundle0 = new Bundle();
		// The summary and parents pages receive the id under "unitId", while the two web pages
		// receive the same value under "courseId".
		bundle0.putString("unitId", unitId);
		unitFinaSummaryFragment.setArguments(bundle0);

		webViewFragemnt1 = new WebViewFragemnt();
		Bundle bundle1 = new Bundle();
		bundle1.putString("courseId", unitId);
		// The two web pages share one class and are told apart only by this "type" value, 1 here
		// and 2 for the next.
		bundle1.putInt("type", 1);
		webViewFragemnt1.setArguments(bundle1);

		webViewFragemnt2 = new WebViewFragemnt();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("type", 2);
		bundle2.putString("courseId", unitId);
		webViewFragemnt2.setArguments(bundle2);

		parentsFinalFragment = new ParentsFinalFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("unitId", unitId);
		parentsFinalFragment.setArguments(bundle3);

		initData();
	}

	// 接口调用
	private void math_termSummary() {
		getNetWorker().requestMathTermSummary(unitId);
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		// The cast means any request reported here must have an ApiEndpoint as its source, or a
		// ClassCastException is thrown.
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		// Only posting a comment shows a progress dialog; the summary load shows none.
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
		case math_termSummary:
			cancelProgressDialog();
			// optJSONObject gives null instead of throwing when "data" is absent or is not a JSON
			// object.
			mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject(
					"data"));
			setInfo();
			// The parents page is not handed the model here; only the first three pages are.
			unitFinaSummaryFragment.setData(mathUnitSummary);
			webViewFragemnt1.setData(mathUnitSummary);
			webViewFragemnt2.setData(mathUnitSummary);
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
			title_text.setText(mathUnitSummary.getUnitTitle());
			class_infor_tv_reply_num.setText("" + mathUnitSummary.getCommentNum());
			// The first tab is relabelled with the unit title, so its text changes once the reply
			// arrives.
			rbt0.setText("" + mathUnitSummary.getUnitTitle());
		}
	}
}
