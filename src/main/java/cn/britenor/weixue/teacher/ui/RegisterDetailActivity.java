/*
 * Collects a newly created user's profile and submits it to the server. The profile covers name,
 * sex, subject, job title, city, an optional practising number, a head photo and a
 * practising-certificate photo. Each photo goes through camera or album selection, then a system
 * crop, then a background upload. The URLs from those uploads are kept in uploadFile and
 * uploadFile2, and a main-thread Handler reports each result. The confirm button validates the
 * fields, then posts them with those URLs and the token. On success the account and password are
 * stored and the main screen opens. fileName and uriFile carry file paths from the step that
 * launches an external screen to onActivityResult.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Profile;
import cn.britenor.weixue.library.entity.UploadFile;
import cn.britenor.weixue.library.entity.User;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.UploadFileResult;
import cn.britenor.weixue.library.result.UserResult;
import cn.britenor.weixue.library.utils.MD5Utils;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.register_detail)
public class RegisterDetailActivity extends BaseActivity {
    /**
     * Set to true only when the registration reply has code 0. onFinish reads it to decide whether
     * to close this screen and open the main one. onStart resets it, so a retry always begins from
     * false.
     */
    private boolean registered = false;

    @ViewById
    TextView tv_success;

    @ViewById
    ImageView iv_register_success;



    /**
     * Filled in from the subject chooser's result. check() requires it to be non-empty.
     */
    @ViewById
    TextView et_office; //科目

    @ViewById
    TextView et_sex, et_jobtitle;

    @ViewById
    EditText et_realname, et_practisingno;

    @ViewById
    Button btn_confirm;

    /**
     * Request codes for the two photo flows. Codes 1 to 3 are album, camera and crop for the head
     * photo; codes 4 to 6 are the same steps for the certificate. onActivityResult dispatches on
     * them, so the six values must stay distinct.
     */
    private static final int PHOTOGRAPH_REQUEST_CODE = 2;
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int PHOTO_CROP = 3;
    private static final int ALBUM_REQUEST_CODE2 = 4;
    private static final int PHOTOGRAPH_REQUEST_CODE2 = 5;
    private static final int PHOTO_CROP2 = 6;

    /**
     * Path of the file the camera writes to. It is set when the camera is launched and read back
     * in onActivityResult. Both photo flows share it, so only the most recent camera launch is
     * remembered.
     */
    private String fileName = "";

    @ViewById
    ImageView iv_headurl, iv_practisingpic;


    @ViewById
    TextView tv_register,tv_city;

    /**
     * photo holds the cropped head bitmap. The handler shows it in iv_headurl once its upload
     * succeeds.
     */
    private Bitmap photo = null,photo2 = null;

    /**
     * Passed in by the launching screen. After a successful registration both are saved to
     * Settings, and the password is also saved as an MD5 digest.
     */
    @Extra
    String account,password;

    private Profile profile = null;
    /**
     * Upload results for the head photo and the certificate. Each is null until its upload
     * succeeds and is reset to null when a new upload starts, so upload() leaves out a URL whose
     * latest upload failed.
     */
    private UploadFile uploadFile = null, uploadFile2 = null;
    private int cityId = -1, proId = -1, countyId = -1;
    private String city,province,hospital, office;
    private String headurl,practisingpic, realname, practisingno,jobtitle,credentialsNo;
    private String[] sex = null;

    private String[] sexId = null;

    /**
     * Receives the trimmed sex text during check().
     */
    private String sexy = null;

    private boolean imageFlag = false;

    /**
     * HOSPITAL_CODE, OFFICE_CODE and JOB_CODE start the chooser screens and are also matched
     * against resultCode in onActivityResult. The UPDATE_ values are Handler message codes and are
     * only compared with msg.what.
     */
    public static final int HOSPITAL_CODE = 7,OFFICE_CODE=8,UPDATE_SUCCESS=1,UPDATE_FALSE=2,UPDATE_SUCCESS2=3,
    UPDATE_FALSE2=4,JOB_CODE=9;

    /**
     * Output file for the certificate crop. It is set in startPhotoZoom2 before the crop starts
     * and read when PHOTO_CROP2 returns.
     */
    private Uri uriFile = null;

    /**
     * These hold the chooser results; the registration request sends the displayed text, not these
     * ids.
     */
    private int hospitalId=-1;
    private String hospitalStr="";
    private int officeId=-1;
    private String officeStr="";
    private int jobId;
    private String jobStr;


    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        // Loads the stored settings with the application context as the screen is created.
        Settings.readSetting(getApplicationContext());
    }

    @AfterViews
    void init() {
        // The labels in R.array.sex fill the sex dialog. upload() later compares the chosen label
        // with "男".
        sex = getResources().getStringArray(R.array.sex);

        sexId = getResources().getStringArray(R.array.sex_code);
    }

    @Click({R.id.iv_headurl, R.id.tv_city,R.id.tv_register,
            R.id.et_sex,R.id.et_office,R.id.et_jobtitle,R.id.iv_practisingpic,R.id.btn_confirm})
    void click(final View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_headurl://添加图片
                // The items in R.array.my_info_pic are handled by position: 0 starts the camera
                // and 1 opens the album.
                new AlertDialog.Builder(this).setTitle("请选择")
                        .setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://拍摄图片
                                        Intent picture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Creates the photo directory first so that the camera has
                                        // somewhere to write.
                                        File path = new File(Global.photoPath);
                                        if(!path.exists()){
                                            path.mkdirs();
                                        }

                                        // A millisecond timestamp gives each photo a new name. The
                                        // path goes into a field because the result only comes
                                        // back later, in onActivityResult.
                                        fileName = Global.photoPath+System.currentTimeMillis()+ ".jpg";
                                        File imageFile = new File(fileName);
                                        if (!imageFile.exists()) {
                                            try {
                                                imageFile.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            };
                                        }
                                        //传递路径
                                        Uri imageFileUri = Uri.fromFile(imageFile);//指定照片保存路径
                                        // With EXTRA_OUTPUT the camera writes the full image to
                                        // this file. onActivityResult therefore rebuilds the URI
                                        // from fileName instead of reading the returned intent.
                                        picture.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);

                                        startActivityForResult(picture, PHOTOGRAPH_REQUEST_CODE);
                                        break;
                                    case 1://相册选择图片
                                        // The album picker returns the chosen image's URI through
                                        // data.getData().
                                        Intent albumIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(albumIntent, ALBUM_REQUEST_CODE);
                                    // Case 1 falls through into default, which only breaks.
                                    default:
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;

            case R.id.tv_city://选择省份和城市
                // The province and city chooser reports back through onActivityResult under
                // HOSPITAL_CODE.
                intent = ChooseProvinceActivity_.intent(RegisterDetailActivity.this).get();
                startActivityForResult(intent, HOSPITAL_CODE);
                break;
            case R.id.tv_register:
                // Closes this screen without registering.
                finish();
                break;
            case R.id.et_sex:
                new AlertDialog.Builder(this).setTitle("请选择性别")
                        .setItems(sex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows the chosen label. upload() sends "1" when it is "男" and
                                // "0" for any other label.
                                et_sex.setText(sex[which]);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
            case R.id.et_office:
                // The chooser receives a title and a pid of -1, and its result is matched under
                // OFFICE_CODE.
                Bundle bundle = new Bundle();
                bundle.putString("title", "科目");
                bundle.putInt("pid", -1);
                intent = ChooseOfficesActivity_.intent(RegisterDetailActivity.this).get().putExtras(bundle);
                startActivityForResult(intent, OFFICE_CODE);
                break;
            case R.id.et_jobtitle:
                ChooseJobActivity_.intent(RegisterDetailActivity.this).startForResult(JOB_CODE);
                break;
            case R.id.iv_practisingpic:
                // The same flow as the head photo, but it uses codes 4 and 5, which lead to
                // startPhotoZoom2 and the certificate upload.
                new AlertDialog.Builder(this).setTitle("请选择")
                        .setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://拍摄图片
                                        Intent picture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        File path = new File(Global.photoPath);
                                        if(!path.exists()){
                                            path.mkdirs();
                                        }

                                        fileName = Global.photoPath+System.currentTimeMillis()+ ".jpg";
                                        File imageFile = new File(fileName);
                                        if (!imageFile.exists()) {
                                            try {
                                                imageFile.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            };
                                        }
                                        //传递路径
                                        Uri imageFileUri = Uri.fromFile(imageFile);//指定照片保存路径
                                        picture.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);

                                        startActivityForResult(picture, PHOTOGRAPH_REQUEST_CODE2);
                                        break;
                                    case 1://相册选择图片
                                        Intent albumIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(albumIntent, ALBUM_REQUEST_CODE2);
                                    default:
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
            case R.id.btn_confirm:
                // The request is sent only when every required field has passed check().
                if(check()) {
                    upload();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void upload() {
        String url = "http://203.0.113.10:7959/api/user/completeDoctorInfo";

        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        // UTF-8 content encoding keeps the Chinese text in the form fields intact.
        requestParams.setContentEncoding("UTF-8");
        // The name is read again here untrimmed, even though check() validated a trimmed copy.
        requestParams.put("realname", et_realname.getText().toString());


        // City, subject and job title are sent as the displayed text, so the labels that the
        // chooser screens return are what the server receives.
        requestParams.put("city", tv_city.getText().toString());
        requestParams.put("office", et_office.getText().toString());
        requestParams.put("jobTitle", et_jobtitle.getText().toString());

        // The practising number is optional and is sent only when it has been typed in.
        if(!TextUtils.isEmpty(et_practisingno.getText())){
            requestParams.put("practisingNo", et_practisingno.getText().toString());
        }
        requestParams.put("sex", et_sex.getText().toString().equals("男") ? "1" : "0");

        // A photo URL is included only when its latest upload succeeded and returned a URL.
        if(uploadFile2!=null && uploadFile2.getPicUrl()!=null) {
            requestParams.put("practisingPic", uploadFile2.getPicUrl());
        }

        requestParams.put("type", 2);
        if(uploadFile!=null && uploadFile.getPicUrl()!=null) {
            requestParams.put("headUrl", uploadFile.getPicUrl());
        }
        requestParams.put("token", getToken());
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                registered=false;
                showProgress("正在注册");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                // Decodes the reply with the platform default charset before parsing it as JSON.
                String json = new String(bytes);
                Tools.print(json);
                try {
                    UserResult userResult = Tools.getGson().fromJson(json, UserResult.class);
                    // Code 0 means success and 40001 goes to showExit. Any other code shows the
                    // server's message.
                    if (userResult.getCode() == 0) {
                        showMessage("注册成功");
                        MobclickAgent.onEvent(RegisterDetailActivity.this,"register");

                        User user = userResult.getData();
                        // Saves the user and credentials. The MD5 digest of the password is stored
                        // as pwd and also handed to Global along with the user id.
                        Settings.setUser(user);
                        Settings.setAccount(account);
                        Settings.setPassword(password);
                        Settings.setPwd(MD5Utils.GetMD5Code(password));
                        Settings.setLogin(true);
                        Global.setIsLogin(true);

                        Global.setAccount(user.getUid()+"", MD5Utils.GetMD5Code(password));
                        // Set last, so that an exception while parsing or saving leaves it false
                        // and the screen stays open.
                        registered=true;
                    } else if (userResult.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(userResult.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] bytes, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the progress dialog is always
                // dismissed here.
                super.onFinish();
                dismissProgress();
                if(registered) {
                    // Finishing before starting the main screen keeps this screen off the back
                    // stack.
                    finish();

                    MainActivity_.intent(RegisterDetailActivity.this).start();
                }
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, although the label says resultCode.
        Tools.print("resultCode:"+requestCode);

        // RESULT_OK covers the photo steps. Other result codes are matched against the chooser
        // constants, which those screens use as their result codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ALBUM_REQUEST_CODE:// 相册选择
                    // The album returns a content URI, which goes straight to the head-photo crop.
                    startPhotoZoom(data.getData());
                    break;

                case PHOTOGRAPH_REQUEST_CODE:

                    // The camera result is read from the file chosen at launch, not from data.
                    startPhotoZoom(Uri.fromFile(new File(fileName)));
                    break;

                case PHOTO_CROP://裁剪完成返回
                    // The head crop asks for return-data, so the bitmap comes back under "data" in
                    // the extras.
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if(extras!=null) {
                            photo = extras.getParcelable("data");
                            // setPic writes this bitmap to a file and uploads it.
                            setPic(photo);
                        }
                    }
                    break;
                case ALBUM_REQUEST_CODE2://相册选择
                    startPhotoZoom2(data.getData());
                    break;
                case PHOTOGRAPH_REQUEST_CODE2:
                    // Relies on fileName still holding the path that was set when the camera was
                    // launched.
                    startPhotoZoom2(Uri.fromFile(new File(fileName)));
                    break;
                case PHOTO_CROP2://裁剪完成返回
                    try {
                        String picPath;
                        // A content URI is resolved to a file path through the DATA column. A file
                        // URI, which is what Uri.fromFile in startPhotoZoom2 produces, uses its
                        // path directly.
                        if (uriFile != null && "content".equals(uriFile.getScheme())) {
                            Cursor cursor = this.getContentResolver().query(uriFile, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
                            cursor.moveToFirst();
                            picPath = cursor.getString(0);
                            cursor.close();
                        } else {
                            picPath = uriFile.getPath();
                        }

                        // The String overload passes the cropped file to upload2 as the
                        // certificate.
                        setPic(picPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }else if(resultCode ==HOSPITAL_CODE){
            Bundle bundle = data.getExtras();
            // The city chooser returns its names under "CityName" and "ProName". Only the city is
            // shown and validated.
            city = bundle.getString("CityName");
            province= bundle.getString("ProName");
            tv_city.setText(city);
            tv_city.setTextColor(getResources().getColor(R.color.black));

        }else if(resultCode ==OFFICE_CODE){
            Bundle bundle = data.getExtras();
            // The subject chooser returns "officeId" and "office".
            officeId = bundle.getInt("officeId");
            officeStr= bundle.getString("office");
            et_office.setText(officeStr);
        }else if(resultCode ==JOB_CODE){
            Bundle bundle = data.getExtras();
            // The job chooser returns "jobId" and "name".
            jobId = bundle.getInt("jobId");
            jobStr= bundle.getString("name");
            et_jobtitle.setText(jobStr);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 上传头像
     */
    private void setPic(Bitmap photo) {
        // Writes the bitmap to a new timestamped file and uploads that file as the head photo.
        String updateFilePath = Global.photoPath+System.currentTimeMillis()+ ".jpg";
        Tools.bitmapToFile(this, updateFilePath, photo);
        upload(updateFilePath);
    }

    /**
     * 上传医师执业证
     */
    private void setPic2(Bitmap photo) {
        // Writes the photo2 field to a new timestamped file and sends that file through upload2.
        String updateFilePath = Global.photoPath+System.currentTimeMillis()+ ".jpg";
        Tools.bitmapToFile(this, updateFilePath, photo2);
        upload2(updateFilePath);
    }

    /**
     * 上传医师执业证
     */
    private void setPic(String file) {
        // Uploads the cropped certificate file at the given path through upload2.
        Bitmap bmp = BitmapFactory.decodeFile(file);
        upload2(file);
    }

    //裁剪头像
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop action on the picked image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 500);
        intent.putExtra("aspectY", 500);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);

        this.startActivityForResult(intent, PHOTO_CROP);
    }

    //裁剪证件照
    public void startPhotoZoom2(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 480);
        intent.putExtra("aspectY", 800);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // The crop writes to this new file instead of returning data. Any old file with the same
        // name is deleted first, and PHOTO_CROP2 reads the file back through uriFile.
        String updateFilePath = Global.photoPath + "/" + System.currentTimeMillis()+ ".jpg";
        File notesFile = new File(updateFilePath);// 新建一个file文件
        if (notesFile.exists()) {
            notesFile.delete();// 如果存在就删除
        }

        uriFile = Uri.fromFile(notesFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
        intent.putExtra("return-data", false);

        this.startActivityForResult(intent, PHOTO_CROP2);

    }

    /**
     * Uploads the head photo off the main thread. On success it stores the server reply in
     * uploadFile and posts UPDATE_SUCCESS, otherwise UPDATE_FALSE.
     */
    public void upload(final String file){
        String url = "http://203.0.113.10:7959/api/image/uploadImage";
        Tools.print(url);
        // Clearing the previous result first means a failed upload leaves no stale URL for
        // registration.
        uploadFile=null;
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work starts.
                showProgress("上传图片");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] files = {new File(file)};
                    HttpUtil hu=new HttpUtil();
                    // Sends the single file with the token and receives the JSON reply as a
                    // string.
                    String uploadJson=hu.uploadFiles("http://203.0.113.10:7959/api/image/uploadImage", files,getToken());
                    final UploadFileResult uploadFileResult = Tools.getGson().fromJson(
                            uploadJson, UploadFileResult.class);
                    Message msg = new Message();
                    if (uploadFileResult.getCode() == 0) {
                        // Assigned on the background thread. The handler message then moves the UI
                        // work to the main thread.
                        uploadFile = uploadFileResult.getData();

                        msg.what = UPDATE_SUCCESS;
                    }
                    else
                        msg.what = UPDATE_FALSE;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UPDATE_FALSE);
                }
                // Always returns true; onPostExecute ignores the value.
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }


            @Override
            protected void onPostExecute(Boolean result) {
                // Dismisses the progress dialog however the upload ended.
                dismissProgress();
            }
        }.execute();
    }

    /**
     * Works like upload, but stores the result in uploadFile2 and puts the new URL in msg.obj so
     * that the handler can show the server copy.
     */
    public void upload2(final String file){
        String url = "http://203.0.113.10:7959/api/image/uploadImage";
        Tools.print(url);
        uploadFile2=null;
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                showProgress("上传图片");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] files = {new File(file)};
                    HttpUtil hu=new HttpUtil();
                    String uploadJson=hu.uploadFiles("http://203.0.113.10:7959/api/image/uploadImage", files,getToken());
                    final UploadFileResult uploadFileResult = Tools.getGson().fromJson(
                            uploadJson, UploadFileResult.class);
                    Message msg = new Message();
                    if (uploadFileResult.getCode() == 0) {
                        uploadFile2 = uploadFileResult.getData();
                        msg.what = UPDATE_SUCCESS2;
                        msg.obj = uploadFile2.getPicUrl();
                    }
                    else
                        msg.what = UPDATE_FALSE2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UPDATE_FALSE2);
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

    /**
     * Created when the activity is constructed on the main thread, so its callback runs there even
     * though the messages come from AsyncTask background threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_SUCCESS:

                    // Shows the locally cropped bitmap rather than downloading the uploaded image.
                    iv_headurl.setImageBitmap(photo);
                    showMessage("头像上传成功");

                    break;
                case UPDATE_FALSE:
                    showMessage("头像上传失败，请重试");

                    break;
                case UPDATE_SUCCESS2:
                    String url=(String)msg.obj;
                    // Loads the certificate image from the URL that upload2 put in the message.
                    Tools.setImage(url,iv_practisingpic);
                    showMessage("医师执业证上传成功");

                    break;
                case UPDATE_FALSE2:
                    showMessage("医师执业证上传失败，请重试");
                    break;

            }
            // Returning false leaves the message unmarked as handled, and the Handler has no
            // handleMessage override of its own.
            return false;
        }
    });


    /**
     * Checks the required fields in order and shows a message for the first empty one. Job title,
     * practising number and both photos are not required.
     */
    private boolean check() {
        boolean flag = false;
        // Stores the trimmed values in fields as well as testing them.
        realname = et_realname.getText().toString().trim();
        sexy = et_sex.getText().toString().trim();
        office = et_office.getText().toString().trim();
        city = tv_city.getText().toString().trim();
        practisingno = et_practisingno.getText().toString().trim();

        if (TextUtils.isEmpty(realname)) {
            showMessage("请填写姓名");
        } else if (TextUtils.isEmpty(sexy)) {
            showMessage("请选择性别");
        } else if (TextUtils.isEmpty(office)) {
            showMessage("请选择科目");
        }else if (TextUtils.isEmpty(city)) {
            showMessage("请选择城市");
        }else {
            flag = true;
        }
        return flag;
    }

}
