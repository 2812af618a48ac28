/*
 * Plays an English scene lesson for the courseId passed in the launching intent. When that id is
 * present, it requests the scene data and hands the audio URL, lyric URL and parsed scene list to
 * the MainSenceLayout. The back, previous, play/pause and next buttons then drive that layout. The
 * screen is kept on and shown full-screen, playback pauses in onPause, and finish calls release on
 * the layout.
 */
package com.zalneria.mmbaobei.activity.english;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngSence;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.ArrayList;

public class EngMainSenceActivity extends BaseActivity implements View.OnClickListener {

    private String courseId;

    private ImageView mEng_mainsence_iv_left;
    private ImageView mEng_mainsence_iv_right;
    private ImageView mEng_mainsence_iv_back;

    private ImageView mEng_mainsence_iv_play;
    private MainSenceLayout mEng_mainsence_iv;


    @Override
    public void callAfterDataBack(BaseRequest request) {
        // Closes the progress dialog that callBeforeDataBack opened for the scene request,
        // whatever the outcome of the reply.
        cancelProgressDialog();
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest baseRequest, ApiResponse response) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case english_scene:
                // A missing audioUrl or lrcUrl becomes an empty string rather than null before it
                // reaches setupPlayer.
                String audioUrl = response.getData().optString("audioUrl", "");
                String lrcUrl = response.getData().optString("lrcUrl", "");
                // The scenes come from the "sceneList" array inside the reply's data object.
                ArrayList<EngSence> data = JsonListUtil.parseList(response.getData().optJSONArray("sceneList"), EngSence.class);
                mEng_mainsence_iv.setupPlayer(audioUrl, lrcUrl, data);
                break;
        }
    }

    @Override
    public void callBeforeDataBack(BaseRequest baseRequest) {
        ApiEndpoint source = (ApiEndpoint) baseRequest.getSource();
        switch (source) {
            case english_scene:
                // The progress dialog stays up until callAfterDataBack runs for this request.
                showProgressDialog("加载场景数据");
                break;
        }
    }

    @Override
    public void findView() {
        mEng_mainsence_iv = (MainSenceLayout) findViewById(R.id.eng_mainsence_iv);
        mEng_mainsence_iv_left = (ImageView) findViewById(R.id.eng_mainsence_iv_left);
        mEng_mainsence_iv_play = (ImageView) findViewById(R.id.eng_mainsence_iv_play);
        mEng_mainsence_iv_right = (ImageView) findViewById(R.id.eng_mainsence_iv_right);
        mEng_mainsence_iv_back = (ImageView) findViewById(R.id.eng_mainsence_iv_back);
    }

    @Override
    public void finish() {
        super.finish();
        if (mEng_mainsence_iv != null) {
        }
        mEng_mainsence_iv.release();
    }

    @Override
    public void getExras() {

    }

    @Override
    protected boolean immersionEnable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mEng_mainsence_iv_back) {
            finish();
        }
        if (v == mEng_mainsence_iv_left) {
            mEng_mainsence_iv.previousScene();
        }
        if (v == mEng_mainsence_iv_play) {
            // The icon is set to match the state just entered: after pausing it shows the pause
            // image, and after playing it shows the play image.
            if (mEng_mainsence_iv.isPlaying()) {
                mEng_mainsence_iv.pause();

                mEng_mainsence_iv_play.setImageResource(R.mipmap.eng_mainsence_pause);
            } else {
                mEng_mainsence_iv.play();

                mEng_mainsence_iv_play.setImageResource(R.mipmap.eng_mainsence_play);
            }
        }
        if (v == mEng_mainsence_iv_right) {
            mEng_mainsence_iv.nextScene();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep-screen-on, the layout and full-screen mode are all applied before super.onCreate
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mainsence);
        setfull();

        super.onCreate(savedInstanceState);

        this.courseId = getIntent().getStringExtra("courseId");
        // The scene request is sent only for a non-empty courseId; otherwise no data arrives and
        // setupPlayer is never called.
        if (!ResponseValidator.isEmpty(this.courseId))
            this.getNetWorker().requestEnglishScene(this.courseId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        mEng_mainsence_iv.pause();
    }

    @Override
    public void setListener() {
        mEng_mainsence_iv_left.setOnClickListener(this);
        mEng_mainsence_iv_play.setOnClickListener(this);
        mEng_mainsence_iv_right.setOnClickListener(this);
        mEng_mainsence_iv_back.setOnClickListener(this);
    }
}
