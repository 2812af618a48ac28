/*
 * Hosts a four-page course screen: mother's reading, word reading, scene dialog and parents'
 * replies. The pages are switched by a ViewPager and kept in step with four radio buttons.
 * onCreate builds the page fragments with the course id taken from the intent and requests the
 * section. When the section arrives, it is kept in engSection and handed to the first page, while
 * the word and scene pages get it each time they are selected. A reply bar, shown only on the
 * first and last pages, posts a comment for the course and clears its input on success.
 */
package com.zalneria.mmbaobei.activity.english;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.BaseFragmentActivity;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.fragement.MotherFirtstEngFragment;
import com.zalneria.mmbaobei.fragement.ParentsReplysFragment;
import com.zalneria.mmbaobei.model.BaseEvent;
import com.zalneria.mmbaobei.model.EngSection;
import com.zalneria.mmbaobei.network.ApiEndpoint;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 课程详情
 */
public class EngSectionInforActivity extends BaseFragmentActivity implements
        OnClickListener {

    private ImageButton title_ivn_left;
    private TextView title_tv_right;
    private TextView title_text;
    private RadioGroup type;
    private RadioButton rbt0;
    private RadioButton rbt1;
    private RadioButton rbt2;
    private RadioButton rbt3;
    private View class_infor_reply_view;
    private ViewPager class_infor_viewpager;


    /**
     * Pages in ViewPager order: indexes 0 to 3 match rbt0 to rbt3 and the branches in
     * onPageSelected.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private MotherFirtstEngFragment motherFirstFragment;
    private EngWordReadFragment engWordReadFragment;
    private EngSceneDialogFragment engSceneDialogFragment;
    private ParentsReplysFragment parentsReplysFragment;

    private String courseId;
    private EditText class_infor_reply_et;
    private TextView class_infor_tv_reply_num;
    private FrameLayout class_infor_fl_reply_num;


    /**
     * Keeps the radio buttons and the reply bar in step with the page shown, whether it was swiped
     * to or chosen with a radio button.
     */
    private class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                //妈妈自读
                rbt0.setChecked(true);
                class_infor_reply_view.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                //单词拼读
                rbt1.setChecked(true);
                // Pages 1 and 2 receive the section only when selected, so they get whatever
                // engSection holds then, which is null before the request succeeds. The scene page
                // ignores null and otherwise restarts at its first scene on every selection.
                engWordReadFragment.setData(engSection);
                class_infor_reply_view.setVisibility(View.GONE);
            } else if (position == 2) {
                //情景对话
                rbt2.setChecked(true);
                engSceneDialogFragment.setData(engSection);
                class_infor_reply_view.setVisibility(View.GONE);
            } else if (position == 3) {
                //家长评论
                rbt3.setChecked(true);
                class_infor_reply_view.setVisibility(View.VISIBLE);
            }
        }
    }

    // 数据源适配
    private void initData() {
        // The adapter hands out the prebuilt fragments, so each position always maps to the same
        // instance.
        class_infor_viewpager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        class_infor_viewpager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps every other page alive, so all fragments stay
        // created while the user moves between them.
        class_infor_viewpager.setOffscreenPageLimit(3);
    }

    @Override
    public void callAfterDataBack(BaseRequest request) {
        // Closes the progress dialog opened in callBeforeDataBack for either request.
        cancelProgressDialog();
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request,
                                          ApiResponse resp) {
        ApiEndpoint action = (ApiEndpoint) request.getSource();
        switch (action) {
            case english_section:
                if (resp.getData() == null) {
                    ToastUtil.show(mContext, "暂无数据");
                    break;
                }
                // Kept for the word and scene pages, which read it in onPageSelected.
                engSection = new EngSection(resp.getData());
                class_infor_tv_reply_num.setText(engSection.getCommentNum());
                motherFirstFragment.setData(engSection);
                break;
            case user_comment_add:
                cancelProgressDialog();
                showTextDialog("评论成功");
                // Posts BaseEvent(6) on the default EventBus so subscribers learn that a comment
                // was added.
                EventBus.getDefault().post(new BaseEvent(6));
                //清空评论框
                class_infor_reply_et.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
        ApiEndpoint action = (ApiEndpoint) request.getSource();
        switch (action) {
            case english_section:
                showProgressDialog("正在加载section");
                break;
            case user_comment_add:
                showProgressDialog("正在评论");
                break;
            default:
                break;
        }
    }

    /**
     * Null until the english_section request succeeds.
     */
    private EngSection engSection;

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
        class_infor_reply_view = findViewById(R.id.class_infor_reply_view);
        class_infor_viewpager = (ViewPager) findViewById(R.id.class_infor_viewpager);

        class_infor_reply_et = (EditText) findViewById(R.id.class_infor_reply_et);
        class_infor_tv_reply_num = (TextView) findViewById(R.id.class_infor_tv_reply_num);
        class_infor_fl_reply_num = (FrameLayout) findViewById(R.id.class_infor_fl_reply_num);
    }

    /**
     * Reads courseId from the intent. It has to run before onCreate builds the page bundles, which
     * copy courseId as it stands at that point.
     */
    @Override
    public void getExras() {
        //拿到课程id
        courseId = mIntent.getStringExtra("courseId");
    }

    @Override
    public void onClick(View v) {
        // Radio taps only change the page; the checked state then follows from onPageSelected.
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
        } else if (v == class_infor_fl_reply_num) {
            if (isNull(courseId)) {
                showTextDialog("课程信息错误");
                return;
            }
            if (isNull(getEditContent(class_infor_reply_et))) {
                showTextDialog("评论内容不能为空");
                return;
            }
            // Sent only when isNull passes for both courseId and the input text; the dialog and
            // clearing of the input happen in the callbacks.
            getNetWorker().requestAddComment("5", courseId, getEditContent(class_infor_reply_et));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_infor_eng);
        // Page fragments saved before a recreate are not restored: the pages are built anew below
        // and the reloaded data goes to them.
        super.onCreate(null);

        // 添加四个界面

        //第一个界面
        motherFirstFragment = new MotherFirtstEngFragment();
        // Every page gets the same courseId in its arguments.
        Bundle bundle1 = new Bundle();
        bundle1.putString("courseId", courseId);
        motherFirstFragment.setArguments(bundle1);
        fragments.add(motherFirstFragment);

        //第二个界面
        engWordReadFragment = new EngWordReadFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("courseId", courseId);
        engWordReadFragment.setArguments(bundle2);
        fragments.add(engWordReadFragment);

        //第三个界面
        engSceneDialogFragment = new EngSceneDialogFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("courseId", courseId);
        engSceneDialogFragment.setArguments(bundle3);
        fragments.add(engSceneDialogFragment);

        //第四个界面
        parentsReplysFragment = new ParentsReplysFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("courseId", courseId);
        parentsReplysFragment.setArguments(bundle4);
        fragments.add(parentsReplysFragment);

        // The adapter is set before the request is made, so the pages exist when the section
        // arrives.
        initData();
        //判断合法性
        if (!ResponseValidator.isEmpty(courseId)) {
            // Without a course id no section is requested, and the pages receive no data.
            getNetWorker().requestEnglishSection(courseId);
        }
    }

    @Override
    public void setListener() {
        title_text.setText("第一单元");
        title_ivn_left.setOnClickListener(this);
        title_tv_right.setOnClickListener(this);
        class_infor_fl_reply_num.setOnClickListener(this);
        rbt0.setOnClickListener(this);
        rbt1.setOnClickListener(this);
        rbt2.setOnClickListener(this);
        rbt3.setOnClickListener(this);
        // Radio clicks and swipes both end up in this listener, which does the page-specific work.
        class_infor_viewpager.setOnPageChangeListener(new PageChangeListener());
    }
}
