/*
 * Lists the Chinese units for the signed-in user's grade as an expandable list and loads each
 * unit's lessons only when the unit is opened. A unit request, sent at start and on
 * pull-to-refresh, refills the shared list behind the adapter. A group click does one of three
 * things: it shows a "still being written" dialog, it asks for a term summary and opens that
 * screen, or it requests the unit's courses and records the clicked position in clickPosition. A
 * course reply is attached to the unit at that position and its group is expanded. A child click
 * opens a lesson screen chosen by course type, and only one group stays expanded at a time.
 */
package com.zalneria.mmbaobei.activity.chinese;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.util.ToastUtil;
import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.LoginPromptDialog;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.adapter.ChineseUnitAdapter2;
import com.zalneria.mmbaobei.model.MathClass;
import com.zalneria.mmbaobei.model.MathUnit;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;
import com.zalneria.mmbaobei.view.TitlePopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChUnitListActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView unit_list_listview;
    /**
     * Cleared and refilled in place on each unit reply rather than reassigned, because the adapter
     * was built with this reference.
     */
    private List<MathUnit> list = new ArrayList<>();
    /**
     * Group position of the most recent click that sent a course request; it is -1 until the first
     * such click.
     */
    private int clickPosition = -1;
    private TextView title_tv_right;
    private RefreshLoadmoreLayout unit_list_rfll;
    private ChineseUnitAdapter2 unitListAdapter;
    private TextView title_text;
    /**
     * Set by pull-to-refresh so that the next unit reply clears the adapter's selected group, then
     * reset.
     */
    private boolean isRefresh = false;
    private ImageButton title_ivn_left;

    /**
     * Sends the unit request for the current user's grade, or shows the login prompt when no user
     * is signed in.
     */
    private void chinese_unit() {
        if (BaseApplication.getInstance().getCurrentUser() == null) {

            LoginPromptDialog.showLoginDialog(mContext);
        } else {
            getNetWorker().requestChineseUnit(getApplicationContext().getCurrentUser().getGrade(), 1);
        }
    }

    /**
     * Builds the adapter on the first reply; later replies only notify it, since the list it shows
     * was changed in place.
     */
    private void setAdapter() {
        if (unitListAdapter == null) {
            unitListAdapter = new ChineseUnitAdapter2(ChUnitListActivity.this, list);
            unit_list_listview.setAdapter(unitListAdapter);
        } else {
            unitListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest) {
        // Stops the pull-to-refresh indicator before base handling, so a failed reload does not
        // leave it spinning.
        unit_list_rfll.refreshFailed();
        super.callBackForGetDataFailed(errorCode, baseRequest);
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, BaseRequest baseRequest, ApiResponse response) {
        // Only chinese_course and chinese_termSummary get their own messages; other endpoints go
        // to the base handling. For those two endpoints, an error code other than -3, 1001 or 1002
        // shows nothing.
        unit_list_rfll.refreshFailed();
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case chinese_course:
            case chinese_termSummary:
                switch (errorCode) {
                    case -3:
                        ToastUtil.show(mContext, "服务器错误");
                        break;
                    case 1001:
                    case 1002:
                        // An empty result with that exact message means the content is not ready
                        // yet, so it gets the "still being written" dialog instead of a toast.
                        if ("暂无数据".equals(response.getMessage())) {
                            showTextDialog("正在赶写");
                        } else {

                            ToastUtil.show(mContext, response.getMessage());
                        }
                        break;
                }
                break;
            default:

                super.callBackForGetDataFailed(errorCode, baseRequest, response);
                break;
        }
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest baseRequest, ApiResponse response) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case chinese_unit:
                cancelProgressDialog();
                unit_list_rfll.refreshSuccess();
                // After a pull-to-refresh the old selection no longer matches the reloaded list,
                // so the adapter's selected group is cleared.
                if (isRefresh) {
                    if (unitListAdapter != null)
                        unitListAdapter.setSelectedGroup(-1);
                    isRefresh = false;
                }

                JSONArray unitArray = response.getRawJson().optJSONArray("data");
                // The whole list is replaced by the parsed units, so course lists attached to the
                // old entries are dropped with them.
                this.list.clear();
                list.addAll(JsonListUtil.parseList(unitArray, MathUnit.class));
                setAdapter();
                break;
            case chinese_course:
                cancelProgressDialog();
                unit_list_rfll.refreshSuccess();

                JSONArray courseArray = response.getRawJson().optJSONArray("data");
                // clickPosition was set by the last group click that sent a course request. A reply
                // for another unit (an earlier click, or a list reloaded since) is dropped; that
                // unit asks again when it is next opened.
                if (clickPosition < list.size() && list.get(clickPosition).getId().equals(baseRequest.getParams().get("unitId"))) {
                    // Expanding the group fires onGroupExpand, which marks the group selected and
                    // collapses every other group.
                    list.get(clickPosition).setMathClasses(JsonListUtil.parseList(courseArray, MathClass.class));
                    setAdapter();

                    unit_list_listview.expandGroup(clickPosition);
                }
                break;
            case chinese_termSummary:
                cancelProgressDialog();

                // The summary screen gets the same unitId that the request carried, read back from
                // the request's params.
                Intent intent = new Intent(mContext, ChFinalUnitInforActivity.class);
                intent.putExtra("unitId", baseRequest.getParams().get("unitId"));
                startActivity(intent);
                break;
        }


    }

    @Override
    public void callBeforeDataBack(BaseRequest baseRequest) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        // No endpoint needs handling before its reply arrives.
        switch (source) {
            default:
                break;
        }

    }

    public void closeList(int position) {
        unit_list_listview.collapseGroup(position);
    }

    @Override
    public void findView() {
        title_ivn_left = (ImageButton) this.findViewById(R.id.title_ivn_left);
        title_tv_right = (TextView) this.findViewById(R.id.title_tv_right);
        title_text = (TextView) this.findViewById(R.id.title_text);
        unit_list_rfll = (RefreshLoadmoreLayout) this.findViewById(R.id.unit_list_rfll);
        unit_list_listview = (ExpandableListView) this.findViewById(R.id.unit_list_listview);

        unit_list_listview.setGroupIndicator(null);// 去掉分组指示器
    }

    @Override
    public void getExras() {

    }

    @Override
    @TargetApi(19)
    public void onClick(View v) {
        if (v == title_ivn_left) {
            finish();
        } else if (v == title_tv_right) {
            // The grade menu drops down below the title bar container ll_title.
            TitlePopupMenu menu = new TitlePopupMenu(mContext);
            menu.showAsDropDown(findViewById(R.id.ll_title));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_unitlist);

        super.onCreate(savedInstanceState);

        if (BaseApplication.getInstance().getCurrentUser() == null) {

            LoginPromptDialog.showLoginDialog(mContext);
        } else {
            // The grade label is set only when a user exists; without one, only the login prompt
            // is shown.
            title_tv_right.setText(getApplicationContext().getCurrentUser().getGradeSimStr());
            chinese_unit();
        }

    }

    @Override
    public void setListener() {
        title_text.setText("语文");
        title_ivn_left.setOnClickListener(this);
        title_tv_right.setOnClickListener(this);
        unit_list_rfll.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {

            @Override
            public void onRefresh(RefreshView refreshView) {
                // The flag is set before the request so that the success branch can clear the
                // stale group selection.
                isRefresh = true;
                chinese_unit();
            }

            @Override
            public void onLoadMore(RefreshView refreshView) {

            }
        });
        // Load-more is turned off, since a single unit reply replaces the whole list.
        unit_list_rfll.setLoadmoreable(false);
        unit_list_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps the adapter's notion of the selected group in step with the expanded one,
                // then collapses the rest.
                if (unitListAdapter != null)
                    unitListAdapter.setSelectedGroup(groupPosition);
                final int groupCount = unit_list_listview.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {// 关闭其他的Group
                        unit_list_listview.collapseGroup(i);
                    }
                }
                // Scrolls the list so that the expanded group's header is visible.
                unit_list_listview.setSelectedGroup(groupPosition);
            }
        });
        unit_list_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView apply its default expand or collapse
                // toggle; returning true consumes the click and the group stays as it is.
                if (unitListAdapter == null) {
                    return false;
                } else {

                    // A unit with zero courses never expands and shows the "still being written"
                    // dialog instead.
                    if (unitListAdapter.getGroupUnit(groupPosition).getCourseCount() == 0) {
                        showTextDialog("正在赶写");
                        return true;
                    } else if ((unitListAdapter.getGroupUnit(groupPosition).getUnitType() == 2) || (unitListAdapter.getGroupUnit(groupPosition).getUnitType() == 3)) {
                        getNetWorker().requestChineseTermSummary(unitListAdapter.getGroupUnit(groupPosition).getId());
                        return true;
                    } else if (unitListAdapter.getSelectedGroup() != groupPosition) {
                        // Courses are fetched only once per unit entry, and only when the unit is
                        // not already the selected group. The group still expands now, and the
                        // reply fills it in and expands it again.
                        if (unitListAdapter.getGroupUnit(groupPosition).getMathClasses() == null) {
                            clickPosition = groupPosition;
                            getNetWorker().requestChineseCourse(unitListAdapter.getGroupUnit(groupPosition).getId());

                            return false;
                        } else {
                            return false;
                        }
                    }
                }
                // Clicking the already-selected group falls through to the default toggle.
                return false;
            }

        });
        unit_list_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opening any lesson requires a non-empty authorization; without one, the login
                // prompt is shown instead.
                if (isNull(getNetWorker().authorization)) {
                    LoginPromptDialog.showLoginDialog(mContext);
                } else if (unitListAdapter != null && unitListAdapter.getChildClass(groupPosition, childPosition) != null
                   && !isNull(unitListAdapter.getChildClass(groupPosition, childPosition).getCourseId())) {
                        // The course type picks the target. Type 2 with hasDetail 0 shows the
                        // dialog, type 2 with hasDetail 1 opens ChUnitInforActivity, and any other
                        // type, such as 1, opens ChClassInforActivity.
                        if (unitListAdapter.getChildClass(groupPosition, childPosition).getHasDetail() == 0 &&
                                2 == unitListAdapter.getChildClass(groupPosition, childPosition).getCourseType()) {
                            showTextDialog("正在赶写");
                        } else if (unitListAdapter.getChildClass(groupPosition, childPosition).getCourseType() == 2) {
                            Intent intent = new Intent(mContext, ChUnitInforActivity.class);
                            intent.putExtra("courseId", unitListAdapter.getChildClass(groupPosition, childPosition).getCourseId());
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(mContext, ChClassInforActivity.class);
                            intent.putExtra("courseId", unitListAdapter.getChildClass(groupPosition, childPosition).getCourseId());
                            startActivity(intent);
                        }

                }
                // Always returns false, whichever branch ran.
                return false;
            }

        });
    }

}
