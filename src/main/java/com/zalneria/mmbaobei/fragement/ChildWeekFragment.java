/*
 * Shows the weak lessons from a unit summary in a pull-to-refresh list. A summary arrives first
 * through setData, and later through a network reload that runs on pull-to-refresh or on event
 * type 8. A successful chinese_unitSummary response rewrites that same summary object. setInfo
 * then copies its weak course list into mathClasses, which is the list the adapter shows. The
 * success handler writes into the object that setData stored, so setData must have received a
 * non-null summary before any reload completes. Load-more is turned off.
 */
package com.zalneria.mmbaobei.fragement;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.CNListview;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.MathClassAdapter;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import java.util.ArrayList;

public class ChildWeekFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * The adapter keeps this exact list instance, so setInfo refills it in place and never
	 * replaces it.
	 */
	private ArrayList<MathClass> mathClasses = new ArrayList<MathClass>();
	private RefreshLoadmoreLayout fm_unit_summary_rfll;

	private CNListview fm_unit_summary_list1;

	private MathUnitSummary mathUnitSummary;
	private String courseId;
	private MathClassAdapter classAdapter;

	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataFailed(int errorCode, BaseRequest request) {
		// Ends the pull-to-refresh indicator before the base class handles the error, so a failed
		// reload does not leave the spinner running.
		fm_unit_summary_rfll.refreshFailed();
		super.callBackForGetDataFailed(errorCode, request);

	}
	
	@Override
	protected void callBackForGetDataFailed(int errorCode, BaseRequest request,
			ApiResponse response) {
		fm_unit_summary_rfll.refreshFailed();
		super.callBackForGetDataFailed(errorCode, request, response);
		
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		// The request source identifies the endpoint, and only chinese_unitSummary results are
		// shown here.
		ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
		switch (endpoint) {
		case chinese_unitSummary:
			cancelProgressDialog();
			fm_unit_summary_rfll.refreshSuccess();
			// Updates the existing summary instead of creating a new one, because setData accepts
			// only the first summary.
			mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
			setInfo();
			break;

		default:
			break;
		}

	}

	@Override
	public void callBeforeDataBack(BaseRequest baseRequest) {
		ApiEndpoint endpoint = (ApiEndpoint) baseRequest.getSource();
		switch (endpoint) {

		default:
			break;
		}

	}

	@Override
	protected void findView() {
		fm_unit_summary_rfll = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.fm_unit_summary_rfll);

		fm_unit_summary_list1 = (CNListview) rootView
				.findViewById(R.id.fm_unit_summary_list1);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fm_child_week);
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle holding "courseId", because every
		// reload sends this id.
		courseId = getArguments().getString("courseId");
	}

	@Override
	public void onEventMainThread(BaseEvent event) {

		super.onEventMainThread(event);

		// Event type 8 starts a fresh request for the unit summary.
		if (event.getType() == 8) {
			chinese_unitSummary();
		}
	}

	private void chinese_unitSummary() {

		getNetWorker().requestChineseUnitSummary(courseId);
	}

	@Override
	protected void setListener() {
		fm_unit_summary_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {

			@Override
			public void onRefresh(RefreshView refreshView) {
				chinese_unitSummary();
			}

			@Override
			public void onLoadMore(RefreshView refreshView) {

			}
		});
		// Only pull-to-refresh is used, because the summary is a single response and is not paged.
		fm_unit_summary_rfll.setLoadmoreable(false);

	}

	public void setData(MathUnitSummary mathUnitSummary) {
		// Only the first non-null summary is stored, and later calls are ignored, so any further
		// changes come through network responses.
		if (mathUnitSummary != null && this.mathUnitSummary == null) {
			this.mathUnitSummary = mathUnitSummary;

			setInfo();
		}
	}

	/**
	 * 设置展现
	 */
	private void setInfo() {
		if (mathUnitSummary != null) {
			// Clearing and refilling the list keeps it the same object the adapter holds, so
			// notifyDataSetChanged sees the new rows.
			mathClasses.clear();
			mathClasses.addAll(mathUnitSummary.getWeakCourseList());


			setClassAdapter();
		}
	}



	/*
	 * 薄弱课时
	 */
	private void setClassAdapter() {
		// The adapter is built once with the shared list and flag 1, and each later call only
		// refreshes the rows.
		if (classAdapter == null) {
			classAdapter = new MathClassAdapter(getActivity(), mathClasses,
					1);
			fm_unit_summary_list1.setAdapter(classAdapter);
		} else {
			classAdapter.notifyDataSetChanged();
		}
	}

}
