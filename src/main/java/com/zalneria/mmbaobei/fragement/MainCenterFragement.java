/*
 * Personal-center screen that requests the user's profile and coaching rank when it is created, on
 * pull-to-refresh, and on events 1, 2 and 4. The profile response becomes a User stored on
 * BaseApplication, and setUserInfo then reads that user back to fill in the nickname, grade and
 * avatar. The rank response fills in the ranking and coaching-days labels. Row taps check the
 * login token and show a login prompt when it is empty. The grade picker returns its choice
 * through onActivityResult with request code 1, and event 3 resets the labels to their defaults.
 */
package com.zalneria.mmbaobei.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.net.NoHttpWorker;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.AboutUSActivity;
import com.zalneria.mmbaobei.activity.percenter.AdviceActivity;
import com.zalneria.mmbaobei.activity.percenter.GradeSetActivity;
import com.zalneria.mmbaobei.activity.percenter.MsgListActivity;
import com.zalneria.mmbaobei.activity.percenter.MyInforActivity;
import com.zalneria.mmbaobei.activity.percenter.TextActivity;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.ParentNumber;
import com.zalneria.mmbaobei.model.User;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCenterFragement extends BaseFragment implements OnClickListener {
	private LinearLayout fm_main_center_ln_infor;// 个人信息
	private ImageView fm_main_center_img;// 个人头像
	private TextView fm_main_center_tv_nicknime;// 昵称
	private TextView fm_main_center_tv_raking;// 排名
	private TextView fm_main_center_tv_num;// 天数

	private LinearLayout fm_main_center_ln_grade;// 授课年级
	private TextView fm_main_center_tv_grade;// 授课年级

	private LinearLayout fm_main_center_ln_msg;// 消息列表
	private LinearLayout fm_main_center_ln_advice;// 意见反馈
	private LinearLayout fm_main_center_ln_about;// 关于我们

	private RefreshLoadmoreLayout center_rfll;

	private String strType = "";
	/**
	 * Grade code sent to GradeSetActivity, taken from the loaded user's grade or from the picker
	 * result.
	 */
	private int type;

	@Override
	public void callAfterDataBack(BaseRequest baseRequest) {
	}

	@Override
	public void callBackForGetDataFailed(int backNum, BaseRequest baseRequest) {
		// Without a response body, this stops the refresh, closes the dialog and asks for login on
		// status 401, and it does not call the base handler.
		center_rfll.refreshFailed();
		cancelProgressDialog();
		switch (backNum) {
		case 401:
			LoginPromptDialog.showLoginDialog(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int backNum,
			BaseRequest baseRequest, ApiResponse response) {
		center_rfll.refreshFailed();
		super.callBackForGetDataFailed(backNum, baseRequest, response);
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest baseRequest,
			ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint) baseRequest.getSource();
		switch (endpoint) {
		case user_info:
			cancelProgressDialog();
			center_rfll.refreshSuccess();
			// A missing "data" value gives an empty string, which throws a JSONException that is
			// caught and printed, leaving the stored user and the views unchanged.
			String userInfo = response.getRawJson().optString("data", "");
			User user = null;
			try {
				user = new User();
				user.setJsonObject(new JSONObject(userInfo));
				// The user is stored before setUserInfo runs, because setUserInfo reads the user
				// from BaseApplication instead of from this local variable.
				BaseApplication.getInstance().setUser(user);
				setUserInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case user_coach_top:
			cancelProgressDialog();
			center_rfll.refreshSuccess();
			JSONArray array = response.getRawJson().optJSONArray("data");
			ArrayList<ParentNumber> parentNumbers = JsonListUtil.parseList(
					array, ParentNumber.class);
			// The last entry of the list is shown, so three entries give index 2, with text such
			// as "<typeStr>    第5名" and "累计辅导30天".
			if (parentNumbers.size() > 0) {
				ParentNumber parentNumber = parentNumbers.get(parentNumbers
						.size() - 1);
				if (parentNumber != null) {
					fm_main_center_tv_raking.setText(parentNumber.getTypeStr()
							+ "    第" + parentNumber.getRanking() + "名");
					fm_main_center_tv_num.setText("累计辅导"
							+ parentNumber.getOnlineDays() + "天");

				}
			}

			break;
		case mixture_aboutus:// 关于我们
			cancelProgressDialog();
			// The about-us text is passed to TextActivity together with a fixed title.
			String strContent = response.getRawJson().optString("data", "");
			Intent intent = new Intent(getActivity(), TextActivity.class);
			intent.putExtra("name", "关于我们");
			intent.putExtra("strContent", strContent);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest baseRequest) {
		ApiEndpoint endpoint = (ApiEndpoint) baseRequest.getSource();
		switch (endpoint) {
		case user_info:
			break;
		case user_coach_top:

			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		center_rfll = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.center_rfll);
		fm_main_center_ln_infor = (LinearLayout) rootView
				.findViewById(R.id.fm_main_center_ln_infor);
		fm_main_center_img = (ImageView) rootView
				.findViewById(R.id.fm_main_center_img);
		fm_main_center_tv_nicknime = (TextView) rootView
				.findViewById(R.id.fm_main_center_tv_nicknime);
		fm_main_center_tv_raking = (TextView) rootView
				.findViewById(R.id.fm_main_center_tv_raking);
		fm_main_center_tv_num = (TextView) rootView
				.findViewById(R.id.fm_main_center_tv_num);

		fm_main_center_ln_grade = (LinearLayout) rootView
				.findViewById(R.id.fm_main_center_ln_grade);
		fm_main_center_tv_grade = (TextView) rootView
				.findViewById(R.id.fm_main_center_tv_grade);

		fm_main_center_ln_msg = (LinearLayout) rootView
				.findViewById(R.id.fm_main_center_ln_msg);
		fm_main_center_ln_advice = (LinearLayout) rootView
				.findViewById(R.id.fm_main_center_ln_advice);
		fm_main_center_ln_about = (LinearLayout) rootView
				.findViewById(R.id.fm_main_center_ln_about);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result changes anything, and request code 1 matches the grade picker
		// started below; an empty strType is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (!ResponseValidator.isEmpty(data.getStringExtra("strType"))) {
					strType = data.getStringExtra("strType");
					type = data.getIntExtra("type", 0);
					fm_main_center_tv_grade.setText(data
							.getStringExtra("strType"));
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == fm_main_center_ln_infor) {
			// 跳转到个人信息界面
			if (ResponseValidator.isEmpty(NoHttpWorker.authorization)) {
				LoginPromptDialog.showLoginDialog(getActivity());
			} else {
				startActivity(new Intent(getActivity(), MyInforActivity.class));
			}

		} else if (view == fm_main_center_ln_grade) {
			// 授课年级
			if (ResponseValidator.isEmpty(NoHttpWorker.authorization)) {
				LoginPromptDialog.showLoginDialog(getActivity());
			} else {
				Intent intent = new Intent(getActivity(), GradeSetActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("flag", 0);
				// The current grade goes to the picker, and its choice comes back through
				// onActivityResult with request code 1.
				startActivityForResult(intent, 1);
			}

		} else if (view == fm_main_center_ln_msg) {
			// 消息列表
			if (ResponseValidator.isEmpty(getNetWorker().authorization)) {
				LoginPromptDialog.showLoginDialog(getActivity());
			} else {
				startActivity(new Intent(getActivity(), MsgListActivity.class));
			}

		} else if (view == fm_main_center_ln_advice) {
			// 意见反馈
			if (ResponseValidator.isEmpty(NoHttpWorker.authorization)) {
				LoginPromptDialog.showLoginDialog(getActivity());
			} else {
				startActivity(new Intent(getActivity(), AdviceActivity.class));
			}

		} else if (view == fm_main_center_ln_about) {
			// 关于我们
			startActivity(new Intent(getActivity(), AboutUSActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_main_center);

		super.onCreate(savedInstanceState);
		// The dialog is closed by cancelProgressDialog in the success branches or in the failure
		// handler without a response.
		showProgressDialog("加载中");
		getData();
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		super.onEventMainThread(event);
		if (event.getType() == 1) {
			getData();
		} else if (event.getType() == 2) {
			getData();
		} else if (event.getType() == 3) {
			// 还原默认显示
			fm_main_center_img.setImageResource(R.mipmap.ic_launcher);
			fm_main_center_tv_nicknime.setText("昵称");
			fm_main_center_tv_raking.setText("排名");
			fm_main_center_tv_num.setText("累计辅导");
		} else if (event.getType() == 4) {
			getData();
		}
	}

	/**
	 * Sends two independent requests, and each successful one closes the dialog and ends the
	 * refresh on its own, so whichever finishes first stops the spinner.
	 */
	private void getData() {
		getNetWorker().requestUserInfo();
		getNetWorker().requestCoachTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用户数据加载
		if (BaseApplication.getInstance().getCurrentUser() == null) {
			getData();
		}
	}

	@Override
	protected void setListener() {
		fm_main_center_ln_infor.setOnClickListener(this);
		fm_main_center_ln_grade.setOnClickListener(this);
		fm_main_center_ln_msg.setOnClickListener(this);
		fm_main_center_ln_advice.setOnClickListener(this);
		fm_main_center_ln_about.setOnClickListener(this);
		center_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {

			@Override
			public void onRefresh(RefreshView mRefreshHeaderView) {
				getData();
			}

			@Override
			public void onLoadMore(RefreshView mLoadmoreFooterView) {

			}
		});
		// Only pull-to-refresh is used, because neither response is paged.
		center_rfll.setLoadmoreable(false);
	}

	/**
	 * 设置个人信息
	 */
	private void setUserInfo() {
		User user = BaseApplication.getInstance().getCurrentUser();
		if (user != null) {
			fm_main_center_tv_nicknime.setText(user.getNickname());
			fm_main_center_tv_grade.setText(user.getGradeStr());

			// Keeps type in step with the server grade, so the picker opens on the user's saved
			// grade.
			type = user.getGrade();
			RequestOptions baseRequestOptions = new RequestOptions();
			// The launcher icon is passed for both image ids of the request options.
			ResponseValidator.setupImageOptions(baseRequestOptions,
					getActivity(), R.mipmap.ic_launcher,
					R.mipmap.ic_launcher);
			// Glide is given the application context, so the load is not bound to this fragment's
			// lifecycle.
			Glide.with(BaseApplication.getInstance())
					.load(user.getHeadUrl()).apply(baseRequestOptions)
					.into(fm_main_center_img);
		}
	}

}
