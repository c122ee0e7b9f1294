/*
 * Lets the user attach a photo, text or both to a follow-up record for the patient given by the
 * uid extra, and saves that record to the server. Tapping the image offers camera or gallery, and
 * either result goes through startPhotoZoom to the system crop screen. The cropped file is shown
 * and uploaded in a background task, which keeps the returned UploadFile. Tapping complete runs
 * check() and then upFollowRecord; on server code 0 the activity returns REFRESH and finishes.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.UploadFile;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UploadFileResult;
import cn.britenor.weixue.library.result.UserResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加病例跟进记录页面
 *
 */
@EActivity(R.layout.add_follow_record)
public class AddFollowRecordActivity extends BaseActivity {
	@ViewById TextView tv_back;
	@ViewById Button btn_complete;
	@ViewById EditText et_contents;
	@ViewById ImageView iv_picUrl;
	/**
	 * The three request codes pick which branch of onActivityResult runs: gallery pick, camera
	 * capture, or crop result.
	 */
	private static final int ALBUM_REQUEST_CODE = 1;// 相册
	private static final int PHOTOGRAPH_REQUEST_CODE = 2;//拍照
	private static final int PHOTO_CROP = 3; //裁剪后图片回调
	/**
	 * Output file URI that startPhotoZoom gives the crop activity; the PHOTO_CROP branch reads the
	 * cropped picture back from it.
	 */
	private Uri uriFile = null;

	@Extra String uid;
	private String contents = "";
	private MyPop myPop = null;
	/**
	 * Camera output path, set before the camera starts and read again in the
	 * PHOTOGRAPH_REQUEST_CODE branch.
	 */
	private String fileName = "";
	/**
	 * Null until an upload reports code 0; upload() resets it first, so a failed retry drops the
	 * earlier picture. check() and upFollowRecord both read it.
	 */
	private UploadFile uploadFile=null;
	private boolean imageFlag = false;//是否有缩略图片(一进来默认是没有)
	private Bitmap photo = null;
	/**
	 * Set false when the save request starts and true only on code 0; onFinish uses it to decide
	 * whether to return a result and close.
	 */
	boolean tag = false;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}

	@AfterViews
	void init(){
	}
	@Click({R.id.tv_back,R.id.btn_complete,R.id.iv_picUrl})
	void click(View view){
		switch (view.getId()){
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_complete:
				// check() also copies the trimmed text into contents, which upFollowRecord sends,
				// so it must run first.
				if(check()){
					upFollowRecord();
				}
				break;
			case R.id.iv_picUrl:
				new AlertDialog.Builder(this)
						.setTitle("请选择")
						.setItems(getResources().getStringArray(R.array.my_info_pic),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// which is the index into R.array.my_info_pic: 0 opens the
										// camera, 1 the gallery, and other indexes do nothing.
										switch (which) {
											//打开照相
											case 0:
												Intent intent_photo = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												File path = new File(Global.photoPath);
												if (!path.exists()) {
													path.mkdirs();
												}

												// The millisecond timestamp gives each capture a
												// fresh file name; it is kept in a field because the
												// camera result intent is not used to find the file.
												fileName = Global.photoPath
														+ System.currentTimeMillis()
														+ ".jpg";
												File file = new File(fileName);
												if (!file.exists()) {
													try {
														file.createNewFile();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												// EXTRA_OUTPUT makes the camera write the full image
												// into this file.
												Uri mOutPutFileUri = Uri.fromFile(file);
												intent_photo.putExtra(
														MediaStore.EXTRA_OUTPUT,
														mOutPutFileUri);
												startActivityForResult(intent_photo,
														PHOTOGRAPH_REQUEST_CODE);// 采用ForResult打开
												break;
											// 打开图库
											case 1:
												Intent intent_album = new Intent(
														"android.intent.action.PICK",
														android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												startActivityForResult(
														intent_album,
														ALBUM_REQUEST_CODE);
												break;
										}
									}
								}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.print("resultCode:" + requestCode);
		// Cancelled results skip every branch and change no fields.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// 查看图库
				case ALBUM_REQUEST_CODE:
					// The gallery returns a content URI in data, which goes to the crop screen as
					// it is.
					startPhotoZoom(data.getData());
					break;
				// 查看拍照
				case PHOTOGRAPH_REQUEST_CODE:
					// The camera branch ignores data and rebuilds the URI from the saved fileName.
					File tempFile = new File(fileName);
					startPhotoZoom(Uri.fromFile(tempFile));
					break;
				case PHOTO_CROP:
					try {
						String filePath;
						// A content URI is resolved to a file path through the DATA column; a file
						// URI, which is what startPhotoZoom sets, uses its path directly.
						if(uriFile!=null&&"content".equals(uriFile.getScheme())){
							Cursor cursor = this.getContentResolver().query(uriFile,
									new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null,
									null, null);
							cursor.moveToFirst();
							filePath = cursor.getString(0);
							cursor.close();
						}else{
							filePath = uriFile.getPath();
						}
							// Any exception from the query or from loading the picture is only
							// printed, and no picture is set.
							setPic(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 相册回调的处理
	 * @param photo
	 */
	private void setPic(Bitmap photo) {
		// Compresses the bitmap, shows it, writes it to a new timestamped file and uploads that
		// file.
		Bitmap bitmap = Tools.compressImage(photo);
		iv_picUrl.setImageBitmap(bitmap);
		String updateFilePath = Global.photoPath + System.currentTimeMillis()
				+ ".jpg";
		Tools.bitmapToFile(this, updateFilePath, bitmap);
		upload(updateFilePath);
	}

	/**
	 * 相册回调的处理
	 * @param file
	 */
	private void setPic(String file) {
		// Decodes the whole file for the preview, then uploads the same path unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		iv_picUrl.setImageBitmap(bitmap);
		upload(file);
	}
	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 480);
		// Aspect 480:800 reduces to 3:5, and the 240x400 output keeps that ratio at half those
		// numbers.
		intent.putExtra("aspectY", 800);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// A fresh timestamped path; any file already there is deleted so the crop writes a new
		// one.
		String updateFilePath = Global.photoPath + "/"+ System.currentTimeMillis() + ".jpg";
		File file=new File(updateFilePath);
		if (file.exists()) {
			file.delete();
		}
		// Stored in a field because the PHOTO_CROP branch of onActivityResult reads it.
		uriFile=Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
		// With return-data false, the cropped image arrives through the EXTRA_OUTPUT file, not in
		// the result intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_CROP);
	}
	/**
	 *上传文件
	 *
	 **/
	public void upload(final String file){
		final String BASE_URL = "http://203.0.113.10:7959/api/image/uploadImage";
		Tools.print(BASE_URL);
		// Cleared so that the task result reflects only this upload.
		uploadFile=null;
		new AsyncTask<Void, Integer, Boolean>() {
			
			@Override
			protected void onPreExecute() {
				showProgress("上传图片");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					File[] files = new File[1];
					files[0] = new File(file);
					HttpUtil httpUtil=new HttpUtil();
					// Sends the single file with the token and parses the JSON reply; only code 0
					// assigns uploadFile.
					String uploadJson = httpUtil.uploadFiles(BASE_URL, files, getToken());
					UploadFileResult uploadFileResult = Tools.getGson().fromJson(uploadJson, UploadFileResult.class);
					if(uploadFileResult.getCode()==0){
						uploadFile=uploadFileResult.getData();
						Tools.print(uploadFile.getPicUrl());
						Tools.setImage(uploadFile.getPicUrl(), iv_picUrl);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// True only when code 0 was reached; network or parse exceptions give false, which
				// shows the retry message.
				return uploadFile != null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgress();
				if (!result) {
					showMessage("图片上传失败，请重试");
				}
			}
		}.execute();
	}
	/**
	 * 保存跟进记录
	 */
	private void upFollowRecord(){
		String url = "http://203.0.113.10:7959/api/patientvisit/save";
		Tools.print(url);
		RequestParams params = new RequestParams();
		// UTF-8 so that Chinese text in contents reaches the server intact.
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("patientUid", uid);
		params.put("contents", contents);
		// picUrl is omitted when nothing was uploaded; check() has then ensured the text is
		// non-empty.
		if(uploadFile!=null){
			params.put("picUrl", uploadFile.getPicUrl());
		}
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在保存");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Tools.print(json);
				UserResult userResult = Tools.getGson().fromJson(json, UserResult.class);
				// Code 0 hides the keyboard and sets tag, 40001 calls showExit, and any other code
				// shows the server's msg.
				if (userResult.getCode() == 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_contents.getWindowToken(), 0);
					tag = true;
					showMessage("保存成功");
				} else if (userResult.getCode() == 40001) {
					showExit();
				} else {
					showMessage(userResult.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the progress dialog always closes,
				// but only tag true ends the activity.
				super.onFinish();
				dismissProgress();
				if (tag) {
					Intent intent = new Intent();
					intent.putExtra("isRefresh", true);
					// The caller gets the REFRESH result with isRefresh true as its cue to reload.
					setResult(FollowRecordActivity.REFRESH, intent);
					finish();
				}
			}
		});
	}
	private boolean check(){
		contents = et_contents.getText().toString().trim();
		// 照片和记录内容至少要有一项
		if(uploadFile==null&&TextUtils.isEmpty(contents)){
			showMessage("请选择随访照片或填写随访记录");
			return false;
		}
		return true;
	}
}
