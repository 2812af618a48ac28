/*
 * Hosts an EngWordReadFragment in a frame and hands it the word list and start position taken from
 * the intent extras "engWords" and "position". Network callbacks and listeners are empty, and the
 * title views are only looked up.
 */
package com.zalneria.mmbaobei.activity.english;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalneria.frame.net.BaseRequest;
import com.zalneria.frame.response.ApiResponse;
import com.zalneria.mmbaobei.BaseFragmentActivity;
import com.zalneria.mmbaobei.R;

import java.util.ArrayList;

public class EngWeakNessWordActivity extends BaseFragmentActivity
{
	private ImageButton mTitle_ivn_left;
	private TextView mTitle_tv_right;
	private TextView mTitle_text;
	private EngWordReadFragment engWordReadFragment;
	private FrameLayout framelayout;
	
	@Override
	protected void getExras()
	{
	}
	
	@Override
	protected void findView()
	{
		mTitle_ivn_left = (ImageButton) findViewById(R.id.title_ivn_left);
		mTitle_tv_right = (TextView) findViewById(R.id.title_tv_right);
		mTitle_text = (TextView) findViewById(R.id.title_text);
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
	}
	
	@Override
	protected void setListener()
	{
	}
	
	@Override
	public void callAfterDataBack(BaseRequest request)
	{
	}

	@Override
	public void callBeforeDataBack(BaseRequest request)
	{
	}
	
	@Override
	public void callBackForGetDataSuccess(BaseRequest request, ApiResponse response)
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_fragment);
		super.onCreate(savedInstanceState);
		engWordReadFragment = (EngWordReadFragment) toogleFragment(EngWordReadFragment.class, framelayout.getId(), true);
		// Forces queued fragment transactions to run so the fragment is attached before
		// setWordList is called.
		getSupportFragmentManager().executePendingTransactions();
		try
		{
			// The extra is cast to a raw ArrayList. A missing position defaults to 0, and any
			// exception is caught and printed, so the screen still opens without words.
			ArrayList words = (ArrayList) getIntent().getSerializableExtra("engWords");
			int position = getIntent().getIntExtra("position", 0);
			engWordReadFragment.setWordList(words, position);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
}
