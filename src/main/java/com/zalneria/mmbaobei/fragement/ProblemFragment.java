/*
 * Shows a math course's three question levels (basic, medium, senior) as HTML in WebViews, with
 * two marker buttons under each level. The summary arrives either through setData, which accepts
 * only the first non-null one, or through a course-detail response that refills the same object. A
 * button click sends an exercise request carrying a level (1 to 3) and an isMaster flag (1 or 0).
 * When that request succeeds, the matching level's status is updated, only that level's
 * backgrounds are repainted, and an event is posted. All rendering reads the shared
 * mathUnitSummary field, so each background setter needs it to be non-null.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

public class ProblemFragment extends BaseFragment implements View.OnClickListener {
	private TextView fm_mother_tv_title1,fm_mother_tv_title2,fm_mother_tv_title3;
	private View fm_pro_easey_view1,fm_pro_hard_view1,fm_pro_hardst_view1,fm_pro_easey_view2,fm_pro_hard_view2,fm_pro_hardst_view2;
	private TextView fm_pro_easey_tv_btn1,fm_pro_hard_tv_btn1,fm_pro_hardst_tv_btn1,fm_pro_easey_tv_btn2,fm_pro_hard_tv_btn2,fm_pro_hardst_tv_btn2;
	private WebView fm_mother_tv_content1,fm_mother_tv_content2,fm_mother_tv_content3;
	/**
	 * Null until setData or a detail response supplies it; after that the same instance is mutated
	 * in place by each response.
	 */
	private MathUnitSummary mathUnitSummary;
	/**
	 * Read from the fragment arguments in onCreate under the key "courseId".
	 */
	private String courseId;

	/**
	 * Sends the course-detail request; its result is handled in the math_courseDetail case of
	 * callBackForGetDataSuccess.
	 */
	private void math_courseDetail() {
		getNetWorker().requestMathCourseDetail(courseId);
	}

	/**
	 * Maps the basic status to the two easy markers: 1 leaves both unselected, 2 selects the
	 * first, 3 selects the second, and any other value leaves the backgrounds as they were.
	 */
	private void setEasyBg(){
		switch (mathUnitSummary.getBasicStatus()){
			case 1:
				fm_pro_easey_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_easey_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 2:
				fm_pro_easey_view1.setBackgroundResource(R.drawable.pro_zw_sel);
				fm_pro_easey_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 3:
				fm_pro_easey_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_easey_view2.setBackgroundResource(R.drawable.pro_nozw_sel);
				break;
		}
	}
	/**
	 * Same mapping as setEasyBg, applied to the medium status and the hard markers.
	 */
	private void setHardBg(){
		switch (mathUnitSummary.getMediumStatus()){
			case 1:
				fm_pro_hard_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_hard_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 2:
				fm_pro_hard_view1.setBackgroundResource(R.drawable.pro_zw_sel);
				fm_pro_hard_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 3:
				fm_pro_hard_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_hard_view2.setBackgroundResource(R.drawable.pro_nozw_sel);
				break;
		}
	}
	/**
	 * Same mapping as setEasyBg, applied to the senior status and the hardest markers.
	 */
	private void setHardstBg(){
		switch (mathUnitSummary.getSeniorStatus()){
			case 1:
				fm_pro_hardst_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_hardst_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 2:
				fm_pro_hardst_view1.setBackgroundResource(R.drawable.pro_zw_sel);
				fm_pro_hardst_view2.setBackgroundResource(R.mipmap.pro_nozw_unsel);
				break;
			case 3:
				fm_pro_hardst_view1.setBackgroundResource(R.mipmap.pro_zw_unsel);
				fm_pro_hardst_view2.setBackgroundResource(R.drawable.pro_nozw_sel);
				break;
		}
	}

	/**
	 * Renders all three question bodies and then all three marker pairs from the current summary.
	 */
	private void setInfo() {
		if(mathUnitSummary != null){
			// The question HTML is loaded as UTF-8 with a base URL, so '#' and '%' stay text.
			fm_mother_tv_content1.loadDataWithBaseURL(null, mathUnitSummary.getBasicQuestion(), "text/html", "UTF-8", null);
			fm_mother_tv_content2.loadDataWithBaseURL(null, mathUnitSummary.getMediumQuestion(), "text/html", "UTF-8", null);
			fm_mother_tv_content3.loadDataWithBaseURL(null, mathUnitSummary.getSeniorQuestion(), "text/html", "UTF-8", null);
		}
		// The markers are repainted on every call so they match the statuses just loaded.
		setEasyBg();
		setHardBg();
		setHardstBg();
	}


	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
		// The request's source is the endpoint enum it was sent for, so one callback serves both
		// request kinds.
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case math_courseDetail:
				cancelProgressDialog();
				// Overwrites the existing summary's fields from the response's "data" object and
				// then re-renders everything.
				mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
				setInfo();
				break;
			case math_course_exercise:
				cancelProgressDialog();
				// Request params are stored as strings. subjectType 1/2/3 picks the level, whose
				// setter stores isMaster 1 as status 2 and 0 as status 3, the codes the markers show.
				int subjectType = Integer.parseInt(request.getParams().get("subjectType"));
				int isMaster = Integer.parseInt(request.getParams().get("isMaster"));
				// If no summary is held yet, nothing changes and no success message is shown,
				// although the progress dialog is already closed.
				if(mathUnitSummary != null){
					switch (subjectType){
						case 1:
							showTextDialog("标记成功");
							mathUnitSummary.setBasicStatus(isMaster);
							setEasyBg();
							// The event with code 9 is posted only after a level's stored status
							// has actually changed.
							EventBus.getDefault().post(new BaseEvent(9));
							break;
						case 2:
							showTextDialog("标记成功");
							mathUnitSummary.setMediumStatus(isMaster);
							setHardBg();
							EventBus.getDefault().post(new BaseEvent(9));
							break;
						case 3:
							showTextDialog("标记成功");
							mathUnitSummary.setSeniorStatus(isMaster);
							setHardstBg();
							EventBus.getDefault().post(new BaseEvent(9));
							break;
					}
				}
				break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		// No endpoint does anything before its data returns; the switch only names the detail
		// request.
		ApiEndpoint endpoint = (ApiEndpoint)request.getSource();
		switch (endpoint) {
			case math_courseDetail:
				break;
		}
	}

	@Override
	protected void findView() {
		fm_mother_tv_title1 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title1);
		fm_mother_tv_title1 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title1);
		fm_mother_tv_content1 = (WebView) rootView.findViewById(R.id.fm_mother_tv_content1);
		fm_pro_easey_view1 = rootView.findViewById(R.id.fm_pro_easey_view1);
		fm_pro_easey_tv_btn1 = (TextView) rootView.findViewById(R.id.fm_pro_easey_tv_btn1);
		fm_pro_easey_view2 = rootView.findViewById(R.id.fm_pro_easey_view2);
		fm_pro_easey_tv_btn2 = (TextView) rootView.findViewById(R.id.fm_pro_easey_tv_btn2);
		fm_mother_tv_title2 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title2);
		fm_mother_tv_content2 = (WebView) rootView.findViewById(R.id.fm_mother_tv_content2);
		fm_pro_hard_view1 = rootView.findViewById(R.id.fm_pro_hard_view1);
		fm_pro_hard_tv_btn1 = (TextView) rootView.findViewById(R.id.fm_pro_hard_tv_btn1);
		fm_pro_hard_view2 = rootView.findViewById(R.id.fm_pro_hard_view2);
		fm_pro_hard_tv_btn2 = (TextView) rootView.findViewById(R.id.fm_pro_hard_tv_btn2);
		fm_mother_tv_title3 = (TextView) rootView.findViewById(R.id.fm_mother_tv_title3);
		fm_mother_tv_content3 = (WebView) rootView.findViewById(R.id.fm_mother_tv_content3);
		fm_pro_hardst_view1 = rootView.findViewById(R.id.fm_pro_hardst_view1);
		fm_pro_hardst_tv_btn1 = (TextView) rootView.findViewById(R.id.fm_pro_hardst_tv_btn1);
		fm_pro_hardst_view2 = rootView.findViewById(R.id.fm_pro_hardst_view2);
		fm_pro_hardst_tv_btn2 = (TextView) rootView.findViewById(R.id.fm_pro_hardst_tv_btn2);
	}


	@Override
	protected void setListener() {
		// All six buttons share this fragment as their listener, and onClick tells them apart by
		// reference.
		fm_pro_easey_tv_btn1.setOnClickListener(this);
		fm_pro_easey_tv_btn2.setOnClickListener(this);
		fm_pro_hard_tv_btn1.setOnClickListener(this);
		fm_pro_hard_tv_btn2.setOnClickListener(this);
		fm_pro_hardst_tv_btn1.setOnClickListener(this);
		fm_pro_hardst_tv_btn2.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each button sends a fixed (level, isMaster) pair: the easy, hard and hardest buttons
		// give level 1, 2 and 3, and btn1 gives isMaster 1 while btn2 gives 0. For example,
		// fm_pro_hard_tv_btn2 sends (2, 0), and on success the medium status is set from 0. A
		// click is ignored while the summary is null or its course id is empty.
		if(view == fm_pro_easey_tv_btn1){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),1,1);
				}
			}
		}else if(view == fm_pro_easey_tv_btn2){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),1,0);
				}
			}
		}else if(view == fm_pro_hard_tv_btn1){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),2,1);
				}
			}
		}else if(view == fm_pro_hard_tv_btn2){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),2,0);
				}
			}
		}else if(view == fm_pro_hardst_tv_btn1){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),3,1);
				}
			}
		}else if(view == fm_pro_hardst_tv_btn2){
			if(mathUnitSummary != null){
				if(!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
					getNetWorker().requestMathCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),3,0);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_problem);
		super.onCreate(savedInstanceState);
		// Throws if no arguments bundle was set; if the bundle lacks the key, courseId is left
		// null.
		courseId = getArguments().getString("courseId");
	}

	/**
	 * Only the first non-null summary is taken, and later calls are ignored, so refreshed data
	 * must come through the detail response instead.
	 */
	public void setData(MathUnitSummary mathUnitSummary){
		if(mathUnitSummary != null && this.mathUnitSummary == null){
			this.mathUnitSummary = mathUnitSummary;
			setInfo();
		}
	}
}
