/*
 * Shows one Chinese-language course as four swipeable pages with a comment box below them.
 * onCreate sends the course-detail request for the courseId taken from the intent, builds the four
 * page fragments with that id as their argument and binds them to the ViewPager. When the detail
 * reply succeeds, callBackForGetDataSuccess fills the one shared MathUnitSummary from the reply's
 * "data" object, updates the title and comment count, and hands that same object to the first
 * three pages. The radio buttons and the pager stay in step both ways: onClick moves the pager and
 * PageChangeListener checks the matching button. Comments are checked locally before sending and
 * confirmed through the same success callback.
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
import com.zalneria.mmbaobei.fragement.MotherWebViewChFragemnt;
import com.zalneria.mmbaobei.fragement.ParentsChFragment;
import com.zalneria.mmbaobei.fragement.ProblemChFragment;
import com.zalneria.mmbaobei.fragement.SceneChFragment;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.MathUnitSummary;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

/**
 * 语文课程详情界面
 */

public class ChClassInforActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Back button; onClick finishes the activity when it is tapped.
     */
    private ImageButton title_ivn_left;

    private TextView title_text;

    /**
     * Gets a click listener in setListener, but onClick has no branch for it, so tapping it does
     * nothing.
     */
    private TextView title_tv_right;

    /**
     * Tab buttons rbt0 to rbt3 stand for pager pages 0 to 3 in order, and both onClick and
     * PageChangeListener rely on that order.
     */
    private RadioButton rbt0;
    private RadioButton rbt1;
    private RadioButton rbt2;
    private RadioButton rbt3;

    private RadioGroup type;
    private ViewPager class_infor_viewpager;

    /**
     * Page fragments are created once in onCreate and held here, so the adapter returns the same
     * instances and the success callback can push data into them.
     */
    private MotherWebViewChFragemnt motherFirstFragment;
    private ProblemChFragment problemFragment;
    private SceneChFragment sceneChFragment;
    private ParentsChFragment parentsFragment;

    private EditText class_infor_reply_et;
    /**
     * Shows the comment count from the loaded summary; it is also registered for clicks, which
     * onClick ignores.
     */
    private TextView class_infor_tv_reply_num;
    private TextView class_infor_reply_tv_send;

    /**
     * Created in onCreate and refilled in place by each detail reply; the three pages that get
     * setData all receive this same object.
     */
    private MathUnitSummary mathUnitSummary;
    /**
     * Read from the intent extra "courseId"; when isNull reports it missing, onClick refuses to
     * send a comment.
     */
    private String courseId;

    /**
     * The reply is handled in callBackForGetDataSuccess under chinese_courseDetail;
     * callBeforeDataBack shows no progress dialog for it.
     */
    private void chinese_courseDetail() {
        getNetWorker().requestChineseCourseDetail(courseId);
    }

    private void initData() {
        // The adapter hands out the fragments kept in fields rather than creating new ones, so the
        // page order here must match the tab order in onClick and PageChangeListener.
        class_infor_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                // Maps 0 to the web view page, 1 to problems, 2 to scenes and 3 to parents; any
                // other index also returns parentsFragment, though getCount keeps positions to
                // 0-3.
                return position == 0 ? motherFirstFragment : (position == 1 ? problemFragment : position == 2 ? sceneChFragment : position == 3 ? parentsFragment : parentsFragment);
            }
        });
        class_infor_viewpager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps the other three within range of whichever page is
        // shown (from page 0, pages 1-3; from page 3, pages 0-2), so built pages are retained
        // while swiping.
        class_infor_viewpager.setOffscreenPageLimit(3);

    }

    private void setInfo() {
        // The title shows the course title, and the comment count is turned into a String before
        // setText.
        if (mathUnitSummary != null) {
            title_text.setText(mathUnitSummary.getCourseTitle());
            class_infor_tv_reply_num.setText(mathUnitSummary.getCommentNum() + "");
        }
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {

    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response) {
        // The request's source is cast to ApiEndpoint to tell replies apart; endpoints with no
        // case fall through the switch with no action.
        ApiEndpoint endpoint = (ApiEndpoint) request.getSource();
        switch (endpoint) {
            case user_comment_add:
                cancelProgressDialog();

                showTextDialog("评论成功");

                // Posts BaseEvent(6) on the default EventBus so any subscriber to that event
                // learns a comment was added.
                EventBus.getDefault().post(new BaseEvent(6));

                break;
            case chinese_courseDetail:
                cancelProgressDialog();

                // optJSONObject yields null rather than throwing when "data" is missing or not an
                // object; the shared summary is filled in place.
                mathUnitSummary.setJsonObject(response.getRawJson().optJSONObject("data"));
                setInfo();
                motherFirstFragment.setData(mathUnitSummary);
                problemFragment.setData(mathUnitSummary);
                // parentsFragment is not given the summary; it only has the courseId from its
                // arguments.
                sceneChFragment.setData(mathUnitSummary);

                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        // Only comment posting shows a progress dialog before its reply; the course-detail request
        // loads without one.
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
        rbt1 = (RadioButton) findViewById(R.id.rbt1);
        rbt2 = (RadioButton) findViewById(R.id.rbt2);
        rbt3 = (RadioButton) findViewById(R.id.rbt3);

        class_infor_viewpager = (ViewPager) findViewById(R.id.class_infor_viewpager);

        class_infor_reply_et = (EditText) findViewById(R.id.class_infor_reply_et);
        class_infor_tv_reply_num = (TextView) findViewById(R.id.class_infor_tv_reply_num);
        class_infor_reply_tv_send = (TextView) findViewById(R.id.class_infor_reply_tv_send);
    }

    @Override
    public void getExras() {
        courseId = mIntent.getStringExtra("courseId");
    }

    @Override
    public void onClick(View v) {
        // Tab taps move the pager, and the pager's listener then checks the same button, so both
        // routes end in agreement.
        if (v == title_ivn_left) {
            finish();
        } else if (v == rbt0) {
            class_infor_viewpager.setCurrentItem(0);
        } else if (v == rbt1) {
            class_infor_viewpager.setCurrentItem(1);
        } else if (v == rbt2) {
            class_infor_viewpager.setCurrentItem(2);
        } else if (v == rbt3) {
            class_infor_viewpager.setCurrentItem(3);
        } else if (v == class_infor_reply_tv_send) {
            // Checks run in order, a missing course id first, then empty input; each failure shows
            // a dialog and sends no request.
            if (isNull(courseId)) {
                showTextDialog("课程信息错误");
            } else if (isNull(getEditContent(class_infor_reply_et))) {
                showTextDialog("评论内容不能为空");
            } else {
                // The "3" argument is passed as is with the course id and the typed text; the
                // reply returns through callBeforeDataBack and callBackForGetDataSuccess under
                // user_comment_add.
                getNetWorker().requestAddComment("3", courseId, getEditContent(class_infor_reply_et));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_infor_ch);
        // Page fragments saved before a recreate are not restored: the pages are built anew below
        // and the reloaded data goes to them.
        super.onCreate(null);

        // Created before the detail request is sent so the success callback has an object to fill.
        mathUnitSummary = new MathUnitSummary();

        // courseId must already hold the intent extra here, since the request and every page
        // argument read it.
        chinese_courseDetail();

        // Each page gets its own Bundle with the same courseId under the key "courseId".
        motherFirstFragment = new MotherWebViewChFragemnt();
        Bundle bundle0 = new Bundle();
        bundle0.putString("courseId", courseId);
        motherFirstFragment.setArguments(bundle0);

        problemFragment = new ProblemChFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("courseId", courseId);
        problemFragment.setArguments(bundle1);

        sceneChFragment = new SceneChFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("courseId", courseId);
        sceneChFragment.setArguments(bundle2);

        parentsFragment = new ParentsChFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("courseId", courseId);
        parentsFragment.setArguments(bundle3);
        // Binds the adapter only after all four fragments exist, since getItem returns these
        // fields.
        initData();
    }

    @Override
    public void setListener() {
        title_ivn_left.setOnClickListener(this);

        title_tv_right.setOnClickListener(this);

        class_infor_reply_tv_send.setOnClickListener(this);
        class_infor_tv_reply_num.setOnClickListener(this);

        rbt0.setOnClickListener(this);
        rbt1.setOnClickListener(this);
        rbt2.setOnClickListener(this);
        rbt3.setOnClickListener(this);

        // Keeps the tab buttons in step when the user swipes instead of tapping.
        class_infor_viewpager.setOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Checking a RadioButton inside the RadioGroup unchecks the others, so only the tab
            // for the current page stays checked.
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

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
