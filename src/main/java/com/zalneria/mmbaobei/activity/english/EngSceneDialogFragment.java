/*
 * Runs a sentence-building drill over a list of scenes. setData or setSentenceList stores the
 * scenes and a start index, and loadSence shows the first sentence of that scene and plays its
 * audio. loadSence then splits the sentence into words and lays out one empty answer slot per
 * word, plus the same words as shuffled buttons. Tapping a button moves its word into the leftmost
 * empty slot and removes the button. Once no buttons are left, the slot texts are checked and the
 * result is sent through the network worker; a wrong answer reloads the scene. positionSence is
 * shared by loadSence, the voice button and the previous and next buttons.
 */
package com.zalneria.mmbaobei.activity.english;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.CommonUtil;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.util.ToastUtil;
import com.zalneria.frame.view.FlowLayout;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngSection;

import java.util.ArrayList;
import java.util.Random;

/**
 * 英语情景对话
 * Dialog
 */
public class EngSceneDialogFragment extends BaseFragment implements OnClickListener {

    private String courseID;

    private ImageView mScene_dialog_iv;
    private TextView mScene_dialog_tv_sentence_translation;
    private FlowLayout mScene_dialog_ll;
    private TextView mScene_dialog_tv_voice;
    private TextView mScene_dialog_tv_pre;
    private TextView mScene_dialog_tv_next;

    /**
     * Created in onCreate, paused in onPause and released in onDestroy; loadSence skips playback
     * while it is null.
     */
    private ExoMediaPlayer mmPlayer;
    //场景总集合
    private ArrayList<EngSection.Scene> scenes = new ArrayList<>();
    /**
     * Words of the current sentence in sentence order. One answer slot and one word button are
     * made per entry, so a four-word sentence gives four of each.
     */
    private ArrayList<String> words;
    /**
     * Answer slots of the current scene, left to right. The tap handler fills the first one whose
     * text is empty, and the answer check reads them front to back.
     */
    private ArrayList<SentenceWordHolder> viewHolderSentenceWords = new ArrayList<>();

    //下面答案框的布局
    private FlowLayout scene_dialog_sentence_ll;
    private TextView mScene_dialog_tv_num;
    //场景标志位
    private int positionSence;

    @Override
    public void callAfterDataBack(BaseRequest request) {
    }

    @Override
    public void callBackForGetDataSuccess(BaseRequest request,
                                          ApiResponse resp) {
    }

    @Override
    public void callBeforeDataBack(BaseRequest request) {
    }

    @Override
    protected void findView() {
        mScene_dialog_iv = (ImageView) rootView.findViewById(R.id.scene_dialog_iv);
        mScene_dialog_tv_sentence_translation = (TextView) rootView.findViewById(R.id.scene_dialog_tv_sentence_translation);
        mScene_dialog_ll = (FlowLayout) rootView.findViewById(R.id.scene_dialog_ll);
        mScene_dialog_tv_voice = (TextView) rootView.findViewById(R.id.scene_dialog_tv_voice);
        mScene_dialog_tv_pre = (TextView) rootView.findViewById(R.id.scene_dialog_tv_pre);
        mScene_dialog_tv_next = (TextView) rootView.findViewById(R.id.scene_dialog_tv_next);
        scene_dialog_sentence_ll = (FlowLayout) rootView.findViewById(R.id.scene_dialog_sentence_ll);
        mScene_dialog_tv_num = (TextView) rootView.findViewById(R.id.scene_dialog_tv_num);
    }

    /**
     * Builds the screen for scene num. The word buttons and answer slots are cleared before new
     * ones are added, so calling it again for the same scene restarts it with a fresh shuffle.
     */
    public void loadSence(final int num) {
        if (scenes == null || num < 0 || num > scenes.size()) {
            return;
        }
        try {
            // The counter is 1-based: num 0 of 5 scenes shows 1/5.
            mScene_dialog_tv_num.setText((num + 1) + "/" + scenes.size());
            // Only the first sentence of each scene is used, both here and in the voice and next
            // handlers.
            final EngSection.Scene.Sentence sentence = scenes.get(num).getSentenceList().get(0);
            if (sentence == null) {
                return;
            }
            mScene_dialog_tv_sentence_translation.setText(sentence.getTranslation());
            //把原来的孩子都清空
            mScene_dialog_ll.removeAllViews();
            //句子为空则不处理
            if (!ResponseValidator.isEmpty(sentence.getSentence())) {
                if (mmPlayer != null) {
                    mmPlayer.prepare(Uri.parse(sentence.getAudioUrl()));
                    mmPlayer.play();
                }
                // words keeps the words in sentence order. The answer check below compares against
                // CommonUtil.join(words).
                words = CommonUtil.splitWords(sentence.getSentence());
            } else {
                return;
            }
            //填充乱序柜子里的点击事件,每一个点击条目不一样
            //写一个点击事件,点击了就往下面的填充
            OnClickListener listener = new OnClickListener() {

                // One listener serves every word button because it reads the word from the tapped
                // view's own text. Each button is removed once used and slots fill left to right,
                // so the tap order becomes the answer order and a placed word cannot be taken
                // back.
                @Override
                public void onClick(View v) {
                    //拿到我点击view显示的值
                    String strClick = ((TextView) v).getText().toString();
                    //把正在填充到最下面的集合
                    //1.怎么知道自己填充到那个条目里面
                    //2.显示数据
                    for (SentenceWordHolder holder : viewHolderSentenceWords) {
                        String word = holder.wordView.getText().toString();
                        //如果这个条目是空缺的
                        if (ResponseValidator.isEmpty(word)) {
                            //找到显示框,加入框
                            holder.wordView.setText(strClick);
                            // Stopping at the first empty slot makes one tap fill exactly one
                            // slot. If a word appears twice, either of its buttons fits, since
                            // only the text is copied.
                            break;
                        }
                    }

                    //移出这个点击的view
                    ViewGroup parent = (ViewGroup) v.getParent();
                    // Removing the button is what lets the child count below reach zero once every
                    // word is placed.
                    parent.removeView(v);
                    //判断答案
                    String allStr = "";
                    //变量所有的集合
                    for (SentenceWordHolder holder : viewHolderSentenceWords) {
                        String word = holder.wordView.getText().toString();
                        // Slot texts are appended with nothing between them, so slots I, am, ok
                        // give Iamok.
                        allStr = allStr + word;
                    }
                    //如果可选的单词都用完了
                    if (mScene_dialog_ll.getChildCount() == 0) {
                        //判断答案
                        if (allStr.equals(CommonUtil.join(words))) {
                            ToastUtil.show(getActivity(), "拼写正确！！");
                            // The result is sent with the sentence's unit, course, section and
                            // sentence ids; the last argument is 1 here and 0 for a wrong answer.
                            getNetWorker().requestEnglishSectionExercise(sentence.getUnitId(), sentence.getCourseId(), sentence.getSectionId(), 2, sentence.getId(),1);
                            //自动播放
                            if (mmPlayer != null) {
                                // On a correct answer the sentence audio is played again.
                                mmPlayer.prepare(Uri.parse(sentence.getAudioUrl()));
                                mmPlayer.play();
                            }
                        } else {
                            //答错则重新加载当前场景
                            getNetWorker().requestEnglishSectionExercise(sentence.getUnitId(), sentence.getCourseId(), sentence.getSectionId(), 2, sentence.getId(),0);
                            ToastUtil.show(getActivity(), "拼写错误！！");
                            // Reloading rebuilds the empty slots and reshuffles the buttons for
                            // the same scene, so the learner starts the sentence over.
                            loadSence(positionSence);
                        }
                    }
                }
            };
            //给显示框添加外形设置
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) ResponseValidator.dpToPx(getActivity(), 40));
            // Each word button gets wrap-content width, a height of 40 dp and a 10 dp right
            // margin, both passed through dpToPx.
            params.setMargins(0, 0, (int) ResponseValidator.dpToPx(getActivity(), 10), 0);


            //开始添加view,不正确的view和显示框
            //最下面的框集合
            viewHolderSentenceWords.clear();
            //最下面的view框
            scene_dialog_sentence_ll.removeAllViews();

            for (int i = 0; i < words.size(); i++) {
                View slot = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_sentence_word, null);
                SentenceWordHolder holder = new SentenceWordHolder(slot);
                // The minimum slot width grows with word length, so longer words get wider empty
                // slots. For example, a 5-letter word gives 5 * 40 = 200 pixels.
                holder.wordView.setMinWidth(words.get(i).length() * 40);
                viewHolderSentenceWords.add(holder);
                scene_dialog_sentence_ll.addView(holder.itemView);
            }

            // Buttons are made in sentence order, then moved to the layout by repeatedly picking a
            // random remaining index and removing it. With three words the first pick is one of
            // three, the next one of two and the last is forced, so any of the 6 orders can
            // appear.
            ArrayList<TextView> randomList = new ArrayList<>();
            //添加可选的单词
            for (int i = 0; i < words.size(); i++) {
                TextView wordButton = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_word_read_dul, null);
                wordButton.setText(words.get(i));
                wordButton.setLayoutParams(params);
                //添加点击事件
                wordButton.setOnClickListener(listener);
                randomList.add(wordButton);
            }
            //随机顺序添加到布局中,添加一个删除一个
            while (randomList.size() > 0){
                //取出一个随机元素的下标
                int index = new Random().nextInt(randomList.size());
                //根据随机数添加到当前布局
                mScene_dialog_ll.addView(randomList.get(index));
                //从集合删除一个
                randomList.remove(index);
            }


        } catch (Exception e) {
            // Any exception while building the scene is printed, and the screen stays as far as it
            // got.
            e.printStackTrace();
        }
    }

    /**
     * Voice replays the current sentence. Next and previous move positionSence by one and reload,
     * or show a toast when already at the last or first scene.
     */
    @Override
    public void onClick(View v) {
        if (v == mScene_dialog_tv_voice) {
            try {
                // Reads the same first sentence that loadSence showed for positionSence.
                EngSection.Scene.Sentence sentence = scenes.get(positionSence).getSentenceList().get(0);
                mmPlayer.stop();
                mmPlayer.prepare(Uri.parse(sentence.getAudioUrl()));
                mmPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (v == mScene_dialog_tv_next) {
            try {
                EngSection.Scene.Sentence sentence = scenes.get(positionSence).getSentenceList().get(0);
                String allStr = "";
                //变量所有的集合
                for (SentenceWordHolder holder : viewHolderSentenceWords) {
                    String word = holder.wordView.getText().toString();
                    allStr = allStr + word;
                }
                //没有下一个
                if (positionSence >= scenes.size() - 1) {
                    ToastUtil.show(getActivity(), "已经到最后一个场景了");
                    return;
                }
                positionSence = positionSence + 1;
                if (positionSence == scenes.size()) {
                    positionSence = 0;
                }
                loadSence(positionSence);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (v == mScene_dialog_tv_pre) {
            //没有上一个
            if(positionSence == 0){
                ToastUtil.show(getActivity(), "当前为第一个场景");
                return;
            }
            positionSence = positionSence - 1;
            if(positionSence < 0){
                positionSence = scenes.size() - 1;
            }
            loadSence(positionSence);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_eng_scene_dialog);
        super.onCreate(savedInstanceState);
        // Each fragment instance owns one player, which onDestroy releases.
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
            // Audio stops when the fragment is paused; the player itself is kept until onDestroy.
            mmPlayer.pause();
        }
    }

    /**
     * Always starts from the first scene. A null section or an empty or null scene list leaves the
     * current scenes untouched.
     */
    public void setData(EngSection engSection) {
        if (engSection != null) {
            if (engSection.getSceneList() != null) {
                if (engSection.getSceneList().size() > 0) {
                    scenes = engSection.getSceneList();
                    positionSence = 0;
                    loadSence(positionSence);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        mScene_dialog_tv_voice.setOnClickListener(this);
        mScene_dialog_tv_pre.setOnClickListener(this);
        mScene_dialog_tv_next.setOnClickListener(this);
    }


    /**
     * Wraps one inflated answer slot and its text view; empty text marks the slot as unfilled.
     */
    class SentenceWordHolder {
        public View itemView;
        public TextView wordView;

        public SentenceWordHolder(View itemView) {
            this.itemView = itemView;
            this.wordView = (TextView) itemView.findViewById(R.id.item_scene_dialog_tv_sentence_word);
        }
    }

    /**
     * Like setData, but starts at the given scene index instead of 0.
     */
    public void setSentenceList(ArrayList<EngSection.Scene> sceneList, int position) {
        if(sceneList != null){
            if(sceneList.size() > 0){
                scenes = sceneList;
                positionSence = position;
                loadSence(positionSence);
            }
        }
    }
}
