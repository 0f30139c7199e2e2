/*
 * Collects the still pictures from the shared FgImageList.data, finds which of them was tapped,
 * and pages through them in a ViewPager whose adapter decodes each picture only when its page is
 * made and drops it when the page goes. The title always shows the file name of the current page.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.entity.MediaListItem;
import com.garlatia.fragment.FgImageList;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the snapshots of FgImageList.data one page each, starting at the "position" extra (an
 * index into that list); swiping moves to the other snapshots, videos are skipped.
 */
public class AcImageViewer extends Activity {

	private final List<MediaListItem> images = new ArrayList<MediaListItem>();
	private TextView tvTitle;
	private int maxSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_viewer);
		tvTitle = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		maxSide = Math.max(dm.widthPixels, dm.heightPixels);

		int position = getIntent().getIntExtra("position", 0);
		int page = 0;
		if (FgImageList.data != null) {
			for (int i = 0; i < FgImageList.data.size(); i++) {
				MediaListItem item = FgImageList.data.get(i);
				if (!item.isVideo) {
					if (i == position) {
						// The index is taken before the add, so it is the index the item gets: for
						// data [picture, video, picture] and position 2, page is 1.
						page = images.size();
					}
					images.add(item);
				}
			}
		}
		// With no pictures no adapter is set, and showTitle would fail on get(0).
		if (images.isEmpty()) {
			tvTitle.setText(R.string.no_pic_show);
			return;
		}
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showTitle(index);
			}
		});
		pager.setCurrentItem(page);
		showTitle(page);
	}

	void showTitle(int index) {
		String name = images.get(index).fileName;
		// With no '/' in the name, lastIndexOf gives -1 and the whole name is shown.
		tvTitle.setText(name.substring(name.lastIndexOf('/') + 1));
	}

	/**
	 * Decodes a snapshot scaled down to about the screen size, so large pictures fit in memory.
	 */
	Bitmap decode(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		int sample = 1;
		// Halves while the halved size still reaches maxSide, so the longest side stays at least
		// maxSide: 4000 px with maxSide 1920 gives sample 2 (2000 px). If the bounds cannot be
		// read the sizes are -1 and sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(fileName, options);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The ImageView itself is the key returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(AcImageViewer.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bmp = decode(images.get(position).fileName);
			// An unreadable file gives null and leaves the page blank.
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			}
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			container.removeView(imageView);
			// Drops the page's reference to its bitmap once the page is removed.
			imageView.setImageBitmap(null);
		}
	}
}
