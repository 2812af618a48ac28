/*
 * Lists the words of one English unit and opens EngWordDetailActivity on the tapped word. onCreate
 * reads "unitId" from the Intent and, when it is not empty, asks getNetWorker() for the unit's
 * words; pull-to-refresh repeats that request, and load-more is turned off. callBeforeDataBack
 * shows a progress dialog and callAfterDataBack closes it. The success callback sets the title and
 * replaces the adapter's words with the parsed "wordList", and the failure callback ends the
 * refresh. The adapter's word list is the state shared by the response handling and the item
 * clicks.
 */
package com.zalneria.mmbaobei.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.frame.view.RefreshLoadmoreLayout;
import com.zalneria.frame.view.RefreshView;
import com.zalneria.mmbaobei.BaseActivity;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngClass;
import com.zalneria.mmbaobei.model.EngWord;
import com.zalneria.mmbaobei.network.ApiEndpoint;
import com.zalneria.mmbaobei.network.JsonListUtil;

import java.util.List;

import org.json.JSONException;

public class EngWordListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mTitle_ivn_left;
	private TextView mTitle_tv_right;
	private TextView mTitle_text;
	private RefreshLoadmoreLayout mEng_word_list_rfll;
	private ListView mEng_word_list_listview;
	private WordListAdapter itemEngWordAdapter;
	private EngClass engClass;
	/**
	 * The unit whose words are requested; when it is empty or missing, no request is sent, either
	 * from onCreate or from a refresh.
	 */
	private String unitId;

	@Override
	public void callAfterDataBack(BaseRequest request) {
		cancelProgressDialog();

	}

	@Override
	public void callBackForGetDataFailed(int status, BaseRequest request) {
		// Ends a pull-to-refresh that is running, so the list can be pulled again.
		mEng_word_list_rfll.refreshFailed();
		super.callBackForGetDataFailed(status, request);
	}

	@Override
	public void callBackForGetDataSuccess(BaseRequest request,
			ApiResponse response) {
		switch ((ApiEndpoint) request.getSource()) {
		case english_word:
			// Takes the title from the top-level JSON rather than from getData(), and falls back
			// to the default title when the key is absent.
			String unitTitle = response.getRawJson().optString("unitTitle",
					"词汇表");
			mTitle_text.setText(unitTitle);

			try {
				// The list is cleared before parsing, so a JSONException leaves it empty and skips
				// both notifyDataSetChanged and refreshSuccess.
				itemEngWordAdapter.words.clear();
				List<EngWord> engWords = JsonListUtil.parseList(
						response.getData().getJSONArray("wordList"),
						EngWord.class);
				itemEngWordAdapter.words.addAll(engWords);
				itemEngWordAdapter.notifyDataSetChanged();
				mEng_word_list_rfll.refreshSuccess();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBeforeDataBack(BaseRequest request) {
		switch ((ApiEndpoint) request.getSource()) {
		case english_word:
			showProgressDialog("正在获取单词列表");
			break;

		default:
			break;
		}

	}

	@Override
	public void findView() {
		mTitle_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		mTitle_tv_right = (TextView) findViewById(R.id.title_tv_right);
		mTitle_text = (TextView) findViewById(R.id.title_text);
		mEng_word_list_rfll = (RefreshLoadmoreLayout) findViewById(R.id.eng_word_list_rfll);
		mEng_word_list_listview = (ListView) findViewById(R.id.eng_word_list_listview);
	}

	@Override
	public void getExras() {
	}

	@Override
	public void setListener() {
		mTitle_ivn_left.setOnClickListener(this);
		mEng_word_list_rfll
				.setOnStartListener(new RefreshView.RefreshLoadmoreListener() {

					@Override
					public void onRefresh(RefreshView refreshView) {
						if (!ResponseValidator.isEmpty(unitId)) {
							getNetWorker().requestEnglishWord(unitId);
						}
					}

					@Override
					public void onLoadMore(RefreshView refreshView) {

					}
				});
		// Only refresh is offered; the onLoadMore handler above is empty.
		mEng_word_list_rfll.setLoadmoreable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_eng_word_list);
		super.onCreate(savedInstanceState);
		unitId = getIntent().getStringExtra("unitId");
		mTitle_text.setText("词汇表");
		if (!ResponseValidator.isEmpty(unitId)) {
			getNetWorker().requestEnglishWord(unitId);
		}
		itemEngWordAdapter = new WordListAdapter(mContext);
		mEng_word_list_listview.setAdapter(itemEngWordAdapter);
		mEng_word_list_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						EngWordDetailActivity.class);
				// The keys "engWords" and "position" must match the ones EngWordDetailActivity
				// reads. The whole list is passed, so that screen's next and previous buttons can
				// step through every word of the unit, starting at the tapped row's index.
				intent.putExtra("engWords", itemEngWordAdapter.words);
				intent.putExtra("position", position);
				startActivity(intent);

			}

		});

	}

	@Override
	public void onClick(View v) {
		if (v == mTitle_ivn_left) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		itemEngWordAdapter.release();
	}

}
