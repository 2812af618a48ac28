/*
 * Lists vocabulary words with their pronunciation, translation and page, and plays a word's audio
 * when its voice icon is tapped. Callers fill the public words list; getView inflates a row only
 * when no recycled view is given and binds data through a view holder kept in the tag. All rows
 * share one player, which release frees.
 */
package com.zalneria.mmbaobei.activity.english;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.frame.player.ExoMediaPlayer;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.EngWord;

import java.util.ArrayList;

public class WordListAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Callers fill this list directly; getCount and getWordAt read it, so its size sets the row
	 * count.
	 */
	public ArrayList<EngWord> words = new ArrayList<EngWord>();
	private ExoMediaPlayer player;
	public WordListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		player = new ExoMediaPlayer(context);
	}
	
	private void bindView(final EngWord word , WordViewHolder holder){
		holder.wordView.setText(word.getWord());
		holder.soundmarkView.setText(word.getPronounce() + "    " + word.getTranslation());
		holder.pageView.setText("p."+ word.getPage());
		// The click listener is rebound on every bind so a recycled row plays the word it now
		// shows, not the one it first held.
		holder.voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping before prepare cuts off any word still playing, so the shared player
				// switches to the new audio URL.
				player.stop();
				player.prepare(Uri.parse(word.getAudioUrl()));
				player.play();
			}
		});
	}
	
	/** Ends the shared player; the screen calls it when it is destroyed. */
	public void release(){
		player.release();
	}
	
	public EngWord getWordAt(int position){
		return words.get(position);
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return getWordAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are inflated once and then recycled; the holder in the tag saves looking up the
		// four child views on every bind.
		if(view==null){
			view = inflater.inflate(R.layout.item_eng_word, null);
			view.setTag(new WordViewHolder(view));
		}
		EngWord word = getWordAt(position);
		bindView(word, (WordViewHolder)view.getTag());
		return view;
	}
	
	protected class WordViewHolder{
		private TextView wordView;
		private TextView soundmarkView;
		private ImageView voiceButton;
		private TextView pageView;
		public WordViewHolder(View view) {	
			wordView = (TextView) view.findViewById(R.id.item_eng_word_tv_word);
			soundmarkView = (TextView) view.findViewById(R.id.item_eng_word_tv_soundmark);
			voiceButton = (ImageView) view.findViewById(R.id.item_eng_word_iv_voice);
			pageView = (TextView) view.findViewById(R.id.item_eng_word_tv_page);
		}
	}

}
