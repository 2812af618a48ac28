/*
 * Signs a user in with phone and password, can apply a grade picked on GradeSetActivity, and loads
 * the user profile before opening MainActivity. onCreate fills the fields from the stored username
 * and password. onClick either checks the input and calls requestLogin or opens the grade,
 * recovery or registration screen. Replies chain in callBackForGetDataSuccess: a login success
 * stores the token and credentials, posts an event, then requests a grade switch when a grade was
 * picked or the user info otherwise. A grade-switch success also requests the user info, and only
 * a user-info success clears the stack and opens MainActivity.
 */
package com.zalneria.mmbaobei.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.ActivityStack;
import com.zalneria.frame.util.PreferenceUtil;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.net.NoHttpWorker;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.MainActivity;
import com.zalneria.mmbaobei.activity.percenter.GradeSetActivity;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.User;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	// 左按钮
	private ImageButton title_ivn_left;
	// 右按钮
	private TextView title_tv_right;
	// 主标题
	private TextView title_text;
	
	private EditText logn_edt_phone;
	private EditText logn_edt_pwd;
	private TextView logn_tv_sel_grade;
	private Button logn_btn_login;
	private TextView logn_tv_forget;
	
	/**
	 * Grade label and code returned by GradeSetActivity; type stays 0 until a grade is picked, and
	 * 0 means no grade switch after login.
	 */
	private String strType = "";
	private int type = 0;
	
	/**
	 * The dialog is closed here for every endpoint, so the success branches below never cancel it
	 * themselves.
	 */
	@Override
	public void callAfterDataBack(BaseRequest req) {
		// 结束数据回调之后触发的操作
		cancelProgressDialog();
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest req, ApiResponse resp) {
		// 获取数据成功时的回调

		// 你请求时传过来的endpoint
		ApiEndpoint endpoint = (ApiEndpoint) req.getSource();
		switch (endpoint) {
		case user_login:
			ToastUtil.show(this, "登录成功");
			String token = resp.getRawJson().optString("data", "");
			NoHttpWorker.authorization = token;// 获取到token
			// The username comes from the login request's params, while the password is read from
			// the field again at reply time.
			String username = req.getParams().get("username");
			String password = logn_edt_pwd.getText().toString();
			PreferenceUtil.setPref(mContext, "username", username);
			PreferenceUtil.setPref(mContext, "password", password);
			// This screen posts BaseEvent(1) right after login and BaseEvent(2) once the user is
			// loaded; the number is all that tells the two apart.
			EventBus.getDefault().post(new BaseEvent(1));
			// With a grade code of 3 picked, the chain is login, switchGrade, info; with type 0 it
			// is login, info.
			if(type!=0){
				getNetWorker().requestSwitchGrade(type);//设置用户年级
			}else{
				getNetWorker().requestUserInfo();//获取用户信息
			}
			
			break;
		case user_switchGrade:
			// The dialog confirms the grade, and the user-info request follows at once, so
			// MainActivity opens only after that reply.
			showTextDialog("设置成功");
			getNetWorker().requestUserInfo();//获取用户信息
			break;

		case user_info:
			// The "data" field is read as a string and parsed again; if it is missing, the empty
			// string makes JSONObject throw, the exception is only printed, and the screen stays
			// open.
			String userJson = resp.getRawJson().optString("data","");
			try {
				User user = new User();
				user.setJsonObject(new JSONObject(userJson));
				BaseApplication.getInstance().setUser(user);
				EventBus.getDefault().post(new BaseEvent(2));
				// Clearing the stack before opening MainActivity removes this screen and any
				// recovery or registration screens under it.
				ActivityStack.finishAll();
				startActivity(new Intent(this,MainActivity.class));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest req) {
		// 开始数据加载之前触发的操作
		ApiEndpoint endpoint = (ApiEndpoint) req.getSource();
		switch (endpoint) {
		case user_login:
			showProgressDialog("正在登录");
			break;
		case user_switchGrade:
			showProgressDialog("正在设置年级");
			break;

		default:
			break;
		}
	}

	@Override
	public void findView() {
		title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_tv_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) findViewById(R.id.title_text);
		logn_edt_phone = (EditText) findViewById(R.id.logn_edt_phone);
		logn_edt_pwd = (EditText) findViewById(R.id.logn_edt_pwd);
		logn_tv_sel_grade = (TextView) findViewById(R.id.logn_tv_sel_grade);
		logn_btn_login = (Button) findViewById(R.id.logn_btn_login);
		logn_tv_forget = (TextView) findViewById(R.id.logn_tv_forget);
	}


	@Override
	public void getExras() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 1, with a label that isNull does not reject, changes the
		// selection; a cancelled picker keeps the earlier grade.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1://选择年级
				if(!isNull(data.getStringExtra("strType"))){
					strType = data.getStringExtra("strType");
					type = data.getIntExtra("type", 0);
					logn_tv_sel_grade.setText(data.getStringExtra("strType"));
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is built for every click, but only the navigation branches use it.
		Intent intent = new Intent();
		if (v == title_ivn_left) {
			// 关闭此页面
			finish();
		}
		else if (v == logn_tv_sel_grade) {//选择年级
			intent.setClass(mContext, GradeSetActivity.class);
			// The current grade is passed so the picker can show it; flag is 1 here and 3 when
			// RegistActivity opens the same screen.
			intent.putExtra("type", type);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 1);
		} 
		else if(v == logn_btn_login){//登录
			String phone = logn_edt_phone.getText().toString();
			String pwd = logn_edt_pwd.getText().toString();
			if(ResponseValidator.isEmpty(phone)){
				ToastUtil.show(this, "请输入手机号");
				return;
			}
			// Only the length is checked: any 11-character text passes, and other lengths are
			// rejected.
			if(phone.length()!=11){
				ToastUtil.show(this, "请输入正确的手机号");
				return;
			}
			if(ResponseValidator.isEmpty(pwd)){
				ToastUtil.show(this, "请输入您的密码");
				return;
			}
			getNetWorker().requestLogin(phone, pwd);
		}
		else if(v == logn_tv_forget){//找回密码
			intent.setClass(mContext, ForgetPwdActivity.class);
			startActivity(intent);
		}
		else if(v == title_tv_right){//注册
			intent.setClass(mContext, RegistActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the field reads just below need the
		// views that findView assigns, and this class never calls findView itself.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		
		//获取登录缓存
		String username = PreferenceUtil.getPref(mContext, "username");
		String password = PreferenceUtil.getPref(mContext, "password");
		logn_edt_phone.setText(username);
		logn_edt_pwd.setText(password);
		
	}

	@Override
	public void setListener() {
		// The right title text is labelled here and opens RegistActivity through onClick.
		title_text.setText("登陆");
		title_tv_right.setText("注册");
		title_ivn_left.setOnClickListener(this);
		logn_tv_sel_grade.setOnClickListener(this);
		logn_btn_login.setOnClickListener(this);
		logn_tv_forget.setOnClickListener(this);
		title_tv_right.setOnClickListener(this);
	}
}
