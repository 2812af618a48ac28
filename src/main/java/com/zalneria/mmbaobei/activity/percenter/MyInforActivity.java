/*
 * Edits the signed-in user's profile and handles logout. On create it loads the user info and
 * fills the form. To change the avatar, an album or camera image goes to the system crop into a
 * temp file, is compressed on a background task and uploaded with a cached or newly fetched upload
 * token. The uploaded key is then exchanged for a download URL, which becomes headUrl. Save checks
 * the fields and sends an edit; on success the user info is loaded again with isUpdate set, which
 * posts event 2 and closes the screen. The temp and camera paths survive recreation through the
 * saved state.
 */
package com.zalneria.mmbaobei.activity.percenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneria.frame.ActivityStack;
import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.net.NoHttpWorker;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.PreferenceUtil;
import com.zalneria.frame.util.ImageCompressUtil;
import com.zalneria.frame.util.PathUtil;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.activity.login.LoginActivity;
import com.zalneria.mmbaobei.dialog.CommonDialog;
import com.zalneria.mmbaobei.dialog.PicPickDialog;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.User;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInforActivity extends BaseActivity implements View.OnClickListener {

	private Button advice_btn_submit;
	private ImageButton title_btn_left;
	private TextView title_btn_right;
	private TextView title_text;
	/**
	 * Output path of the compressor. It is written on the background thread in compressImage and
	 * read by both upload paths.
	 */
	String compressPath;

	/**
	 * Path of the camera photo. It is restored from saved state and deleted in onDestroy.
	 */
	private String imagePathCamera;
	private ImageView my_infor_img;
	private PicPickDialog dialogPic;
	private EditText my_infor_edt_nicknime;
	private EditText my_infor_edt_age;
	private EditText my_infor_edt_education;
	private EditText my_infor_edt_Occupation;
	private RadioGroup main_rdgrop;
	private RadioButton rbt1;
	private RadioButton rbt2;
	private CommonDialog commonDalog;
	private User user;
	private RequestOptions options;
	/**
	 * False until an edit succeeds. It decides whether the next user_info response refills the
	 * form or reports success and closes the screen.
	 */
	private boolean isUpdate = false;
	private String headUrl;

	@Override
	public void callAfterDataBack(BaseRequest request) {
		
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		case user_info:
			cancelProgressDialog();
			// The data field is read as text and parsed again. If it is missing, the "" default
			// makes new JSONObject throw, and the exception is only printed.
			String json = response.getRawJson().optString("data", "");
			try {
				User user = new User();
				user.setJsonObject(new JSONObject(json));
				// The application's user is replaced first, so setUserInfo reads the fresh values
				// through getCurrentUser.
				BaseApplication.getInstance().setUser(user);
				if (isUpdate) {
					EventBus.getDefault().post(
							new BaseEvent(2));
					showTextDialog("修改成功");

					// The finish is posted 1000 ms later on a view, so the success text is visible
					// before the screen closes.
					title_btn_left.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else {
					setUserInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case user_edit:
			cancelProgressDialog();
			// The flag is set before the info request, so its response closes the screen instead
			// of refilling the fields.
			isUpdate = true;
			getNetWorker().requestUserInfo();
			break;
		case user_logout:
			cancelProgressDialog();
			showTextDialog("退出登录成功");
			// Stored credentials, the auto-login flag, the current user and the auth token are all
			// cleared before event 3 is posted.
			PreferenceUtil.setPref(mContext,"username","");
			PreferenceUtil.setPref(mContext,"password","");
			BaseApplication.getInstance().setUser(null);
			PreferenceUtil.setPref(mContext,"isAutoLogin", "false");
			NoHttpWorker.authorization = "";

			EventBus.getDefault().post(new BaseEvent(3));

			title_btn_left.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After the 1000 ms delay every stacked activity is finished, and the login
					// screen is started from this context.
					ActivityStack.finishAll();
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}, 1000);
			break;
		case mixture_oss_getUploadToken:
			cancelProgressDialog();
			String token = response.getRawJson().optString("data", "");
			// The token is cached in the application context, so handleCompressResult skips the
			// token request on later uploads while it is non-empty.
			getApplicationContext().setToken(token);
			showProgressDialog("正在上传");

			getApplicationContext().getUploadManager().put(
					compressPath,
					"android" +System.currentTimeMillis(),
					getApplicationContext().getToken(),
					new UpCompletionHandler() {
						@Override
						public void complete(String key,
								ResponseInfo info,
								JSONObject res) {
							// When info.isOK() is true, the key from the upload response is exchanged
							// for a download URL through mixture_oss_parseDownloadUrl.
							if (info.isOK()) {
								getNetWorker().requestDownloadUrl(
										res.optString("key"));
							} else {
								cancelProgressDialog();
								Log.i("qiniu", "Upload Fail");
							}
							// The upload result is logged on success and on failure.
							Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
						}
					}, null);
			break;
		case mixture_oss_parseDownloadUrl:
			cancelProgressDialog();
			// headUrl is the avatar sent by requestUserEdit. It changes only once this URL
			// arrives, so saving before then sends the head URL loaded in setUserInfo.
			headUrl = response.getRawJson().optString(
					"data", "");
			
			// Uses the options built in onCreate, with the launcher icon as placeholder.
			Glide.with(BaseApplication.getInstance()).load(headUrl)
			.apply(options).into(my_infor_img);
			ToastUtil.show(mContext, "上传成功");
			break;
		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint source = (ApiEndpoint) request.getSource();
		switch (source) {
		// Only logout and edit get a dialog here, but the other success cases still call
		// cancelProgressDialog.
		case user_logout:
			showProgressDialog("正在退出");
			break;
		case user_edit:
			showProgressDialog("正在修改");
			break;
		default:
			break;
		}
	}

	@Override
	public void findView() {
		title_btn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		title_btn_right = (TextView) findViewById(R.id.title_tv_right);
		title_text = (TextView) this.findViewById(R.id.title_text);
		my_infor_img = (ImageView) this.findViewById(R.id.my_infor_img);
		my_infor_edt_nicknime = (EditText) this
				.findViewById(R.id.my_infor_edt_nicknime);
		main_rdgrop = (RadioGroup) findViewById(R.id.main_rdgrop);
		rbt1 = (RadioButton) findViewById(R.id.rbt1);
		rbt2 = (RadioButton) findViewById(R.id.rbt2);
		my_infor_edt_age = (EditText) findViewById(R.id.my_infor_edt_age);
		my_infor_edt_education = (EditText) findViewById(R.id.my_infor_edt_education);
		my_infor_edt_Occupation = (EditText) findViewById(R.id.my_infor_edt_Occupation);
		advice_btn_submit = (Button) this.findViewById(R.id.advice_btn_submit);
	}

	@Override
	public void getExras() {
	}

	private void album(Intent data) {
		// With no result intent there is no picked image, so no crop starts.
		if (data == null) {
			return;
		}
		Uri uri = data.getData();
		// The crop result comes back under request code 3 and continues in onActivityResult.
		startPhotoZoom(uri, 3);
	}

	private void camera() {
		// The path of this photo is kept so deleteCompressPics can remove the camera file on
		// destroy. A screen made again while the camera ran has no dialog, only the saved path.
		if (dialogPic != null) {
			imagePathCamera = dialogPic.getImagePath();
		}
		editImage(imagePathCamera, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step stops the chain, and any temp file already created is left in
		// place.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			album(data);
			break;
		case 2:
			camera();
			break;
		case 3:// 剪裁图片
			// tempPath is the crop output made by getTempFile when the crop started. compressImage
			// reads only params[0], so "8" and "" are not used.
			new ImageCompressUploadTask().execute(new String[]{tempPath,"8",""});
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == title_btn_left) {
			this.finish();
		} else if (v == title_btn_right) {
			// The fields are checked in order (nickname, age, education, occupation), and the
			// first failure shows its message and stops.
			if (null == getApplicationContext().getCurrentUser()) {
				LoginPromptDialog.showLoginDialog(mContext);
			} else {
				boolean empty = isNull(getEditContent(my_infor_edt_nicknime));
				
				if (empty) {
					showTextDialog("请输入昵称");
				} else if (!getEditContent(my_infor_edt_age).matches("\\d{1,9}")
						|| 150 < Integer.parseInt(getEditContent(my_infor_edt_age))) {
					showTextDialog("请输入合理的年龄");
				} else {
					empty = isNull(getEditContent(my_infor_edt_education));
					if (empty) {
						showTextDialog("请输入学历");
					} else {
						empty = isNull(getEditContent(my_infor_edt_Occupation));
						if (empty) {
							showTextDialog("请输入职业");
						} else {
							this.getNetWorker()
									.requestUserEdit(
											getEditContent(my_infor_edt_nicknime),
											headUrl,
											rbt1.isChecked() == true?2:1,
											Integer.parseInt(getEditContent(my_infor_edt_age)),
											getEditContent(my_infor_edt_education),
											getEditContent(my_infor_edt_Occupation));
						}
					}
				}
			}
		} else if (v == advice_btn_submit) {

			// The dialog is created once and reused, but its texts and listener are set again on
			// each click.
			if (commonDalog == null) {
				commonDalog = new CommonDialog(this.mContext,
						Gravity.CENTER);
			}
			commonDalog.setHitVisibility(View.VISIBLE);
			commonDalog.setContentText("确定退出当前登录吗？");
			commonDalog.setLeftText("取消");
			commonDalog.setRightText("确定");
			commonDalog.setListener(new CommonDialog.ButtonListener() {

				@Override
				public void onRightClick() {
					commonDalog.cancel();

					// The result is handled in the user_logout case of the success handler.
					getNetWorker().requestLogout();
				}

				@Override
				public void onLeftClick() {
					commonDalog.cancel();
				}
			});
			commonDalog.show();

		} else if (v == my_infor_img) {
			if (null == dialogPic) {
				dialogPic = new PicPickDialog(mContext, 1, 2, 1);
			}

			dialogPic.setHintText("修改头像");
			dialogPic.setBigImgVisibility(View.GONE);

			dialogPic.show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_infor);
		super.onCreate(savedInstanceState);
		// Restoring both paths lets camera() and crop case 3 still find their files after the
		// activity is recreated.
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			tempPath = savedInstanceState.getString("tempPath");
		}
		// The first user_info response arrives with isUpdate false, so it fills the form.
		getNetWorker().requestUserInfo();
		options = new RequestOptions();
		ResponseValidator.setupImageOptions(options, mContext, R.mipmap.ic_launcher,
				R.mipmap.ic_launcher);
	}

	@Override
	public void onDestroy() {
		// Only the camera photo is deleted; the crop and compressed files are not touched here.
		deleteCompressPics();
		super.onDestroy();
	}

	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempUri also sets tempPath as a side effect, and case 3 of onActivityResult relies on
		// that when the crop returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());// 指定输出地址
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出格式
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("scale", true);// 设置可以缩放
		intent.putExtra("scaleUpIfNeeded", true);
		intent.setDataAndType(uri, "image/*");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("crop", "true");
		// A 1:1 crop scaled to 640 by 640 pixels.
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// No bitmap is returned in the intent, so the result is read from tempPath instead.
		intent.putExtra("return-data", false);// 是返回uri
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (null != dialogPic) {
			// The dialog's current path is saved rather than the field, since the field is only
			// set after the camera returns.
			outState.putString("imagePathCamera", dialogPic.getImagePath());
		}
		outState.putString("tempPath", tempPath);
		super.onSaveInstanceState(outState);
	}

	private void deleteCompressPics() {
		// The result of delete is ignored.
		if (!isNull(imagePathCamera)) {
			File file = new File(imagePathCamera);
			file.delete();
		}
	}

	@Override
	public void setListener() {
		title_text.setText("资料设置");
		title_btn_right.setText("保存");
		title_btn_left.setOnClickListener(this);
		title_btn_right.setOnClickListener(this);
		advice_btn_submit.setOnClickListener(this);
		my_infor_img.setOnClickListener(this);
	}

	private void editImage(String filePath, int requestCode) {
		// 将本地文件的Uri当作参数，就能够启动默认应用程序的剪切窗口，我们想要的“剪切”功能就能够实现啦。
		Uri fileUri = Uri.fromFile(new File(filePath));
		startPhotoZoom(fileUri, requestCode);
	}

	private File getTempFile() {
		String dir = PathUtil.getImageDir(mContext);
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		// The name is joined to dir with no separator, so dir must end with one.
		tempPath = dir + ResponseValidator.getFileName() + ".jpg";
		file = new File(tempPath);

		try {
			// A failure to create the file is swallowed, and the File is returned anyway.
			file.createNewFile();
		} catch (IOException e) {

		}

		return file;
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private String tempPath;

	private void setUserInfo(){
		User user = BaseApplication.getInstance().getCurrentUser();
		if (user != null) {
			// A parent type of "1" checks rbt2; any other value, including null, checks rbt1.
			if("1".equals(user.getParentType())){
				rbt2.setChecked(true);
			}else{
				rbt1.setChecked(true);
			}
			// headUrl starts as the stored avatar, so a save with no new upload keeps it.
			headUrl =user.getHeadUrl();
			my_infor_edt_nicknime.setText(user.getNickname());
			my_infor_edt_age.setText(user.getAge());
			my_infor_edt_education.setText(user.getEducation());
			my_infor_edt_Occupation.setText(user.getCarreer());
			// This avatar is loaded with Universal Image Loader, while uploaded avatars are shown
			// with Glide.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getHeadUrl(), my_infor_img, ResponseValidator.getDisplayOptions(R.mipmap.ic_launcher));
		}
	}
	
	/**
	 * Runs compression off the main thread. The result is 0 on success and 1 when any exception
	 * occurs; onPostExecute acts on it on the main thread.
	 */
	private class ImageCompressUploadTask extends AsyncTask<String, Object, Integer> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected Integer doInBackground(String... params) {
			return compressImage(params);
		}

		@Override
		protected void onPostExecute(Integer tmpResult) {
			handleCompressResult(tmpResult);
		}

		/**
		 * 压缩图片
		 */
		protected Integer compressImage(String... params) {
			Integer tmpResult = 0;
			try {
				String filePath = params[0];
				String outputPath = PathUtil.getImageDir(mContext);

				// compressPath is set only when compress returns normally; on an exception it
				// keeps its earlier value.
				compressPath = ImageCompressUtil.compress(filePath,
								3000, 640, 100, outputPath, mContext);
			} catch (Exception e) {
				tmpResult = 1;
			}
			return tmpResult;
		}

		/**
		 * 处理压缩结果
		 */
		protected void handleCompressResult(Integer tmpResult) {
			cancelProgressDialog();
			switch (tmpResult) {
				case 0:// 成功
					// With no cached token, upload resumes in the mixture_oss_getUploadToken case,
					// which reads the same compressPath.
					if(isNull(getApplicationContext().getToken())){
						getNetWorker().requestUploadToken();
					}else{
						showProgressDialog("正在上传");
						getApplicationContext().getUploadManager().put(compressPath,
								"android" +System.currentTimeMillis(),
								getApplicationContext().getToken () ,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject res) {
										if(info.isOK()) {
											getNetWorker().requestDownloadUrl(res.optString("key"));
										}else{
											cancelProgressDialog();
											// Only this upload path shows a failure toast; the
											// token path only logs.
											ToastUtil.show(mContext, "上传失败");
											Log.i("qiniu", "Upload Fail");
										}
										Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
									}
								}, null);
					}
					break;
				case 1:// 失败
					showTextDialog("图片压缩失败");
					break;
			}
		}
	}
}
