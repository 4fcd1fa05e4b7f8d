/*
 * A single field, photoUri, links the capture button, the camera result and the upload button. The
 * buttons are looked up by the platform ids button1 and button2 in imagehead_activity.
 */
package com.torroren.mishu.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;

/**
 * Starts the camera so the full-size photo is written into a new MediaStore image entry; the upload
 * button returns that photo to the caller (PersonInfoActivity), which uploads it as the avatar.
 */
public class ImageHeadActivity extends BaseActivity {

	private Button btn_select;
	private Button btn_upload;

	/**
	 * Request code that onActivityResult matches to recognise the camera's answer.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Null until takePhoto runs, and reset to null when the capture is cancelled.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagehead_activity);
		
		initView();
	}
	private void initView() {
		btn_select = (Button) findViewById(android.R.id.button1);
		btn_upload = (Button) findViewById(android.R.id.button2);
		btn_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing upload before any capture, or after a cancelled one, still returns
				// RESULT_OK, but with null data.
				setResult(RESULT_OK, new Intent().setData(photoUri));
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 没有拍照（取消）时，新建的图片条目是空的，不上传
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode != RESULT_OK) {
			photoUri = null;
		}
	}
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is started and photoUri keeps its previous
		// value.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {

			/***
			 * 需要说明一下，以下操作使用照相机拍照，拍照后的图片会存放在相册中的 这里使用的这种方式有一个好处就是获取的图片是拍照后的原图
			 * 如果不实用ContentValues存放照片路径的话，拍照后获取的图片为缩略图不清晰
			 */
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// With empty ContentValues the new entry holds only default columns until the camera
			// writes into it.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// EXTRA_OUTPUT makes the camera write the full image to this uri instead of returning
			// a small bitmap.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} 
	}
}
