/*
 * Shows the term summary for one Chinese unit as three swipeable pages with a comment box below
 * them. onCreate requests the term summary for the unitId from the intent, builds the three page
 * fragments and binds them to the ViewPager. When the reply succeeds, the shared MathUnitSummary
 * is filled from the reply's "data" object, the title and comment count are updated, and the same
 * object is handed to the first two pages. The layout's four tab buttons are cut to three by
 * hiding rbt1, and onClick and PageChangeListener keep the remaining tabs and the pager in step.
 * Comments are checked locally and confirmed through the same success callback.
 */
package com.zalneria.mmbaobei.activity.chinese;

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
import com.zalneria.mmbaobei.fragement.ParentsFinalChFragment;
import com.zalneria.mmbaobei.fragement.UnitFinaSummaryChFragment;
import com.zalneria.mmbaobei.fragement.WebViewChFragemnt;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

/**
 * 语文学期总结详情界面
 */

public class ChFinalUnitInforActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Back button; onClick finishes the activity.
     */
    private ImageButton title_ivn_left;

    private TextView title_text;

    /**
     * Registered for clicks in setListener but matched by no branch in onClick.
     */
    private TextView title_tv_right;

    /**
     * Selects page 0, the unit summary page.
     */
    private RadioButton rbt0;
    /**
     * The layout's rbt1 (孩子薄弱点) has no page here and is hidden; rbt2 (名校试卷) selects the
     * second page, index 1, and rbt3 the third, index 2.
     */
    private RadioButton rbt2;
    private RadioButton rbt3;

    private RadioGroup type;
    private ViewPager class_infor_viewpager;
    /**
     * Page fragments are created once in onCreate; the adapter returns these instances and the
     * success callback pushes data into the first two.
     */
    private UnitFinaSummaryChFragment unitSummaryFragment;
    private WebViewChFragemnt webViewFragemnt1;
    private ParentsFinalChFragment parentsFragment;

    private EditText class_infor_reply_et;
    private TextView class_infor_tv_reply_num;
    private TextView class_infor_reply_tv_send;

    /**
     * Created in onCreate and refilled in place by each term-summary reply; the pages given
     * setData all share this one object.
     */
    private MathUnitSummary mathUnitSummary;
    /**
     * Read from the intent extra "unitId"; it is both the term-summary key and the target id for
     * posted comments.
     */
    private String unitId;

    /**
     * The reply is handled in callBackForGetDataSuccess under chinese_termSummary;
     * callBeforeDataBack shows no progress dialog for it.
     */
    private void chinese_termSummary() {
        getNetWorker().requestChineseTermSummary(unitId);
    }

    private void initData() {
        // Page order here must match the tab mapping in onClick and PageChangeListener: 0 summary,
        // 1 web view, 2 parents.
        class_infor_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Any index outside 0-2 also returns parentsFragment, though getCount keeps
                // positions in that range.
                return position == 0 ? unitSummaryFragment : (position == 1 ? webViewFragemnt1 : position == 2 ? parentsFragment : parentsFragment);
            }
        });
        class_infor_viewpager.setCurrentItem(0);
        // With three pages, a limit of 3 keeps every page within range of the current one, so
        // built pages are retained while swiping.
        class_infor_viewpager.setOffscreenPageLimit(3);

    }

    private void setInfo() {
        if (mathUnitSummary != null) {
            // Unlike the course and unit screens, the title here comes from getUnitTitle; the
            // count is turned into a String before setText.
            title_text.setText(mathUnitSummary.getUnitTitle());
            class_infor_tv_reply_num.setText(mathUnitSummary.getCommentNum() + "");
        }
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        // The request's source is cast to ApiEndpoint to tell replies apart; endpoints with no
        // case are ignored.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_comment_add:
                cancelProgressDialog();

                showTextDialog("评论成功");

                // Posts BaseEvent(6) on the default EventBus so any subscriber to it learns a
                // comment was added.
                EventBus.getDefault().post(new BaseEvent(6));

                break;
            case chinese_termSummary:
                cancelProgressDialog();

                // optJSONObject yields null rather than throwing when "data" is missing or not an
                // object; the summary is filled in place.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                unitSummaryFragment.setData(mathUnitSummary);
                // parentsFragment gets no summary; it only has the unitId from its arguments.
                webViewFragemnt1.setData(mathUnitSummary);

                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        // Only comment posting shows a progress dialog before its reply.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_comment_add:
                showProgressDialog("正在评论");
                break;
        }
    }

    @Override
    public void findView() {
        title_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);

        title_tv_right = (TextView) findViewById(R.id.title_tv_right);

        title_text = (TextView) findViewById(R.id.title_text);

        type = (RadioGroup) findViewById(R.id.type);
        rbt0 = (RadioButton) findViewById(R.id.rbt0);
        rbt2 = (RadioButton) findViewById(R.id.rbt2);
        // rbt1 is hidden without being kept in a field, so it gets no listener and no page; GONE
        // also removes its space from the RadioGroup.
        findViewById(R.id.rbt1).setVisibility(View.GONE);
        rbt3 = (RadioButton) findViewById(R.id.rbt3);

        class_infor_viewpager = (ViewPager) findViewById(R.id.class_infor_viewpager);

        class_infor_reply_et = (EditText) findViewById(R.id.class_infor_reply_et);
        class_infor_tv_reply_num = (TextView) findViewById(R.id.class_infor_tv_reply_num);
        class_infor_reply_tv_send = (TextView) findViewById(R.id.class_infor_reply_tv_send);
    }

    @Override
    public void getExras() {
        // When isNull reports this missing, onClick refuses to send a comment.
        unitId = mIntent.getStringExtra("unitId");
    }

    @Override
    public void onClick(View v) {
        // rbt2 maps to index 1 and rbt3 to index 2. Clicks on title_tv_right and the reply count
        // match no branch and do nothing.
        if (v == title_ivn_left) {
            finish();
        } else if (v == rbt0) {
            class_infor_viewpager.setCurrentItem(0);
        } else if (v == rbt2) {
            class_infor_viewpager.setCurrentItem(1);
        } else if (v == rbt3) {
            class_infor_viewpager.setCurrentItem(2);
        } else if (v == class_infor_reply_tv_send) {
            // Checks run in order, a missing unit id first, then empty text; each failure shows a
            // dialog and sends nothing.
            if (isNull(unitId)) {
                showTextDialog("课程信息错误");
            } else if (isNull(getEditContent(class_infor_reply_et))) {
                showTextDialog("评论内容不能为空");
            } else {
                // The unit id is sent with the same "3" argument the course screens use; the reply
                // returns under user_comment_add.
                getNetWorker().requestAddComment("3", unitId, getEditContent(class_infor_reply_et));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unit_infor_ch);
        // Page fragments saved before a recreate are not restored: the pages are built anew below
        // and the reloaded data goes to them.
        super.onCreate(null);

        // Created before the request is sent so the success callback has an object to fill.
        mathUnitSummary = new MathUnitSummary();

        // unitId must already hold the intent extra here, since the request and every page
        // argument read it.
        chinese_termSummary();

        unitSummaryFragment = new UnitFinaSummaryChFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("unitId", unitId);
        unitSummaryFragment.setArguments(bundle1);

        webViewFragemnt1 = new WebViewChFragemnt();
        Bundle bundle2 = new Bundle();
        // For this page the unitId is stored under the key "courseId", while the other two pages
        // get it under "unitId".
        bundle2.putString("courseId", unitId);
        webViewFragemnt1.setArguments(bundle2);

        parentsFragment = new ParentsFinalChFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("unitId", unitId);
        parentsFragment.setArguments(bundle3);
        // Binds the adapter only after all three fragments exist, since getItem returns these
        // fields.
        initData();
    }

    @Override
    public void setListener() {
        title_ivn_left.setOnClickListener(this);

        title_tv_right.setOnClickListener(this);

        class_infor_tv_reply_num.setOnClickListener(this);
        class_infor_reply_tv_send.setOnClickListener(this);

        rbt0.setOnClickListener(this);
        rbt2.setOnClickListener(this);
        rbt3.setOnClickListener(this);

        // Keeps the tab buttons in step with swipes.
        class_infor_viewpager.setOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Page 1 checks rbt2 because rbt1 is hidden; the RadioGroup unchecks the other
            // buttons.
            if (position == 0) {
                rbt0.setChecked(true);
            } else if (position == 1) {
                rbt2.setChecked(true);
            } else if (position == 2) {
                rbt3.setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
