/*
 * Pages through banner adverts as full-size images and, when constructed, builds a matching row of
 * indicator dots in the given RadioGroup. instantiateItem creates each page's ImageView on first
 * use, keeps it in views, loads the advert image with Glide and makes the adapter its click
 * listener. onClick maps the tapped view back to its advert by its index in views and passes that
 * advert's id to the fragment's network worker. The dots are built only once, so adverts added
 * later change getCount but not the number of dots.
 */
package com.zalneria.mmbaobei.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalneria.frame.util.ResponseValidator;
import com.zalneria.mmbaobei.BaseApplication;
import com.zalneria.mmbaobei.BaseFragment;
import com.zalneria.mmbaobei.R;
import com.zalneria.mmbaobei.model.IndexAdver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class IndexAdverAdapter extends PagerAdapter implements OnClickListener {
	public ArrayList<IndexAdver> adverts = new ArrayList<IndexAdver>();
	private RadioGroup indicatorGroup;
	private ArrayList<View> views = new ArrayList<View>();
	private BaseFragment fragment;
	/**
	 * Shared by every page load and set up once in the constructor, with the launcher icon passed
	 * for both drawables.
	 */
	private RequestOptions options;

	public IndexAdverAdapter(BaseFragment fragment, RadioGroup indicatorGroup,
			ArrayList<IndexAdver> adverts) {
		this.fragment = fragment;
		this.indicatorGroup = indicatorGroup;
		this.adverts = adverts;

		options = new RequestOptions();
		ResponseValidator.setupImageOptions(options,fragment.getActivity(),
				R.mipmap.ic_launcher,
				R.mipmap.ic_launcher);

		// density is pixels per dp, so a 3dp margin becomes 6px at density 2.0 and 4px at 1.5
		// after truncation.
		float scale = this.fragment.getResources().getDisplayMetrics().density;

		// one indicator dot per advert, the first one checked
		if (getCount() > 0) {
			for (int i = 0; i < getCount(); i++) {

				RadioButton radioButton = new RadioButton(this.fragment.getActivity());
				// Each dot's view id equals its advert's position, so a dot can be looked up by
				// page index.
				radioButton.setId(i);
				// Dots only show the current page; a tap on one does not check it.
				radioButton.setClickable(false);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						(int) ResponseValidator.dpToPx(this.fragment.getActivity(), 10.0f),
						(int) ResponseValidator.dpToPx(this.fragment.getActivity(), 10.0f));
				params.leftMargin = (int) (3.0f * scale);
				params.rightMargin = (int) (3.0f * scale);
				if (i == 0) {
					radioButton.setChecked(true);
				}
				// A transparent button drawable hides the radio circle, which leaves the
				// background drawable as the visible dot.
				radioButton.setButtonDrawable(android.R.color.transparent);
				radioButton
						.setBackgroundResource(R.drawable.index_indicator_adver);

				indicatorGroup.addView(radioButton, params);
			}
		}
	}

	public RadioGroup getIndicatorGroup() {
		return indicatorGroup;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is detached from the pager but stays in views, so the same ImageView is added
		// again when the page returns.
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return adverts.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		IndexAdver adver = adverts.get(position);
		ImageView imageView=null;
		// page views are created once per position and reused afterwards
		if(views.size()<position+1){
			imageView = new ImageView(this.fragment.getActivity());
			imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(imageView);
		}
		
		imageView = (ImageView) views.get(position);
		container.addView(imageView);
		// The image is requested again on every instantiation, each time with the same shared
		// options.
		Glide.with(BaseApplication.getInstance()).load(adver.getImgUrl())
				.apply(options).into(imageView);
		imageView.setOnClickListener(this);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void onClick(View v) {
		// The page's view is at its advert's position (Glide keeps its own request in the tag).
		IndexAdver advert = adverts.get(views.indexOf(v));
		if (advert != null && fragment instanceof BaseFragment) {
			fragment.getNetWorker().requestBannerDetail(advert.getId());
		}
	}

}
