/*
 * Lets the user mark each of a unit's three fault texts as mastered or not, and shows the marks as
 * background states. The unit data arrives through setData, which keeps only the first non-null
 * MathUnitSummary and fills the WebViews and backgrounds at once. A button click sends
 * requestChineseCourseExercise with the unit id, the course id, a subject type from 1 to 3 for the
 * row and an isMaster flag of 1 or 0. On success the handler reads those two values back from the
 * request params and stores isMaster as that row's fault status. It then redraws the row and posts
 * a BaseEvent of type 8 on the default EventBus.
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

/**
 * Shows three fault texts in WebViews, each with a pair of buttons that mark its status through
 * setFault1Status to setFault3Status.
 */
public class ProblemChFragment extends BaseFragment implements View.OnClickListener{
	private String courseId;
	/**
	 * Each of the three rows has a title, a WebView for its fault text and two background views,
	 * each with a button. The easey, hard and hardst groups are rows 1, 2 and 3, matching subject
	 * types 1 to 3.
	 */
	private TextView fm_mother_tv_title1;
	private WebView fm_mother_tv_content1;
	private View fm_pro_easey_view1;
	private TextView fm_pro_easey_tv_btn1;
	private View fm_pro_easey_view2;
	private TextView fm_pro_easey_tv_btn2;
	private TextView fm_mother_tv_title2;
	private WebView fm_mother_tv_content2;
	private View fm_pro_hard_view1;
	private TextView fm_pro_hard_tv_btn1;
	private View fm_pro_hard_view2;
	private TextView fm_pro_hard_tv_btn2;
	private TextView fm_mother_tv_title3;
	private WebView fm_mother_tv_content3;
	private View fm_pro_hardst_view1;
	private TextView fm_pro_hardst_tv_btn1;
	private View fm_pro_hardst_view2;
	private TextView fm_pro_hardst_tv_btn2;
	/**
	 * Shared by the click handler, the success handler and the background methods. It is set once
	 * by setData and then updated in place.
	 */
	private MathUnitSummary mathUnitSummary;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_problem_ch);
		super.onCreate(savedInstanceState);
		// The courseId argument is used by chinese_courseDetail; the click handlers send the
		// summary's own course id instead.
		courseId=getArguments().getString("courseId");
	}

	private void chinese_courseDetail(){
		// The reply fills mathUnitSummary in place in callBackForGetDataSuccess.
		getNetWorker().requestChineseCourseDetail(courseId);
	}

	@Override
	protected void findView() {
		fm_mother_tv_title1=(TextView)rootView.findViewById(R.id.fm_mother_tv_title1);
		fm_mother_tv_title1=(TextView)rootView.findViewById(R.id.fm_mother_tv_title1);
		fm_mother_tv_content1=(WebView)rootView.findViewById(R.id.fm_mother_tv_content1);
		fm_pro_easey_view1=rootView.findViewById(R.id.fm_pro_easey_view1);
		fm_pro_easey_tv_btn1=(TextView)rootView.findViewById(R.id.fm_pro_easey_tv_btn1);
		fm_pro_easey_view2=rootView.findViewById(R.id.fm_pro_easey_view2);
		fm_pro_easey_tv_btn2=(TextView)rootView.findViewById(R.id.fm_pro_easey_tv_btn2);
		fm_mother_tv_title2=(TextView)rootView.findViewById(R.id.fm_mother_tv_title2);
		fm_mother_tv_content2=(WebView)rootView.findViewById(R.id.fm_mother_tv_content2);
		fm_pro_hard_view1=rootView.findViewById(R.id.fm_pro_hard_view1);
		fm_pro_hard_tv_btn1=(TextView)rootView.findViewById(R.id.fm_pro_hard_tv_btn1);
		fm_pro_hard_view2=rootView.findViewById(R.id.fm_pro_hard_view2);
		fm_pro_hard_tv_btn2=(TextView)rootView.findViewById(R.id.fm_pro_hard_tv_btn2);
		fm_mother_tv_title3=(TextView)rootView.findViewById(R.id.fm_mother_tv_title3);
		fm_mother_tv_content3=(WebView)rootView.findViewById(R.id.fm_mother_tv_content3);
		fm_pro_hardst_view1=rootView.findViewById(R.id.fm_pro_hardst_view1);
		fm_pro_hardst_tv_btn1=(TextView)rootView.findViewById(R.id.fm_pro_hardst_tv_btn1);
		fm_pro_hardst_view2=rootView.findViewById(R.id.fm_pro_hardst_view2);
		fm_pro_hardst_tv_btn2=(TextView)rootView.findViewById(R.id.fm_pro_hardst_tv_btn2);
	}


	@Override
	protected void setListener() {
		fm_pro_easey_tv_btn1.setOnClickListener(this);
		fm_pro_easey_tv_btn2.setOnClickListener(this);
		fm_pro_hard_tv_btn1.setOnClickListener(this);
		fm_pro_hard_tv_btn2.setOnClickListener(this);
		fm_pro_hardst_tv_btn1.setOnClickListener(this);
		fm_pro_hardst_tv_btn2.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Each button maps to a pair of subject type and isMaster: the first button of a row sends
		// 1 and the second sends 0. For example, fm_pro_hard_tv_btn2 sends (2, 0). Nothing is sent
		// until a summary with a non-empty course id has been set.
		if (v==fm_pro_easey_tv_btn1){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),1,1);
			}
		}else if (v==fm_pro_easey_tv_btn2){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),1,0);
			}
		}else if (v==fm_pro_hard_tv_btn1){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),2,1);
			}
		}else if (v==fm_pro_hard_tv_btn2){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),2,0);
			}
		}else if (v==fm_pro_hardst_tv_btn1){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),3,1);
			}
		}else if (v==fm_pro_hardst_tv_btn2){
			if(mathUnitSummary!=null&&!ResponseValidator.isEmpty(mathUnitSummary.getCourseId())){
				getNetWorker().requestChineseCourseExercise(mathUnitSummary.getUnitId(),mathUnitSummary.getCourseId(),3,0);
			}
		}

	}

	@Override
	public void callAfterDataBack(BaseRequest request) {
			
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();		switch (endpoint) {

		}
	}



	public void setData(MathUnitSummary mathUnitSummary){
		// Only the first non-null summary is kept; null and any later call are ignored, so the
		// fragment stays on one unit. setInfo runs at once, so the views must already have been
		// found.
		if (mathUnitSummary!=null&&this.mathUnitSummary==null){
			this.mathUnitSummary=mathUnitSummary;
			setInfo();

		}
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		case chinese_courseDetail:
			cancelProgressDialog();
			// The detail JSON is written into the existing summary, which setData must already
			// have set, and then all three rows are redrawn.
			mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
			setInfo();
			break;
		case chinese_course_exercise:
			cancelProgressDialog();
			// The row and flag are taken from the sent params rather than from the response. For
			// example, subjectType "3" and isMaster "0" set fault 3's status to 0 and redraw row
			// 3. A subject type outside 1 to 3 changes nothing.
			int subjectType=Integer.parseInt(request.getParams().get("subjectType"));
			int isMaster=Integer.parseInt(request.getParams().get("isMaster"));
			if(mathUnitSummary!=null){
				switch(subjectType){
				case 1:
					showTextDialog("标记成功");
					mathUnitSummary.setFault1Status(isMaster);
					setEasyBg();
					// Type 8 is posted after each successful mark so that subscribers elsewhere
					// can react to it.
					EventBus.getDefault().post(new BaseEvent(8));
					break;
				case 2:
					showTextDialog("标记成功");
					mathUnitSummary.setFault2Status(isMaster);
					setHardBg();
					EventBus.getDefault().post(new BaseEvent(8));
					break;
				case 3:
					showTextDialog("标记成功");
					mathUnitSummary.setFault3Status(isMaster);
					setHardstBg();
					EventBus.getDefault().post(new BaseEvent(8));
					break;
				}
			}
			break;
		}
	}

	private void setInfo(){
		if (mathUnitSummary!=null){

			// Each fault is loaded as UTF-8 HTML with a base URL, so '#' and '%' stay text.
			fm_mother_tv_content1.loadDataWithBaseURL(null, mathUnitSummary.getFault1(), "text/html", "UTF-8", null);
			fm_mother_tv_content2.loadDataWithBaseURL(null, mathUnitSummary.getFault2(), "text/html", "UTF-8", null);
			fm_mother_tv_content3.loadDataWithBaseURL(null, mathUnitSummary.getFault3(), "text/html", "UTF-8", null);
		}
		// The backgrounds are drawn from the three fault statuses after the content is loaded.
		setEasyBg();
		setHardBg();
		setHardstBg();
	}
	private void setEasyBg(){
		// Status 1 shows both views unselected, 2 selects view1 and 3 selects view2; any other
		// value leaves the backgrounds as they were.
		switch(mathUnitSummary.getFault1Status()){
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
	private void setHardBg(){
		// Applies the same mapping as setEasyBg, read from fault 2's status, to row 2.
		switch(mathUnitSummary.getFault2Status()){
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
	private void setHardstBg(){
		// Applies the same mapping as setEasyBg, read from fault 3's status, to row 3.
		switch(mathUnitSummary.getFault3Status()){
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
}
