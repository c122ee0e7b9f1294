/*
 * Lets a user write a correction text for one patient book, upload a cropped photo, record a voice
 * clip, and submit the text to the server. A photo comes from the camera or the gallery and passes
 * through the system crop activity. The cropped file is uploaded at once, and the reply is kept in
 * uploadFile. Recording runs through AudioRecorder2Mp3Util; stopping it drives a Handler sequence
 * that shows a progress dialog, converts the raw file to MP3 on a worker thread, then re-enables
 * play and upload. A voice clip uploaded on request is kept in uploadAudioFile, and its URL joins
 * the text in the final request once check has read and validated the text, after which a
 * successful reply closes the activity with a result code.
 */
package cn.britenor.weixue.teacher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.britenor.weixue.teacher.utils.AudioRecorder2Mp3Util;
import cn.britenor.weixue.teacher.utils.Global;
import cn.britenor.weixue.teacher.utils.ProgressDialogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pocketdigi.utils.FLameUtils;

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
 * AndroidAnnotations binds the edit_case_history layout, injects patientBookId from the launching
 * intent, and fills the view fields by matching ids.
 */
@EActivity(R.layout.edit_case_history)
public class EditCaseHistoryActivity extends BaseActivity{

    /**
     * Id of the record being corrected; it is sent as patientBookId when the correction is
     * submitted.
     */
    @Extra
    int patientBookId;

    @ViewById
    TextView tv_back,tv_jiuzhenTime,tv_week;
    @ViewById
    ImageView iv_picUrl;//图片

    @ViewById
    Button btnPlay,btn_complete,btnStart,btnUpload;
    @ViewById
    EditText et_correct_content;

    private static final int PHOTOGRAPH_REQUEST_CODE = 2; // 拍照
    /**
     * Set by startPhotoZoom to the crop output file and read back when the PHOTO_CROP result
     * arrives.
     */
    private Uri uriFile = null; // 裁剪成功后返回的图片Uri
    private String jiuzhenTime = "",contents = "";//就诊时间
    private MyPop myPop = null;//弹出图片选择
    /**
     * Camera output path, set just before the camera is launched and reused to start cropping when
     * the camera returns.
     */
    private String fileName = "";//拍照生成文件路径
    /**
     * Results of the last image and voice uploads; each is reset to null when its upload starts
     * and set only on a zero result code, so a failed upload leaves it null.
     */
    private UploadFile uploadFile = null,uploadAudioFile = null;//图片
    private boolean imageFlag = false;//上传文件状态
    private Bitmap photo = null;
    /**
     * Set only when submission returns code 0; onFinish then closes the activity with a result.
     */
    boolean tag = false;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final int ALBUM_REQUEST_CODE = 1; // 相册
    private static final int PHOTO_CROP = 3; // 裁剪
    private static final int DISMISS_PROGRESS = 5; // 取消加载框
    private static final int SHOW_PROGRESS = 4; // 显示加载框
    private static final int FORMAT_CONVERSION = 6; // 声音转换
    /**
     * Paths of the current recording, chosen when a recording starts; the MP3 path is the one that
     * play and upload use.
     */
    private String fileRaw = "",fileMp3 = "";
    /**
     * Replaced by a new MediaPlayer on every play press, so a stop press acts on the most recent
     * one.
     */
    private  MediaPlayer player;
    /**
     * isRun is true from the start of a recording until its conversion ends, isStop is true once a
     * playback has been started, and voiceFlag is set by the background step of uploadAudio.
     */
    private boolean isRun = false,isStop = false,voiceFlag = false;//录音状态，播放按钮状态，录音上传成功状态

    /**
     * Non-null only from the start of a recording until the DISMISS_PROGRESS step closes it.
     */
    private AudioRecorder2Mp3Util util = null;//录音工具

    /**
     * Runs the stop-recording sequence through the main thread's queue: SHOW_PROGRESS shows a
     * dialog and queues FORMAT_CONVERSION, which converts on a worker thread and then queues
     * DISMISS_PROGRESS to restore the buttons, so the conversion stays off the UI thread while the
     * dialog is visible.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_PROGRESS:
                    ProgressDialogUtils.showProgress(EditCaseHistoryActivity.this,"正在转换",false);
                    handler.sendEmptyMessage(FORMAT_CONVERSION);
                    break;
                case DISMISS_PROGRESS:
                    ProgressDialogUtils.dismissProgress();
                    // Closing and clearing the recorder here makes the next record press build a
                    // new one with fresh file paths.
                    util.close();
                    util = null;
                    btnStart.setText("录音");
                    btnPlay.setEnabled(true);
                    btnPlay.setBackgroundResource(R.drawable.apply_friends_bg);
                    btnPlay.setPadding(20, 20, 20, 20);
                    btnUpload.setEnabled(true);
                    btnUpload.setBackgroundResource(R.drawable.recommend_vip_bg);
                    btnUpload.setPadding(20, 20, 20, 20);
                    // Only from here on does the record button start a new recording instead of
                    // another stop.
                    isRun = false;
                    break;
                case FORMAT_CONVERSION:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The recording is stopped first so that raw2mp3 reads the finished
                            // raw file the recorder was writing to.
                            util.stopRecordingAndConvertFile();
                            FLameUtils lameUtils = new FLameUtils(1, 8000, 96);
                            lameUtils.raw2mp3(fileRaw,fileMp3);
                            // Posting back to the handler moves the dialog dismissal and button
                            // changes onto the main thread.
                            handler.sendEmptyMessage(DISMISS_PROGRESS);
                        }
                    }).start();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init(){

    }

    /**
     * One method handles all six clickable views, dispatched by view id.
     */
    @Click({R.id.tv_back,R.id.btn_complete,R.id.iv_picUrl,R.id.btnStart,R.id.btnPlay,R.id.btnUpload})
    void click(View view){
        switch (view.getId()){
            case R.id.tv_back://返回
                finish();
                break;
            case R.id.btn_complete://完成
                // check also stores the trimmed text in contents, which upCaseHistory sends, so it
                // has to run first.
                if (check()){
                  upCaseHistory();
                }
                break;
            case R.id.iv_picUrl:
                // Offers camera or gallery; either result is routed through onActivityResult to
                // the crop step.
                new AlertDialog.Builder(this)
                        .setTitle("请选择")
                        .setItems(getResources().getStringArray(R.array.my_info_pic), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = null;
                                switch (which) {
                                    case 0: // 拍照
                                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File photoDir = new File(Global.photoPath);
                                        if (!photoDir.exists()) {
                                            photoDir.mkdirs();
                                        }
                                        // The name comes from the current time in milliseconds,
                                        // e.g. 1700000000000 gives 1700000000000.jpg under
                                        // Global.photoPath; the path is kept in a field so the
                                        // camera result can be found later.
                                        fileName = Global.photoPath + System.currentTimeMillis() + ".jpg";
                                        File file = new File(fileName);
                                        if (!file.exists()) {
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The camera writes the full image into this file instead
                                        // of returning it in the result intent.
                                        Uri mOutPutFileUri = Uri.fromFile(file);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                                        startActivityForResult(intent, PHOTOGRAPH_REQUEST_CODE);
                                        break;
                                    case 1: // 相册
                                        intent = new Intent(Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, ALBUM_REQUEST_CODE);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();

                break;
            case R.id.btnStart://录音
                // The same button starts a recording or, while one is running, begins the
                // stop-and-convert sequence.
                if (!isRun){
                    fileRaw = Global.audioPath + "/" + System.currentTimeMillis() + ".raw";
                    fileMp3 = Global.audioPath + "/" + System.currentTimeMillis() + ".mp3";
                    // util is cleared after each conversion, so here a new recorder is built with
                    // the paths just chosen.
                    if(util==null){
                        util = new AudioRecorder2Mp3Util(null, fileRaw, fileMp3);
                    }
                    util.startRecording();
                    btnStart.setText("结束录音");
                    isRun = true;
                } else {
                    handler.sendEmptyMessage(SHOW_PROGRESS);
                }
                break;
            case R.id.btnPlay://播放
                // The button label holds the play state: while it shows the stop label, a press
                // stops playback and restores the play label.
                if(btnPlay.getText().toString().equals("停止")){
                    player.stop();
                    btnPlay.setText("播放");
                } else {
                    // isStop means an earlier player was started; if it is still playing, it is
                    // stopped before a new one replaces it.
                    if (isStop){
                        btnPlay.setText("播放");
                        if(player!=null&&player.isPlaying()){
                            player.stop();
                        }
                        isStop = false;
                    }
                    //创建播放器
                    player = new MediaPlayer();
                    //播放文件
                    try {
                        player.setDataSource(fileMp3);
                        btnPlay.setText("停止");
                        // Restores the play label when the clip ends on its own.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                btnPlay.setText("播放");
                            }
                        });
                        // prepare loads the file synchronously, so start can follow directly and
                        // isStop is set only once playback began.
                        player.prepare();
                        player.start();
                        isStop=true;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
                break;
            case R.id.btnUpload://上传
                // Asks for confirmation before passing the current MP3 path to uploadAudio.
                new AlertDialog.Builder(this)
                        .setTitle("是否上传该录音？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadAudio(fileMp3);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tools.print("resultCode:" + requestCode);
        // All three request codes are handled only on RESULT_OK; a cancelled camera, gallery or
        // crop does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOGRAPH_REQUEST_CODE:
                    // The camera returns no data here, so the saved fileName is what starts the
                    // crop.
                    startPhotoZoom(Uri.fromFile(new File(fileName)));
                    break;
                case ALBUM_REQUEST_CODE:
                    // The gallery returns the chosen image's Uri in the intent, which goes
                    // straight to the crop.
                    startPhotoZoom(data.getData());
                    break;
                case PHOTO_CROP:
                    try {
                        String filePath;

                        /** 在这里获取裁剪后的图片，uriFile便是裁剪后图片的Uri */
                        if (uriFile != null && "content".equals(uriFile.getScheme())) {
                            Cursor cursor = getContentResolver().query(uriFile,
                                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
                            cursor.moveToFirst();
                            filePath = cursor.getString(0);
                            cursor.close();
                        } else {
                            filePath = uriFile.getPath();
                        }
                        // Hands the cropped file's path to setPic, which starts the upload.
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
     * Compresses the bitmap, shows it, saves it to a new timestamped jpg under Global.photoPath
     * and uploads that file.
     */
    private void setPic(Bitmap photo) {
        Bitmap bitmap = Tools.compressImage(photo);
        iv_picUrl.setImageBitmap(bitmap);
        String path = Global.photoPath + System.currentTimeMillis() + ".jpg";
        Tools.bitmapToFile(this,path,bitmap);
        upload(path);
    }

    /**
     * Uploads the file at the given path as it is.
     */
    private void setPic(String pathName) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        upload(pathName);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // The aspect ratio 480:800 reduces to 3:5, and the 240 by 400 output keeps that ratio at
        // half of each number.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 480);// 裁剪框比例
        intent.putExtra("aspectY", 800);
        intent.putExtra("outputX", 240);// 输出图片大小
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 黑边
        String path = Global.photoPath + "/" + System.currentTimeMillis()
                + ".jpg";
        File file = new File(path);
        // Any earlier file of the same name is removed so the crop writes a new one.
        if (file.exists()) {
            file.delete();
        }
        // Kept in a field because the crop result is read from this Uri; with return-data false no
        // bitmap comes back in the intent.
        uriFile = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * 上传图片
     * @param filePath 文件路径
     */
    public void upload(final String filePath) {
        final String url = "http://203.0.113.10:7959/api/image/uploadImage";
        Tools.print(url);
        // Clearing the field first makes the background result reflect only this upload.
        uploadFile = null;
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                showProgress("上传图片");
                // 执行前显示提示
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] filePaths = new File[1];
                    filePaths[0] = new File(filePath);
                    HttpUtil httpUtil = new HttpUtil();
                    // Sends the file together with the user's token and parses the JSON reply;
                    // code 0 means success and carries the stored picture's URL.
                    String  json = httpUtil.uploadFiles(url, filePaths, getToken());
                    UploadFileResult result = Tools.getGson().fromJson(json,UploadFileResult.class);
                    if (result.getCode()==0){
                        uploadFile = result.getData();
                        Tools.print(uploadFile.getPicUrl());
                        Tools.setImage(uploadFile.getPicUrl(),
                                iv_picUrl);//显示图片
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success is judged by whether uploadFile was set, so an error reply or any
                // exception yields false and the retry message.
                return uploadFile != null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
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
     * 上传声音
     * @param filePath 文件路径
     */
    public void uploadAudio(final String filePath) {
        final String url = "http://203.0.113.10:7959/api/image/uploadVoice";
        Tools.print(url);
        uploadAudioFile = null;
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Reset before the upload so a previous success cannot make this attempt look
                // successful.
                voiceFlag = false;
                showProgress("上传录音");
                // 执行前显示提示
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File[] filePaths = new File[1];
                    filePaths[0] = new File(filePath);
                    HttpUtil httpUtil = new HttpUtil();
                    String  json = httpUtil.uploadFiles(url, filePaths, getToken());
                    UploadFileResult result = Tools.getGson().fromJson(json,UploadFileResult.class);
                    if (result.getCode()==0){
                        // Set only on code 0, together with uploadAudioFile, whose voice URL the
                        // submission later sends.
                        voiceFlag = true;
                        uploadAudioFile = result.getData();
                        Tools.print(uploadAudioFile.getVoiceUrl());
                    }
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
                // voiceFlag, set in the background step, decides which message is shown.
                if (voiceFlag){
                    showMessage("录音上传成功");
                } else {
                    showMessage("录音上传失败，请重试");
                }
            }
        }.execute();
    }

    /**
     * 上传编辑病历内容
     */
    private void upCaseHistory(){
        String url = "http://203.0.113.10:7959/api/patientbook/checkPatientBook";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // The request carries the token, the record id and the text that check stored in contents.
        params.put("token", getToken());
        params.put("patientBookId",patientBookId);
        params.put("checkContents",contents);
        // The voice URL is sent only after a successful voice upload; otherwise the request
        // carries just the text.
        if(uploadAudioFile!=null){
            params.put("checkVoiceUrl",uploadAudioFile.getVoiceUrl());
        }
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在批改");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                UserResult result = Tools.getGson().fromJson(json,UserResult.class);
                // Code 0 hides the keyboard and sets tag, 40001 calls showExit, and any other code
                // shows the server's message.
                if (result.getCode()== 0) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_correct_content.getWindowToken(), 0);
                    tag = true;
                    showMessage("批改成功");
                }else if (result.getCode() == 40001) {
                    // 登录失效
                    showExit();
                } else {
                    showMessage(result.getMsg());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                // A network or HTTP failure leaves tag unchanged, so the activity stays open for
                // another try.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                if (tag){
                    setResult(BrowseRecordActivity.CORRECT_RESULT_CODE);
                    finish();
                }
            }
        });

    }

    //检查数据是否完整
    private boolean check(){
        boolean flag = true;
        // The text is trimmed before the test, so input made only of spaces counts as empty and is
        // rejected with a prompt.
        contents = et_correct_content.getText().toString().trim();
        if (TextUtils.isEmpty(contents)){
            flag = false;
            showMessage("请输入批改内容");
        }

        return flag;
    }

}
