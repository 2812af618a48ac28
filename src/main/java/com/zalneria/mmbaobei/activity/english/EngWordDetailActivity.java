/*
 * Shows one English word at a time from a list passed in the launching Intent: its text, its image
 * loaded with Glide, its audio played through an ExoMediaPlayer, and a 1-based counter. onCreate
 * reads the "engWords" list and the "position" index, and loadWord fills the views for that index.
 * The next and previous buttons move position with wrap-around and call loadWord again. The voice
 * button replays the current word's audio, and the back button releases the player and finishes.
 * The network callbacks are empty, so this screen makes no requests of its own.
 */
package com.zalneria.mmbaobei.activity.english;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngWord;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class EngWordDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mTitle_ivn_left;
	private TextView mTitle_tv_right;
	private TextView mTitle_text;
	private ImageView mWord_d_iv;
	private TextView mWord_d_tv_word;
	private TextView mWord_d_tv_voice;
	private TextView mWord_d_tv_next;
	private TextView mWord_d_tv_pre;
	/**
	 * Filled from the "engWords" extra in onCreate; position indexes into it, and -1 means no word
	 * is selected.
	 */
	private ArrayList<EngWord> engWords = new ArrayList<EngWord>();
	private int position = -1;
	private ExoMediaPlayer mmPlayer;
	private TextView word_d_tv_num;

	@Override
	public void callAfterDataBack(BaseRequest request) {

	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {

	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {

	}

	@Override
	public void findView() {
		mTitle_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		mTitle_tv_right = (TextView) findViewById(R.id.title_tv_right);
		mTitle_text = (TextView) findViewById(R.id.title_text);
		mWord_d_iv = (ImageView) findViewById(R.id.word_d_iv);
		mWord_d_tv_word = (TextView) findViewById(R.id.word_d_tv_word);
		mWord_d_tv_voice = (TextView) findViewById(R.id.word_d_tv_voice);
		mWord_d_tv_next = (TextView) findViewById(R.id.word_d_tv_next);
		mWord_d_tv_pre = (TextView) findViewById(R.id.word_d_tv_pre);
		word_d_tv_num = (TextView) findViewById(R.id.word_d_tv_num);
	}

	@Override
	public void getExras() {

	}

	@Override
	public void setListener() {
		mWord_d_tv_voice.setOnClickListener(this);
		mWord_d_tv_next.setOnClickListener(this);
		mWord_d_tv_pre.setOnClickListener(this);
		mTitle_ivn_left.setOnClickListener(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_eng_word_detail);
		super.onCreate(savedInstanceState);
		mTitle_text.setText("单词详情");
		position = getIntent().getIntExtra("position", 0);
		mmPlayer = new ExoMediaPlayer(mContext);
		engWords = (ArrayList<EngWord>) getIntent().getSerializableExtra(
				"engWords");
		// Without the extra the list stays empty, so the taps below find no word to load.
		if (engWords == null) {
			engWords = new ArrayList<EngWord>();
		}
		// This second read replaces the one above and defaults to -1. A missing extra is moved to
		// 0 only when the list has words, so with 3 words and no extra the screen opens on index 0
		// and shows "1".
		position = getIntent().getIntExtra("position", -1);
		if (engWords != null && engWords.size() > 0) {
			if (position < 0) {
				position = 0;
			}
		}
		if (position >= 0) {
			loadWord(position);
		}

	}

	/**
	 * A position outside engWords (as in an empty list) loads nothing. The counter is 1-based, so
	 * index 0 shows "1".
	 */
	private void loadWord(int position) {
		if (position < 0 || position >= engWords.size()) {
			return;
		}
		EngWord word = engWords.get(position);
		mWord_d_tv_word.setText(word.getWord());
		Glide.with(BaseApplication.getInstance()).load(word.getImgUrl())
				.into(mWord_d_iv);
		// The previous word's audio is stopped before the new URL is prepared, so the old clip
		// does not keep playing under the new one.
		mmPlayer.stop();
		mmPlayer.prepare(Uri.parse(word.getAudioUrl()));
		mmPlayer.play();
		word_d_tv_num.setText((position + 1) + "");
	}

	@Override
	public void onClick(View v) {
		if (v == mTitle_ivn_left) {
			if (mmPlayer != null) {
				// Released before leaving; onDestroy releases it too, when the system back key
				// closes the screen.
				mmPlayer.release();
			}
			finish();
		}
		if (v == mWord_d_tv_voice) {
			// Replays the current word without changing position; a tap with no valid index does
			// nothing.
			if (position >= 0 && position < engWords.size()) {
				EngWord word = engWords.get(position);
				mmPlayer.stop();
				mmPlayer.prepare(Uri.parse(word.getAudioUrl()));
				mmPlayer.play();
			}
		}
		if (v == mWord_d_tv_next) {
			// Wraps forward: with 3 words, position 2 becomes 3, which equals the size, so it
			// resets to 0.
			position++;
			if (position == engWords.size()) {
				position = 0;
			}
			loadWord(position);
		}
		if (v == mWord_d_tv_pre) {
			// Wraps backward: with 3 words, position 0 becomes -1 and is set to size - 1, which is
			// 2.
			position--;
			if (position < 0) {
				position = engWords.size() - 1;
			}
			loadWord(position);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mmPlayer != null) {
			mmPlayer.release();
		}
	}

}
