/*
 * Runs password recovery: the user asks for an SMS code for the entered phone, then submits the
 * code with a new password, and a successful reset logs in automatically with those credentials.
 * onClick checks the input and sends requests through getNetWorker. Each reply arrives in
 * callBackForGetDataSuccess, which branches on the ApiEndpoint stored as the request source. A
 * reset success sends a login request, and a login success stores the token and credentials,
 * clears the activity stack and opens MainActivity. The countdown built in onCreate locks the code
 * button for 60 seconds after each code is sent.
 */
package com.zalneria.mmbaobei.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.MainActivity;
import com.zalneria.mmbaobei.network.ApiEndpoint;

public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {
	
	// 左按钮
	private ImageButton title_ivn_left;
	// 右按钮
	private TextView title_tv_right;
	// 主标题
	private TextView title_text;
	
	private EditText forget_pwd_edt_phone;
	private TextView forget_pwd_tv_getcode;
	private EditText forget_pwd_edt_code;
	private EditText forget_pwd_edt_pwd;
	private TextView forget_pwd_tv_tip;
	private Button forget_pwd_btn_sure;
	
	// 验证码倒计时
	private CountDownTimer countDownTimer;

	@Override
	public void callAfterDataBack(BaseRequest req) {
		// 结束数据回调之后触发的操作
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest req, ApiResponse resp) {
		// 获取数据成功时的回调

		// 你请求时传过来的endpoint
		ApiEndpoint endpoint = (ApiEndpoint) req.getSource();
		switch (endpoint) {
		case third_sms:
			cancelProgressDialog();
			ToastUtil.show(this, "验证码已发送");
			// The countdown starts and the button is disabled only after the server confirms the
			// SMS, so a failed send leaves the button usable.
			countDownTimer.start();
			forget_pwd_tv_getcode.setEnabled(false);
			break;
		case user_resetpass://重置密码成功，自动登录
			cancelProgressDialog();
			ToastUtil.show(this, "重置密码成功");
			// The username comes from the reset request's own params, but the password is read
			// from the field again, so the field must still hold the new password when this reply
			// arrives.
			String resetUsername = req.getParams().get("username");
			String pwd = forget_pwd_edt_pwd.getText().toString();
			getNetWorker().requestLogin(resetUsername, pwd);
			break;
		case user_login:
			cancelProgressDialog();
			ToastUtil.show(this, "登录成功");
			// The token is the response's "data" string, or empty if that key is missing, and is
			// kept in the static NoHttpWorker.authorization field shared by all screens.
			String token = resp.getRawJson().optString("data", "");
			NoHttpWorker.authorization = token;// 获取到token
			String username = req.getParams().get("username");
			String password = forget_pwd_edt_pwd.getText().toString();
			// These are the keys LoginActivity reads in onCreate to prefill its fields the next
			// time it is created.
			PreferenceUtil.setPref(mContext, "username", username);
			PreferenceUtil.setPref(mContext, "password", password);
			
			// Clearing the stack before starting MainActivity keeps Back from returning to the
			// login screens.
			ActivityStack.finishAll();
			startActivity(new Intent(this, MainActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void callBeforeDataBack(BaseRequest req) {
		// 开始数据加载之前触发的操作
		ApiEndpoint endpoint = (ApiEndpoint) req.getSource();
		// Only the SMS and reset requests show a progress dialog here; the login sent after a
		// reset runs without one.
		switch (endpoint) {
		case third_sms:
			showProgressDialog("正在获取验证码");
			break;
		case user_resetpass:
			showProgressDialog("正在重置密码");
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
		forget_pwd_edt_phone = (EditText) findViewById(R.id.forget_pwd_edt_phone);
		forget_pwd_tv_getcode = (TextView) findViewById(R.id.forget_pwd_tv_getcode);
		forget_pwd_edt_code = (EditText) findViewById(R.id.forget_pwd_edt_code);
		forget_pwd_edt_pwd = (EditText) findViewById(R.id.forget_pwd_edt_pwd);
		forget_pwd_tv_tip = (TextView) findViewById(R.id.forget_pwd_tv_tip);
		forget_pwd_btn_sure = (Button) findViewById(R.id.forget_pwd_btn_sure);
	}


	@Override
	public void getExras() {
	}

	@Override
	public void onClick(View v) {
		if (v == title_ivn_left) {
			// 关闭此页面
			finish();
		} 
		else if(v == forget_pwd_tv_getcode){//获取验证码
			String phone = forget_pwd_edt_phone.getText().toString();
			if(ResponseValidator.isEmpty(phone)){
				ToastUtil.show(this, "请输入手机号");
				return;
			}
			// Only the length is checked, so any 11-character text such as "12345678901" passes,
			// and 10 or 12 characters are rejected.
			if(phone.length()!=11){
				ToastUtil.show(this, "请输入正确的手机号");
				return;
			}
			// The first argument is "retpass" here and "regist" on the registration screen;
			// nothing else differs between the two code requests.
			getNetWorker().requestSms("retpass", phone);
		}
		else if(v == forget_pwd_btn_sure){//确定找回密码
			String phone = forget_pwd_edt_phone.getText().toString();
			String code = forget_pwd_edt_code.getText().toString();
			String pwd = forget_pwd_edt_pwd.getText().toString();
			// The checks run in a fixed order and stop at the first failure, so one tap shows at
			// most one toast.
			if(ResponseValidator.isEmpty(phone)){
				ToastUtil.show(this, "请输入手机号");
				return;
			}
			if(phone.length()!=11){
				ToastUtil.show(this, "请输入正确的手机号");
				return;
			}
			if(ResponseValidator.isEmpty(code)){
				ToastUtil.show(this, "请输入验证码");
				return;
			}
			if(ResponseValidator.isEmpty(pwd)){
				ToastUtil.show(this, "请输入您的密码");
				return;
			}
			// The argument order here is code, phone, password, while requestRegister takes the
			// phone first.
			getNetWorker().requestResetPassword(code, phone, pwd);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the fields are assigned only in
		// findView, which this class never calls itself, and the countdown refers to them.
		setContentView(R.layout.activity_forget_pwd);
		super.onCreate(savedInstanceState);

		// The timer runs 60000 ms with 1000 ms ticks; onTick shows the whole seconds left by
		// integer division, so 59400 ms remaining reads "59秒".
		countDownTimer = new CountDownTimer(60000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				forget_pwd_tv_getcode.setText(millisUntilFinished / 1000L + "秒");
			}

			@Override
			public void onFinish() {
				forget_pwd_tv_getcode.setText("发送验证码");
				forget_pwd_tv_getcode.setEnabled(true);
			}
		};
	}

	@Override
	public void setListener() {
		// The title text is set here as well as the listeners, so it depends on setListener being
		// called.
		title_text.setText("忘记密码");
		title_ivn_left.setOnClickListener(this);
		forget_pwd_tv_getcode.setOnClickListener(this);
		forget_pwd_btn_sure.setOnClickListener(this);
	}
}
