/*
 * Lets the user take or pick a picture, shows its thumbnail, and uploads it with a title and
 * content. The camera writes to a file under STORAGE_DIRECTORY whose path is held in capturePath;
 * a gallery picture is copied there first. Either way, showImage sets imagePath, which the upload
 * requires. Both paths are saved when the activity is recreated. The upload task compresses the
 * picture to a temporary file, sends it through PhotoManagement, deletes that file and closes the
 * screen on success.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.PhotoManagement;
import com.melvivan.android.util.ImageUtil;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传现场图片：拍照或从相册选择，填写标题和内容后上传
 */
public class OAMPhotoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "OAMPhotoActivity";
	// 与清单中FileProvider的authorities一致
	private static final String FILE_PROVIDER = "com.melvivan.oam.fileprovider";
	/**
	 * Bundle keys under which the two paths are saved when the activity is recreated.
	 */
	private static final String CAPTURE_PATH = "capture_path";
	private static final String IMAGE_PATH = "image_path";
	// 上传前图片压缩到的边长
	private static final int MAX_IMAGE_SIDE = 800;

	private ImageView photoImg;
	private EditText titleEdit;
	private EditText contentEdit;
	private Button uploadBtn;
	private ProgressBar uploadPb;
	private AlertDialog dialog;
	// 交给相机写入的文件
	private String capturePath;
	// 已选中的图片
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		photoImg = (ImageView) findViewById(R.id.photo_img);
		titleEdit = (EditText) findViewById(R.id.photo_title);
		contentEdit = (EditText) findViewById(R.id.photo_content);
		uploadBtn = (Button) findViewById(R.id.btn_upload);
		uploadPb = (ProgressBar) findViewById(R.id.upload_pb);
		photoImg.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		findViewById(R.id.btn_select).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// 相机返回前本页面可能已被系统回收
		if (savedInstanceState != null) {
			// Restored so onActivityResult can still find the camera's file when this screen was
			// recreated while the camera ran.
			capturePath = savedInstanceState.getString(CAPTURE_PATH);
			// The thumbnail is rebuilt only when the flag says a picture had been chosen.
			if (savedInstanceState.getBoolean(Constants.IMAGE_SELECT_FLAG)) {
				showImage(savedInstanceState.getString(IMAGE_PATH));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar);
		navBar.setNavBarTitle(R.string.label_upload_photo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CAPTURE_PATH, capturePath);
		// The flag is true exactly when imagePath is set.
		outState.putBoolean(Constants.IMAGE_SELECT_FLAG, imagePath != null);
		outState.putString(IMAGE_PATH, imagePath);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.photo_img || v.getId() == R.id.btn_select) {
			showSelectMenu();
		} else if (v.getId() == R.id.btn_upload) {
			// Only the picture is required; title and content may be empty.
			if (imagePath == null) {
				Toast.makeText(this, R.string.photo_need, Toast.LENGTH_SHORT).show();
				return;
			}
			// The parameters go in the order path, title, content, matching params[0] to params[2]
			// in doInBackground.
			new UploadPhotoTask().execute(imagePath, titleEdit.getText().toString(),
					contentEdit.getText().toString());
		}
	}

	/**
	 * 选择拍照或相册，位置0为拍照，1为相册
	 */
	private void showSelectMenu() {
		View menulayout = LayoutInflater.from(this).inflate(R.layout.pic_select_menu, null);
		ListView listview = (ListView) menulayout.findViewById(R.id.img_menu_listview);
		// The order of the two entries fixes the positions that the click handler checks.
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, new String[] {
						getString(R.string.photo_take), getString(R.string.photo_pick) }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog field is set below before show, so it holds this dialog whenever an
				// item can be clicked.
				dialog.dismiss();
				if (position == 0) {
					takePicture();
				} else {
					pickPicture();
				}
			}
		});
		dialog = new AlertDialog.Builder(this).setTitle(R.string.photo_select).setView(menulayout).create();
		dialog.show();
	}

	private void takePicture() {
		File dir = new File(Constants.STORAGE_DIRECTORY);
		dir.mkdirs();
		// The file name comes from the millisecond clock, so each capture gets a new file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// The path is kept in a field because the result arrives later in onActivityResult,
		// possibly in a recreated instance.
		capturePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 7.0起不能把file://地址交给别的程序
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, FILE_PROVIDER, file) : Uri.fromFile(file));
		// Lets the camera app write to the file URI it is handed.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CAPTURE);
	}

	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.REQUEST_CODE_GET_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves the current picture as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A null capturePath means no capture was started from this screen, and the result is
		// ignored.
		if (requestCode == Constants.REQUEST_CODE_IMAGE_CAPTURE && capturePath != null) {
			File file = new File(capturePath);
			// 有的相机不理会EXTRA_OUTPUT，只在data里带回缩略图
			if (file.length() == 0 && data != null && data.getParcelableExtra("data") != null) {
				// The thumbnail in the "data" extra is saved to a new file in the storage
				// directory.
				file = ImageUtil.bitmapToFile((Bitmap) data.getParcelableExtra("data"),
						Constants.STORAGE_DIRECTORY);
			}
			// Only a non-empty file is shown; otherwise the previous picture stays.
			if (file != null && file.length() > 0) {
				showImage(file.getAbsolutePath());
			}
		} else if (requestCode == Constants.REQUEST_CODE_GET_IMAGE && data != null
				&& data.getData() != null) {
			// A failed copy gives null, which showImage ignores.
			showImage(copyToStorage(data.getData()));
		}
	}

	/**
	 * 把相册返回的content://或file://图片复制到存储目录，返回复制后的路径
	 */
	private String copyToStorage(Uri uri) {
		new File(Constants.STORAGE_DIRECTORY).mkdirs();
		File file = new File(Constants.STORAGE_DIRECTORY, System.currentTimeMillis() + ".jpg");
		// Try-with-resources closes both streams, including when the copy fails.
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte blocks, writing only the bytes read each time: a 10000-byte image
			// takes reads of 4096, 4096 and 1808 bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.d(TAG, "copy failed: " + e.getMessage());
			// The partial copy is removed, so a broken file is never shown.
			file.delete();
			return null;
		}
	}

	private void showImage(String path) {
		// A null path keeps the earlier picture and imagePath.
		if (path == null) {
			return;
		}
		// imagePath is set first and is what the upload sends; the thumbnail is only for display.
		imagePath = path;
		photoImg.setImageBitmap(ImageUtil.getThumbnail(path));
	}

	private class UploadPhotoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			uploadPb.setVisibility(View.VISIBLE);
			// Hiding the button keeps a second upload from starting while this one runs.
			uploadBtn.setVisibility(View.GONE);
		}

		/**
		 * params: 图片路径、标题、内容；压缩后的临时文件上传后删除
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// The picture is compressed to MAX_IMAGE_SIDE; a null result counts as failure, and
			// nothing is sent.
			File image = ImageUtil.compressImage(params[0], Constants.STORAGE_DIRECTORY,
					MAX_IMAGE_SIDE, false);
			if (image == null) {
				return false;
			}
			boolean result = PhotoManagement.getInstance().uploadScenePicture(
					getApplicationContext(), image, params[1], params[2]);
			// Only the compressed copy is deleted, whatever the result, and the picture at
			// imagePath is kept.
			image.delete();
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			uploadPb.setVisibility(View.GONE);
			uploadBtn.setVisibility(View.VISIBLE);
			if (result) {
				Toast.makeText(getApplicationContext(), R.string.photo_upload_success,
						Toast.LENGTH_SHORT).show();
				// The screen closes only on success; after a failure it stays open with the
				// picture and text, so the user can retry.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.photo_upload_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
