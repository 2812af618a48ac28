/*
 * Runs a spelling exercise in which each word's letters appear as shuffled tiles that the user
 * taps in order to rebuild the word. setData or setWordList supply the list and call loadWord,
 * which shows the image, plays the audio, clears the typed text and lays out fresh tiles. Each tap
 * appends the tile's letter and removes the tile. A full match reports success to the server;
 * using up every tile without a match reports failure and reloads the same word with a new
 * shuffle. The next and previous buttons step through the list without wrapping, and the player
 * lives from onCreate to onDestroy and is paused in onPause.
 */
package com.zalneria.mmbaobei.activity.english;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.StringUtil;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.frame.view.FlowLayout;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngSection;
import com.zalneria.mmbaobei.model.EngSection.Word;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public class EngWordReadFragment extends BaseFragment implements
		OnClickListener {

	private String courseId;
	private ImageView mWord_read_word_iv;
	private ImageView mWord_read_iv;
	private TextView mWord_read_tv_word;
	private FlowLayout mWord_read_ll;
	private TextView mWord_read_tv_voice;
	private TextView mWord_read_tv_pre;
	private TextView mWord_read_tv_next;
	/**
	 * The words of the current exercise; position indexes into it and stays -1 until setData or
	 * setWordList supplies a list.
	 */
	private ArrayList<Word> engWordList = new ArrayList<EngSection.Word>();
	private int position = -1;
	private ExoMediaPlayer mmPlayer;
	private TextView mWord_read_tv_num;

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
	protected void findView() {
		mWord_read_word_iv = (ImageView) rootView
				.findViewById(R.id.word_read_word_iv);
		mWord_read_iv = (ImageView) rootView.findViewById(R.id.word_read_iv);
		mWord_read_tv_word = (TextView) rootView
				.findViewById(R.id.word_read_tv_word);
		mWord_read_ll = (FlowLayout) rootView.findViewById(R.id.word_read_ll);
		mWord_read_tv_voice = (TextView) rootView
				.findViewById(R.id.word_read_tv_voice);
		mWord_read_tv_pre = (TextView) rootView
				.findViewById(R.id.word_read_tv_pre);
		mWord_read_tv_next = (TextView) rootView
				.findViewById(R.id.word_read_tv_next);
		mWord_read_tv_num = (TextView) rootView
				.findViewById(R.id.word_read_tv_num);
	}

	@Override
	protected void setListener() {
		mWord_read_tv_voice.setOnClickListener(this);
		mWord_read_tv_pre.setOnClickListener(this);
		mWord_read_tv_next.setOnClickListener(this);
	}

	/**
	 * The caller must pass an index inside engWordList, because get would throw otherwise. The
	 * counter reads "position+1/size", so index 0 of 5 words shows "1/5". Calling this again for
	 * the same word is how a failed attempt resets: the typed text is cleared and every tile is
	 * rebuilt.
	 */
	private void loadWord(final int position) {
		final Word word = engWordList.get(position);
		mWord_read_tv_num.setText((position + 1) + "/" + engWordList.size());
		Glide.with(BaseApplication.getInstance()).load(word.getImgUrl())
				.into(mWord_read_word_iv);
		if (mmPlayer != null) {
			mmPlayer.stop();
			mmPlayer.prepare(Uri.parse(word.getAudioUrl()));
			mmPlayer.play();
		}
		mWord_read_tv_word.setText("");
		mWord_read_ll.removeAllViews();

		if (!ResponseValidator.isEmpty(word.getWord())) {
			String chars[] = StringUtil.splitToChars(word.getWord());
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView textView = (TextView) v;
					String str = textView.getText().toString();
					mWord_read_tv_word.append(str);
					((ViewGroup) v.getParent()).removeView(v);
					if (mWord_read_tv_word.getText().toString()
							.equals(word.getWord())) {
						ToastUtil.show(getActivity(), "拼写正确！！");
						// The last argument is 1 for a correct spelling here and 0 for a failed
						// one below.
						getNetWorker().requestEnglishSectionExercise(word.getUnitId(),
								word.getCourseId(), word.getSectionId(), 1,
								word.getWordId(), 1);
						mmPlayer.prepare(Uri.parse(word.getAudioUrl()));
						mmPlayer.play();
					} else {
						// A wrong guess is judged only once no tiles remain. For "cat" typed as
						// "tac", the third tap empties the layout, reports 0 and reloads the word.
						if (mWord_read_ll.getChildCount() == 0) {
							ToastUtil.show(getActivity(), "拼写错误！！");
							getNetWorker().requestEnglishSectionExercise(word.getUnitId(),
									word.getCourseId(), word.getSectionId(), 1,
									word.getWordId(), 0);
							loadWord(position);
						}

					}
				}
			};
			ArrayList<String> letters = new ArrayList<String>();

			// Every char is kept, so a word with repeated letters such as "book" gets two "o"
			// tiles.
			for (int i = 0; i < chars.length; i++) {
				letters.add(chars[i]);
			}

			// lay the letters out in random order
			while (letters.size() > 0) {
				Random random = new Random();
				int index = random.nextInt(letters.size());
				String letter = letters.get(index);
				TextView tile = (TextView) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.item_word_read_dul, null);
				tile.setText(letter);
				tile.setOnClickListener(onClickListener);
				mWord_read_ll.addView(tile);
				letters.remove(index);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mWord_read_tv_voice) {
			try {
				// An out-of-range position throws at this get and lands in the catch below, so
				// when no word is set the tap only logs a trace.
				Word word = engWordList.get(position);
				if (position >= 0 && position < engWordList.size()) {
					mmPlayer.stop();
					mmPlayer.prepare(Uri.parse(word.getAudioUrl()));
					mmPlayer.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (v == mWord_read_tv_next) {
			//current == last
			if (position >= (engWordList.size() - 1)) {
				ToastUtil.show(getActivity(), "已经到最后一个单词了");
				return;
			}
			Word word = engWordList.get(position);
			position++;
			if (position == engWordList.size()) {
				position = 0;
			}
			loadWord(position);
		}
		if (v == mWord_read_tv_pre) {
			// Going back stops at the first word (or before any word is set) instead of wrapping.
			if (position <= 0) {
				ToastUtil.show(getActivity(), "当前为第一个单词");
				return;
			}
			position--;
			if (position < 0) {
				position = engWordList.size() - 1;
			}
			loadWord(position);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_eng_word_read);
		super.onCreate(savedInstanceState);
		// loadWord skips playback while the player is still null.
		mmPlayer = new ExoMediaPlayer(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mmPlayer != null) {
			mmPlayer.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mmPlayer != null) {
			mmPlayer.pause();
		}
	}

	public void setData(EngSection section) {
		// A null or empty section is ignored and the current list stays; otherwise the exercise
		// restarts at the first word.
		if (section != null && section.getWordList() != null
				&& section.getWordList().size() > 0) {
			engWordList = section.getWordList();
			position = 0;
			loadWord(position);
		}

	}

	public void setWordList(ArrayList<Word> wordList, int position) {
		// The list is stored by reference and position goes to loadWord unchecked, so it must be a
		// valid index.
		this.engWordList = wordList;
		this.position = position;
		loadWord(this.position);
	}

}
