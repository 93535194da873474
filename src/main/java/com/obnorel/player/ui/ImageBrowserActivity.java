/*
 * Keeps the shown index in mPosition, and both the first display and every fling go through
 * showImage, which ignores indexes outside the list, so flinging past either end leaves the image
 * as it is.
 */
package com.obnorel.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.R;
import com.obnorel.player.service.Image;

import java.util.ArrayList;

/**
 * One image of the list in "entity" full size, starting at "position"; a swipe to the left shows
 * the next image, to the right the previous one.
 */
public class ImageBrowserActivity extends Activity implements View.OnClickListener {

	private ArrayList<Image> mImages;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_browser_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);

		mImages = getIntent().getParcelableArrayListExtra("entity");
		// A missing extra becomes an empty list, so every showImage call returns early and nothing
		// is shown.
		if (mImages == null) {
			mImages = new ArrayList<Image>();
		}
		final GestureDetector detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Claiming onDown lets the detector receive the rest of the gesture;
						// without it onFling is not reported.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// Only the sign of the horizontal velocity counts: negative, a leftward
						// swipe, moves forward one, anything else, even a mostly vertical fling,
						// moves back one.
						showImage(mPosition + (velocityX < 0 ? 1 : -1));
						return true;
					}
				});
		findViewById(R.id.image_browser_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		showImage(getIntent().getIntExtra("position", 0));
	}

	private void showImage(int position) {
		if (position < 0 || position >= mImages.size()) {
			return;
		}
		mPosition = position;
		ImageView view = (ImageView) findViewById(R.id.image_browser_view);
		// The bitmap comes from the application's getPhotoOriginal; the title below counts from
		// one, so index 2 of five images shows 3 and 5.
		view.setImageBitmap(((ObnorelApplication) getApplication()).getPhotoOriginal(mImages.get(position).getPath()));
		((TextView) findViewById(R.id.title)).setText(
				getString(R.string.image_position, position + 1, mImages.size()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
