/*
 * Shows a picture whose file path arrives in the "image" bundle extra under "path", and returns a
 * path to the caller as the result. The back text returns an empty path and the confirm button
 * returns the path it was opened with; both use FaBuAcivity.MY_INTENT_CODE as the result code and
 * then finish.
 */
package com.wang.fabu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.jihuizulin.R;

public class ImageActivity extends FragmentActivity {
	private ImageView imageView;
	/**
	 * Set in onCreate from the launching intent and turned into an empty string when missing, so
	 * the confirm button never returns null.
	 */
	private String imagePath;
	private TextView image_hint;
	private TextView back;
	private Button determine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_big_image);
		imageView = (ImageView) findViewById(R.id.fabu_imageview);
		image_hint = (TextView) findViewById(R.id.image_hint);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(ImageActivity.this, FaBuAcivity.class);
				Bundle bundle=new Bundle();
				// An empty path tells the caller the image was dropped, the same value this
				// activity treats as having no image.
				bundle.putString("path", "");
				intent.putExtra("image", bundle);
				Toast.makeText(ImageActivity.this, "取消图片", Toast.LENGTH_SHORT).show();
				Log.e("--intent--", intent.toString());
				setResult(FaBuAcivity.MY_INTENT_CODE, intent);
				finish();
			}
		});
		determine = (Button) findViewById(R.id.determine);
		determine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(ImageActivity.this, FaBuAcivity.class);
				Bundle bundle=new Bundle();
				// Read at click time, so it holds the value set later in onCreate even though this
				// listener is registered first.
				bundle.putString("path", imagePath);
				intent.putExtra("image", bundle);
				Toast.makeText(ImageActivity.this, "选中图片", Toast.LENGTH_SHORT).show();
				Log.e("--intent--", intent.toString());
				setResult(FaBuAcivity.MY_INTENT_CODE, intent);
				finish();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("image");
		imagePath = bundle.getString("path", "");

		// A null or empty path shows the hint text instead of a picture.
		if (imagePath != null && !imagePath.equals("")) {
			Bitmap addbmp = BitmapFactory.decodeFile(imagePath);
			imageView.setImageBitmap(addbmp);
			image_hint.setVisibility(View.GONE);
		} else {
			image_hint.setVisibility(View.VISIBLE);
			imagePath="";
		}
	}

}
