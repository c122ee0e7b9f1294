/*
 * Shows the signed-in user's profile, lets them edit it and saves it back to the server. getData
 * fills the fields from the server, and the flag field switches the screen between view mode and
 * edit mode. The head photo and the licence photo each go through camera or gallery, then a crop,
 * then an upload on a background thread whose result reaches the UI through the handler. The
 * returned image URLs are kept in uploadFile and uploadFile2 and sent later by upload(). Child
 * screens for city, office and job title report their choice in onActivityResult.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Profile;
import cn.britenor.weixue.library.entity.UploadFile;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.ProfileResult;
import cn.britenor.weixue.library.result.UploadFileResult;
import cn.britenor.weixue.library.result.base.BaseResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.my_files_edit)
public class MyFilesEditActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. Codes 1 to 3 serve the head photo and codes 4 to 6
	 * serve the licence photo, so onActivityResult can tell which image a camera, gallery or crop
	 * result belongs to.
	 */
	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int PHOTOGRAPH_REQUEST_CODE = 2;
	private static final int PHOTO_CROP = 3;
	private static final int ALBUM_REQUEST_CODE2 = 4;
	private static final int PHOTOGRAPH_REQUEST_CODE2 = 5;
	private static final int PHOTO_CROP2 = 6;

	@ViewById Button btn_edit,btn_verify;

	/**
	 * Output file of the licence crop, set by startPhotoZoom2 and read back when PHOTO_CROP2
	 * returns.
	 */
	private Uri uriFile = null;

	@ViewById ImageView iv_headurl,iv_practisingpic;
	@ViewById TextView tv_back,et_office,et_jobtitle,tv_city;
	@ViewById EditText et_realname,et_sex,et_credentialsNo,et_practisingno,et_ability,et_honor;
	
	private int hospitalId=-1, officeId=-1;
	private int cityId=-1,proId=-1,countyId=-1;
	private String hospitalName = "";
	/**
	 * Path of the file the camera writes into; both photo flows share it, and it is read again
	 * when PHOTOGRAPH_REQUEST_CODE or PHOTOGRAPH_REQUEST_CODE2 returns.
	 */
	private String fileName = "";
	/**
	 * Result of the last head-photo upload (uploadFile) and licence upload (uploadFile2); each is
	 * null until its upload succeeds.
	 */
	private UploadFile uploadFile = null;
	private UploadFile uploadFile2 = null;
	
	private boolean imageFlag = false;
	
	private Bitmap photo = null;
	private Bitmap photo2 = null;
	
	/**
	 * True while the screen is in edit mode, so fields are enabled and btn_edit acts as the done
	 * button; the click handler flips it.
	 */
	private boolean flag = false;
	
	/**
	 * Starts empty so upload() and the licence preview can read it before getData has replaced it
	 * with the server copy.
	 */
	private Profile profile = new Profile();
	
	/**
	 * Passed in by the caller; when true the screen opens in edit mode and closes itself after a
	 * successful save.
	 */
	@Extra boolean isModify;
	
	private String city, realname,office,hospital,jobtitle;
	private String jobStr, officeStr = "", hospitalStr = "";
	private int jobId;
	
	@AfterViews
	void init(){
		// Edit mode starts from the extra, and later clicks toggle it.
		flag = isModify;
		if (isModify) {
			btn_edit.setText("完成");
			iv_headurl.setClickable(true);
			iv_practisingpic.setClickable(true);
			et_sex.setEnabled(true);
			et_realname.setEnabled(true);
			tv_city.setEnabled(true);
			tv_city.setTextColor(getResources().getColor(R.color.black));
			et_office.setEnabled(true);
			et_jobtitle.setEnabled(true);
			et_credentialsNo.setEnabled(true);
			et_practisingno.setEnabled(true);
			et_ability.setEnabled(true);
			et_honor.setEnabled(true);
		}else{
			btn_edit.setText("编辑");
			iv_headurl.setClickable(false);
			et_sex.setEnabled(false);
			et_realname.setEnabled(false);
			tv_city.setEnabled(false);
			tv_city.setTextColor(getResources().getColor(R.color.update_person_data_text_color));
			et_office.setEnabled(false);
			et_jobtitle.setEnabled(false);
			et_credentialsNo.setEnabled(false);
			et_practisingno.setEnabled(false);
			et_ability.setEnabled(false);
			et_honor.setEnabled(false);
		}
		// The sex labels must be loaded before any click opens the sex chooser, which indexes this
		// array.
		sex = getResources().getStringArray(R.array.sex);
		sexId = getResources().getStringArray(R.array.sex_code);
		// The fields are filled asynchronously; they stay as laid out until the profile request
		// succeeds.
		getData();
	}

	/**
	 * A single handler for every clickable view, dispatched by view id.
	 */
	@Click({R.id.tv_back,R.id.iv_headurl,R.id.btn_edit,R.id.tv_city,R.id.et_office,
		R.id.et_jobtitle,R.id.btn_verify,R.id.et_sex,R.id.iv_practisingpic})
	void click(View v){
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.iv_headurl:
			// The photo chooser only opens in edit mode; in view mode the click does nothing.
			if (flag) {
				new AlertDialog.Builder(MyFilesEditActivity.this)
				.setTitle(
						"请选择")
						.setItems(getResources().getStringArray(R.array.my_info_pic),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:// 拍摄
											{
												Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
												File path = new File(Global.photoPath);
												if (!path.exists()) {
													path.mkdirs(); 
												}
												// A millisecond timestamp names the file, so each
												// capture gets its own file in Global.photoPath.
												fileName = Global.photoPath  + System.currentTimeMillis()  + ".jpg";  
												//头像名称  
												File picture = new File(fileName);
												// 创建新文件
												if (!picture.exists()) {
													try {
														picture.createNewFile();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												//此处这句intent的值设置关系到后面的onActivityResult中会进入那个分支，即关系到data是否为null，如果此处指定，则后来的data为null  
												Uri mOutPutFileUri = Uri.fromFile(picture);
												intent.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
												startActivityForResult(intent,PHOTOGRAPH_REQUEST_CODE);
											}
											break;
										case 1:// 从相册获取
											{
												//从相册中去获取  
												Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												startActivityForResult(intent,ALBUM_REQUEST_CODE);
											}
											break;

										default:
											break;
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
			}
			break;
		case R.id.btn_edit:
			// In edit mode the button saves. Validation runs first; on success the upload starts
			// and the fields lock at once, while the button text changes back only once the upload
			// reports success.
			if (flag) {// 完成
				if(check()){
					upload();
					iv_headurl.setClickable(false);
					et_sex.setEnabled(false);
					btn_verify.setVisibility(View.GONE);
					et_realname.setEnabled(false);
					tv_city.setEnabled(false);
					tv_city.setTextColor(getResources().getColor(R.color.update_person_data_text_color));
					et_office.setEnabled(false);
					et_jobtitle.setEnabled(false);
					et_credentialsNo.setEnabled(false);
					et_practisingno.setEnabled(false);
					et_ability.setEnabled(false);
					et_honor.setEnabled(false);
				}else{
					// Leaving here skips the toggle below, so the screen stays in edit mode and
					// the user can correct the field that check() reported.
					break;// 未通过检查，仍在编辑
				}
			}else{// 编辑
				btn_edit.setText("完成");
				iv_headurl.setClickable(true);
				iv_practisingpic.setClickable(true);
				et_sex.setEnabled(true);
				et_realname.setEnabled(true);
				tv_city.setEnabled(true);
				tv_city.setTextColor(getResources().getColor(R.color.black));
				et_office.setEnabled(true);
				et_jobtitle.setEnabled(true);
				et_credentialsNo.setEnabled(true);
				et_practisingno.setEnabled(true);
				et_ability.setEnabled(true);
				et_honor.setEnabled(true);
			}
			// Reached after a successful check or after entering edit mode. For example, flag true
			// plus a passing check gives false (view mode); flag false gives true.
			flag = !flag;
			break;
		case R.id.tv_city:
			// The picked city comes back in onActivityResult through a result code equal to
			// HOSPITAL_CODE.
			intent = ChooseProvinceActivity_.intent(this).get();
			startActivityForResult(intent, HOSPITAL_CODE);
			break;
			
		case R.id.btn_verify:	
			// Saves without touching edit mode or field states, unlike the done branch of
			// btn_edit.
			if(check()) upload();
			break;
			
		case R.id.et_sex:
			new AlertDialog.Builder(MyFilesEditActivity.this)
			.setTitle(
					"请选择性别")
					.setItems(sex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// which is the index of the tapped item, so the sex array
									// gives the label shown.
									et_sex.setText(sex[which]);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
			break;
			
		case R.id.et_office:
			Bundle bundle = new Bundle();
			bundle.putString("title", "科目");
			// The office chooser gets a title and a pid of -1; its choice returns with result code
			// OFFICE_CODE.
			bundle.putInt("pid", -1);
			intent = ChooseOfficesActivity_.intent(this).get().putExtras(bundle);
			startActivityForResult(intent, OFFICE_CODE);
			break;
		case R.id.et_jobtitle:
			ChooseJobActivity_.intent(this).startForResult(JOB_CODE);
			break;
		case R.id.iv_practisingpic:
			// In edit mode the click offers a new licence photo; in view mode it opens the current
			// licence image full screen, if the profile has one.
			if(flag){
				new AlertDialog.Builder(MyFilesEditActivity.this)
				.setTitle(
						"请选择")
						.setItems(getResources().getStringArray(R.array.my_info_pic),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:// 拍摄
											{
												Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
												//创建路径  
												File path = new File(Global.photoPath);
												if (!path.exists()) {
													path.mkdirs(); 
												}
												fileName = Global.photoPath  + System.currentTimeMillis()  + ".jpg";  
												//图片名称  
												File picture = new File(fileName);
												// 创建新文件
												if (!picture.exists()) {
													try {
														picture.createNewFile();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												//此处这句intent的值设置关系到后面的onActivityResult中会进入那个分支，即关系到data是否为null，如果此处指定，则后来的data为null  
												Uri mOutPutFileUri = Uri.fromFile(picture);
												intent.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
												startActivityForResult(intent,PHOTOGRAPH_REQUEST_CODE2);
											}
											break;
										case 1:// 从相册获取
											{
												//从相册中去获取  
												Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												startActivityForResult(intent,ALBUM_REQUEST_CODE2);
											}
											break;
		
										default:
											break;
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				// Reuses the bundle variable declared in the et_office case, which is in scope
				// because switch cases share one block.
				bundle = new Bundle();
				if (profile.getPractisingPic()!=null) {
					bundle.putString("url", profile.getPractisingPic());
					intent = PhotoViewActivity_.intent(this).get().putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set by the save request's onSuccess when the server accepts the data, and read in onFinish
	 * to decide whether to store values and close.
	 */
	private boolean tag = false;
	/**
	 * Sends the form to the server. Text comes from the views, and image URLs come from the
	 * profile or from new uploads.
	 */
	private void upload() {
		String url = "http://203.0.113.10:7959/api/user/completeDoctorInfo";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("realname", et_realname.getText().toString());
		params.put("city", tv_city.getText().toString());
		params.put("office", et_office.getText().toString());
		params.put("jobTitle", et_jobtitle.getText().toString());
		params.put("credentialsNo", et_credentialsNo.getText().toString());
		params.put("practisingNo", et_practisingno.getEditableText().toString());
		// The stored profile URLs are sent by default so the images are kept when the user uploads
		// nothing new.
		params.put("practisingPic", profile.getPractisingPic());
		params.put("headUrl", profile.getHeadUrl());
		// Maps the label to a server code. For example "男" gives "1", and any other text, empty
		// included, gives "0".
		params.put("sex", et_sex.getText().toString().equals("男") ? "1" : "0");
		params.put("ability", et_ability.getText().toString().trim());
		params.put("honor", et_honor.getText().toString().trim());
		// A successful new upload overrides the default. For example, a fresh licence upload
		// replaces practisingPic with the URL the server returned.
		if (uploadFile2!=null) {
			if (uploadFile2.getPicUrl()!=null) {
				params.put("practisingPic", uploadFile2.getPicUrl());
			}
		}
		if (uploadFile!=null) {
			if (uploadFile.getPicUrl()!=null) {
				params.put("headUrl", uploadFile.getPicUrl());
			}
		}
		// The token from the base class authenticates the request.
		params.put("token", getToken());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在提交数据");
				// Cleared at the start of every request, so a success from an earlier save cannot
				// carry over.
				tag = false;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Tools.print(result);
				try{
					BaseResult baseResult = Tools.getGson().fromJson(result, BaseResult.class);
					// Code 0 means saved, 40001 hands off to showExit, and any other code shows
					// the server message; a body that cannot be parsed only prints the stack
					// trace.
					if (baseResult.getCode()==0) {
						showMessage("更新成功");
						InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                    if (manager.isAcceptingText()) {
	                        manager.hideSoftInputFromWindow(et_realname.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(tv_city.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(et_office.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(et_jobtitle.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(et_credentialsNo.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(et_practisingno.getWindowToken(), 0);
	                        manager.hideSoftInputFromWindow(et_credentialsNo.getWindowToken(), 0);
	                    }
	                    // Marks success for onFinish, which runs after this callback.
	                    tag = true;
					}else if(baseResult.getCode() == 40001){
						showExit();
					}else{
						showMessage(baseResult.getMsg());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Runs after success or failure; the stored values are only written when the save
				// succeeded.
				if (tag) {
					// The new head URL is stored through the inherited editor only if a head
					// upload succeeded during this visit.
					if (uploadFile!=null && uploadFile.getPicUrl()!=null) {
						editor.putString("headUrl", uploadFile.getPicUrl());
						editor.commit();
					}
					
					// Screens opened for editing close after a save. The lines below still run
					// after finish(), because finish() only schedules the close.
					if (isModify) {
						btn_edit.setText("编辑");
						finish();
					}
					// The saved real name is stored through the inherited editor too, then the
					// button returns to its view-mode label.
					editor.putString("realname", et_realname.getText().toString());
					editor.commit();
					btn_edit.setText("编辑");
				}
			}
		});
	}
	
	/**
	 * Handles returns from the camera, the gallery, the crop screen and the three chooser screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.print("resultCode:" + requestCode);
		// Camera, gallery and crop results arrive with RESULT_OK and are told apart by request
		// code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ALBUM_REQUEST_CODE:// 发送本地图片
				// The gallery returns the picked image's URI in data, and that URI goes straight
				// to the square crop.
				startPhotoZoom(data.getData());
				break;
			case PHOTOGRAPH_REQUEST_CODE:// 拍照
				// The camera wrote into fileName, so the crop reads that file rather than data.
				startPhotoZoom(Uri.fromFile(new File(fileName)));
				break;

			case PHOTO_CROP:// 剪切头像
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// startPhotoZoom asked for return-data, so the cropped bitmap arrives in
						// the extras under "data".
						photo = extras.getParcelable("data");
						setPic();
					}
				}
				break;
				
			case ALBUM_REQUEST_CODE2:// 发送本地图片
				startPhotoZoom2(data.getData());
				break;
			case PHOTOGRAPH_REQUEST_CODE2:// 拍照
				// Same as the head flow, but the wide licence crop is used.
				startPhotoZoom2(Uri.fromFile(new File(fileName)));
				break;

			case PHOTO_CROP2:// 剪切执业证
				try {
					String path = "";
					// A content URI has no direct file path, so the DATA column is looked up
					// through the content resolver; a file URI gives its path directly.
					if (uriFile != null && "content".equals(uriFile.getScheme())) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uriFile, filePathColumn, null, null, null);
						cursor.moveToFirst();
						path = cursor.getString(0);
						cursor.close();
					} else {
						path = uriFile.getPath();
					}
					// Any failure while resolving the path skips the upload and only prints the
					// stack trace.
					setPic(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		}else if(resultCode == HOSPITAL_CODE){
			city = data.getExtras().getString("CityName");
			tv_city.setText(city);
			tv_city.setTextColor(getResources().getColor(R.color.black));
		}else if (resultCode == OFFICE_CODE) {
			// The chosen office id and name are kept, and the name is shown in the field.
			Bundle offcBn = data.getExtras();
			officeId = offcBn.getInt("officeId");
			officeStr = offcBn.getString("office");
			et_office.setText(officeStr);
		}else if (resultCode == JOB_CODE) {
			// The chosen job title id and name come back together; only the name is shown.
			Bundle bundle = data.getExtras();
			jobId = bundle.getInt("jobId");
			jobStr = bundle.getString("name");
			et_jobtitle.setText(jobStr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据拍照或从相册中取出图片设置用户
	 */
	private void setPic() {
		// 生成文件路径
		String updateFilePath = Global.photoPath  + System.currentTimeMillis()  + ".jpg";  
		// 将bitmap转换成file
		Tools.bitmapToFile(MyFilesEditActivity.this, updateFilePath, photo);
		//upload方法会设置uploadFile
		upload(updateFilePath);
	}
	/**
	 * 根据拍照或从相册中取出图片设置用户
	 */
	private void setPic2() {
		// 生成文件路径
		String updateFilePath = Global.photoPath  + System.currentTimeMillis()  + ".jpg";  
		// 将bitmap转换成file
		Tools.bitmapToFile(MyFilesEditActivity.this, updateFilePath, photo2);
		// Writes photo2 to a new timestamped file, then uploads it as the licence image.
		upload2(updateFilePath);
	}
	
	private void setPic(String path){
		
		// The licence file at path is uploaded as it is, without being rewritten.
		BitmapFactory.decodeFile(path);
		upload2(path);
	}
	
	/**
	 * 根据拍照或从相册中取出图片设置用户
	 */
	private void setPractisingno(String fileName) {
		// Decodes the file, compresses it with Tools.compressImage, writes the result to a new
		// timestamped file and uploads that as the licence image.
		String updateFilePath = "";
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		bitmap = Tools.compressImage(bitmap);
		// 生成文件路径
		updateFilePath = Global.photoPath  + System.currentTimeMillis()  + ".jpg";  
		// 将bitmap转换成file
		Tools.bitmapToFile(MyFilesEditActivity.this, updateFilePath, bitmap);
		upload2(updateFilePath);
	}
	
	/**
	 * 	此方法进行剪裁
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Launches the system crop action for the head photo.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 500);
		intent.putExtra("aspectY", 500);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		// An aspect of 500:500 keeps the crop square, and the output is scaled to 100 by 100
		// pixels.
		intent.putExtra("outputY", 100);
		// With return-data true the bitmap comes back inside the result intent, which PHOTO_CROP
		// reads from the extras.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP);
	}
	/**
	 * 	此方法进行剪裁
	 * @param uri
	 */
	public void startPhotoZoom2(Uri uri) {

		// Launches the system crop for the licence photo. It writes to a file, not into the
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		WindowManager manager = this.getWindowManager();
		manager.getDefaultDisplay().getWidth();
		manager.getDefaultDisplay().getHeight();
		
		// Multipliers for the size; at 1 the aspect and output are both 800 by 480, a 5:3 ratio.
		int x = 1;
		int y = 1;
		
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 800*x);
		intent.putExtra("aspectY", 480*y);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 800*x);
		intent.putExtra("outputY", 480*y);
		
		//是否保持比例 缩放
		intent.putExtra("scale", true);
		// Asks the crop screen to scale smaller images up to the requested output size.
		intent.putExtra("scaleUpIfNeeded", true);

		//裁剪结果的输出文件
		String mPhotoPath = Global.photoPath + "/" +  System.currentTimeMillis() + ".jpg";
		// Any existing file at the path is deleted, so the crop writes into a fresh file.
		File file = new File(mPhotoPath);
		if(file.exists()){
			file.delete();
		}

		// Kept in a field because PHOTO_CROP2 needs this path after the crop screen returns.
		uriFile = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile );

		// The result is read from uriFile, so no bitmap is asked for in the intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_CROP2);
		
	}
	
	/**
	 * Uploads the head-photo file on a background thread and reports the result to handler.
	 */
	public void upload(final String file) {
		String url = "http://203.0.113.10:7959/api/image/uploadImage";
		Tools.print(url);
		// Cleared before each attempt, so after a failure upload() falls back to the profile's
		// head URL.
		uploadFile = null;
		// onPreExecute and onPostExecute run on the UI thread and show and hide the progress
		// dialog around the blocking upload.
		new AsyncTask<Void, Integer, Boolean>()  {
			protected void onPreExecute() {
				showProgress("上传图片");
			};
			
			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					File[] files = new File[] { new File(file) }; 
					HttpUtil http = new HttpUtil();
					// A blocking multipart upload of the single file, authenticated by the token.
					String result = http.uploadFiles("http://203.0.113.10:7959/api/image/uploadImage", files, getToken());
					UploadFileResult uploadFileResult = Tools.getGson()
							.fromJson(result, UploadFileResult.class);
					Message msg = new Message();
					// On code 0 the returned image info is kept; any other code is reported as a
					// failure.
					if (uploadFileResult.getCode()==0) {
						uploadFile = uploadFileResult.getData();
						msg.what = UPDATE_SUCCESS;
					} else {
						msg.what = UPDATE_FALSE;
					}
					// Sent to handler so the UI update happens on the main thread. An exception
					// before this point sends nothing, and only the progress dialog is closed.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always true, so onPostExecute always closes the progress dialog.
				return true;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgress();
			}
		}.execute();
	}
	/**
	 * Same as upload(String), but for the licence image, with its own field and message codes.
	 */
	public void upload2(final String file) {
		String url = "http://203.0.113.10:7959/api/image/uploadImage";
		Tools.print(url);
		uploadFile2 = null;
		new AsyncTask<Void, Integer, Boolean>()  {
			protected void onPreExecute() {
				showProgress("上传图片");
			};
			
			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					File[] files = new File[] { new File(file) }; 
					HttpUtil http = new HttpUtil();
					String result = http.uploadFiles("http://203.0.113.10:7959/api/image/uploadImage", files, getToken());
					UploadFileResult uploadFileResult = Tools.getGson()
							.fromJson(result, UploadFileResult.class);
					Message msg = new Message();
					if (uploadFileResult.getCode()==0) {
						uploadFile2 = uploadFileResult.getData();
						msg.what = UPDATE_SUCCESS2;
						// The new URL travels in the message so the handler can show it and store
						// it in the profile.
						msg.obj = uploadFile2.getPicUrl();
					} else {
						msg.what = UPDATE_FALSE2;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			@Override
			protected void onPostExecute(Boolean result) {
				dismissProgress();
			}
		}.execute();
	}
	
	/*
	 * 页面初始化
	 * */
	private void getData() {
		// Loads the user's profile with the token and fills every field from it.
		String url = "http://203.0.113.10:7959/api/user/profile";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		// Callbacks run on the UI thread, so the views can be set directly.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Tools.print(result);
				try{
					ProfileResult profileResult = Tools.getGson().fromJson(result, ProfileResult.class);
					if (profileResult.getCode()==0) {
						// The server copy replaces the empty profile, which gives upload() its
						// default image URLs.
						profile = profileResult.getData();
						et_realname.setText(profile.getRealname());
						// Sex code 0 shows "女" and any other value shows "男", the reverse of the
						// mapping used in upload().
						et_sex.setText(profile.getSex() == 0 ? "女" : "男");
						tv_city.setText(profile.getCity());
						et_office.setText(profile.getOffice());
						et_jobtitle.setText(profile.getJobTitle());
						et_credentialsNo.setText(profile.getCredentialsNo());
						et_practisingno.setText(profile.getPractisingNo());
						// Both images load asynchronously from their URLs through the shared image
						// loader.
						ImageLoader.getInstance().displayImage(profile.getHeadUrl(), iv_headurl);
						ImageLoader.getInstance().displayImage(profile.getPractisingPic(), iv_practisingpic);
						et_ability.setText(profile.getAbility());
						et_honor.setText(profile.getHonor());
					}else if(profileResult.getCode() == 40001){
						showExit();
					}else{
						showMessage(profileResult.getMsg());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}
			
		});
	}

	/**
	 * Created with the activity on the main thread, so messages from the upload threads are
	 * handled there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The what codes come from the upload methods: 1 and 2 for the head photo, 3 and 4 for
			// the licence.
			switch (msg.what) {
			case UPDATE_FALSE:
				showMessage("头像上传失败，请重试");
				break;

			case UPDATE_SUCCESS:
				// Shows the cropped bitmap held in photo.
				iv_headurl.setImageBitmap(photo);
				showMessage("头像上传成功");
				break;
			case UPDATE_SUCCESS2:
				String practisingpic = (String) msg.obj;
				Tools.setImage(practisingpic, iv_practisingpic);
				// The new URL is also stored in the profile, so a later save sends it.
				profile.setPractisingPic(practisingpic);
				showMessage("医师执业证上传成功");
				break;
			case UPDATE_FALSE2:
				showMessage("医师执业证上传失败，请重试");
				break;
			default:
				break;
			}
			// Returning false lets the handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * Message codes for upload results, distinct from each other so the handler can branch on
	 * them.
	 */
	public static final int UPDATE_FALSE = 0x02;
	public static final int UPDATE_SUCCESS = 0x01;
	
	public static final int UPDATE_FALSE2 = 0x04;
	public static final int UPDATE_SUCCESS2 = 0x03;
	
	private String[] sex = null;
	private String[] sexId = null;
	private String sexy = null;

	/**
	 * Result codes that the chooser screens return; they differ from the request codes 1 to 6.
	 */
	public static final int HOSPITAL_CODE = 7; //学校
	public static final int OFFICE_CODE = 8;		//科室
	public static final int JOB_CODE = 9;		//职务	
	
	/**
	 * Validates the fields a save needs, in order: name, then city (held in hospital), then
	 * office. The first empty one is reported, and the method returns false.
	 */
	private boolean check(){
		// This local shadows the edit-mode field, so validation never changes edit mode.
		boolean flag = false;
		
		realname = et_realname.getText().toString().trim();
		sexy = et_sex.getText().toString().trim();
		hospital = tv_city.getText().toString().trim();
		office = et_office.getText().toString().trim();
		// Values are trimmed first, so text made only of spaces counts as empty. For example, "  "
		// fails the name check.
		if (TextUtils.isEmpty(realname)) {
			showMessage("请填写姓名");
		} else if (TextUtils.isEmpty(hospital)) {
			showMessage("请选择学校");
		} else if (TextUtils.isEmpty(office)) {
			showMessage("请选择科目");
		} else {
			flag = true;
		}
		
		return flag;
	}
}
