/*
 * Shows one student's homework answer and any teacher correction for the book in patientBookId,
 * and lets the teacher play or download the voice recordings and open the correction editor. After
 * the views are bound, init calls getData, whose POST callback fills the page from the first
 * returned item and from the book's correction fields. Each play button opens a popup that owns
 * its own MediaPlayer; a background thread and mHandler keep the popup's seek bar in step until
 * the popup is dismissed. The download buttons save a recording with the download helper on an
 * AsyncTask, into a folder built from the book id. When the editor returns CORRECT_RESULT_CODE,
 * the page reloads.
 */
package cn.britenor.weixue.teacher.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PatientBook;
import cn.britenor.weixue.library.entity.PatientBookDetail;
import cn.britenor.weixue.library.http.HttpUtil;
import cn.britenor.weixue.library.result.PatientBookResult;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.library.widget.MyPop;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.adapter.BrowseRecordListViewAdapter;
import cn.britenor.weixue.teacher.ui.base.BaseActivity;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * The layout is set by the annotation, and other screens are opened through their generated
 * underscore classes, as with EditCaseHistoryActivity_ and PhotoViewActivity_ below.
 */
@EActivity(R.layout.browse_record_list)
public class BrowseRecordActivity extends BaseActivity {
    @ViewById
    TextView tv_title;
    @ViewById
    ListView lv_patientbook;
    /**
     * Filled from the launching Intent's extra named patientBookId; it is sent with the request
     * and passed on to the editor.
     */
    @Extra
    int patientBookId;
    @ViewById
    TextView tv_no_data;
    @ViewById
    TextView tv_back;
    @ViewById
    TextView tv_jiuzhenTime;
    @ViewById
    Button btnplay;
    @ViewById
    TextView tv_content;
    @ViewById
    TextView tv_contents;
    private Button btnPlay = null;
    @ViewById
    Button btn_play;
    @ViewById
    Button btn_correct_play;
    @ViewById
    Button btn_edit;
    @ViewById
    Button btndownload;
    @ViewById
    ImageView iv_picUrl;
    /**
     * Set by each successful getData response and null until then, so the teacher-voice handlers
     * depend on a load having finished.
     */
    private PatientBook patientBook = null;
    @ViewById
    LinearLayout ll_my_correct;
    @ViewById
    TextView tv_correct_time;
    @ViewById
    TextView tv_correct_content;
    private BrowseRecordListViewAdapter adapter = null;
    /**
     * Detail items of the loaded book; every handler reads only element 0. It is cleared before
     * each reload.
     */
    private List<PatientBookDetail> list = null;
    private MediaPlayer player = null;
    /**
     * Parses the server's check time in full; sdf2 then formats the same instant with the date
     * only, dropping the time of day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Folder for downloaded recordings, set in getData from Global.audioPath and the book id; the
     * two file names below are appended to it.
     */
    private String answerPath = "";
    private String answerFileName = "/answer.amr";
    private String correctFileName = "/correct.amr";
    /**
     * Result of the last download: reset in onPreExecute, written on the background thread and
     * read in onPostExecute, because doInBackground's own Boolean does not carry it.
     */
    private boolean flag = false;
    @ViewById
    LinearLayout ll_have_data;
    @ViewById
    LinearLayout ll_student_voice;
    @ViewById
    LinearLayout ll_teacher_voice;
    @ViewById
    TextView tv_teacher_voice;
    private MyPop myPop = null;
    /**
     * Keeps the ticker thread started by showPlay looping; it is cleared on dismiss or near the
     * end of playback.
     */
    private boolean playFlag = false;
    /**
     * Player of the open popup, replaced by each showPlay call and released and nulled on dismiss.
     */
    private MediaPlayer mediaPlayer = null;
    private SeekBar sb_play = null;
    /**
     * Toggle state of the popup's play/pause button, reset to false each time a popup opens.
     */
    private boolean isPlay = false;
    /**
     * Result code the editor must return for this screen to reload, compared in onActivityResult.
     */
    public static final int CORRECT_RESULT_CODE = 1;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void init() {
        list = new ArrayList<PatientBookDetail>();
        getData();
    }

    private void initEmptyList() {

        View view = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        ((TextView) view.findViewById(R.id.tv_empty)).setText("改学生暂时还没解答作业");
        ((ViewGroup) lv_patientbook.getParent()).addView(view);
        lv_patientbook.setEmptyView(view);
    }

    @Click
    void tv_back() {
        finish();
    }

    /**
     * Blocked while list is empty, which is also the state before the first load finishes. It
     * starts the editor for a result so onActivityResult can reload after a correction.
     */
    @Click
    void btn_edit() {
        if(list.size() == 0){
            showMessage("改学生还没解答作业，无法批改");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("patientBookId", patientBookId);
        Intent intent = EditCaseHistoryActivity_.intent(BrowseRecordActivity.this).get().putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Saves the student's recording as answerPath plus /answer.amr; if that file already exists it
     * only shows a message.
     */
    @Click
    void btndownload() {
        File file = new File(answerPath + answerFileName);
        if (file.exists()) {
            showMessage("录音已经下载");
        } else {
            AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    showProgress("正在下载录音");
                    flag = false;
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Reads the first item's voice URL. A missing item or a bad URL throws, is
                        // caught here and leaves flag false, so the failure message shows.
                        URL url = new URL(list.get(0).getVoiceUrl());
                        flag = download(url, answerPath, answerFileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The value returned here is ignored; onPostExecute decides by flag.
                    return true;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {

                }

                @Override
                protected void onPostExecute(Boolean result) {
                    dismissProgress();
                    if (flag){
                        showMessage("下载成功");
                    }else{
                        showMessage("下载失败请重试");
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Streams the student's recording straight from its URL in a popup; it needs a loaded list
     * with at least one item.
     */
    @Click
    void btnplay() {
        showPlay(list.get(0).getVoiceUrl());
    }

    /**
     * Hides the teacher-voice block when there is no correction recording; otherwise it streams
     * that recording in the popup.
     */
    @Click
    void btn_correct_play() {
        if (patientBook.getCheckVoiceUrl() == null || patientBook.getCheckVoiceUrl().equals("")) {
            ll_teacher_voice.setVisibility(View.GONE);
        } else {
            ll_teacher_voice.setVisibility(View.VISIBLE);
            showPlay(patientBook.getCheckVoiceUrl());
        }
    }

    /**
     * Works like btndownload but for the correction recording, saved as /correct.amr in the same
     * folder.
     */
    @Click
    void btndownloadTeacher() {
        File file = new File(answerPath + correctFileName);
        if (file.exists()) {
            showMessage("录音已经下载");
        } else {
            AsyncTask<Void, Integer, Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    showProgress("正在下载录音");
                    flag = false;
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        URL url = new URL(patientBook.getCheckVoiceUrl());
                        flag = download(url, answerPath, correctFileName);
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
                    if (flag){
                        showMessage("下载成功");
                    }else{
                        showMessage("下载失败请重试");
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Builds the playback popup for one URL: a play/pause button, a seek bar, a fresh MediaPlayer
     * prepared asynchronously, and a thread that posts message 0 to mHandler every 100 ms while
     * playFlag holds.
     */
    private void showPlay(String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.play, null);
        isPlay = false;
        // This local button shadows the btn_play field, so the listener below relabels the popup's
        // button, not the page's.
        final Button btn_play = (Button) view.findViewById(R.id.btn_play);
        sb_play = (SeekBar) view.findViewById(R.id.sb_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlay) {
                    play();
                    btn_play.setText("暂停");
                } else {
                    pause();
                    btn_play.setText("播放");
                }
                // Flipped after the call, so the label always names the next action.
                isPlay = !isPlay;
            }
        });

        sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                int totalTime = mediaPlayer.getDuration(); //音乐播放总的时间
                int max = seekBar.getMax();
                // Multiplying before dividing keeps the integer result usable: with max 100, pos
                // 25 and a 60000 ms track this gives 60000*25/100 = 15000 ms, while dividing first
                // would give 0 for any pos below max.
                int pos2 = totalTime * pos / max;   //换成player.seekTo();需要的参数
                mediaPlayer.seekTo(pos2);
            }
        });

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; until preparation ends the duration is not known, which mHandler
            // waits out.
            mediaPlayer.prepareAsync();
            // Set before the thread starts; otherwise its while check could see false and end at
            // once.
            playFlag = true;
            new Thread() {
                public void run() {
                    while (playFlag) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Updates go through mHandler because the seek bar may only be changed on
                        // the main thread.
                        mHandler.sendEmptyMessage(0);
                    }
                }

                ;
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myPop = new MyPop(view, this, btn_play, -1);
        // Any way of dismissing stops the ticker and frees the player, so each popup holds exactly
        // one player.
        myPop.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                playFlag = false;   // ends the thread that ticks for this popup
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        myPop.showCenter();
    }

    /**
     * Created along with the activity on the main thread, so its messages run there. For message 0
     * it moves the seek bar to the current playback position while the popup is showing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (myPop != null && myPop.isShowing()) {   //只有当弹出Window时才进行操作
                        int position = mediaPlayer.getCurrentPosition();    //获取歌曲当前播放的位置
                        int time = mediaPlayer.getDuration();   //获取歌曲时间
                        if (time <= 0) {    // still loading: the length is not known yet
                            break;
                        }
                        int max = sb_play.getMax();
                        Tools.print("========================");
                        Tools.print("position:" + position);
                        Tools.print("time:" + time);
                        Tools.print("max:" + max);
                        Tools.print("========================");
                        //剩余时间不足850毫秒时结束播放并关闭弹窗
                        if (time - position < 850) {
                            playFlag = false;
                            myPop.dismiss();
                        }
                        // Scaled the same way as in onStopTrackingTouch: at 15000 ms of 60000 with
                        // max 100, the bar goes to 100*15000/60000 = 25.
                        sb_play.setProgress(max * position / time);
                        break;
                    }
            }
        }
    };

    /**
     * Starts or resumes the popup's player; it assumes showPlay has already created it.
     */
    void play() {
        mediaPlayer.start();
    }

    /**
     * The guard makes a press after the player stopped or was released do nothing.
     */
    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Posts the token and patientBookId; the callbacks run on the main thread and fill the views
     * from the response. It is called on start and after the editor returns.
     */
    private void getData() {
        String url = "http://203.0.113.10:7959/api/patientbook/getPatientBookDetails";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("patientBookId", patientBookId);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    // A parse failure or a null field throws inside this try and is only logged,
                    // leaving the page as it was.
                    PatientBookResult pbr = Tools.getGson().fromJson(result, PatientBookResult.class);
                    // Cleared before the code check, so a response with an error code leaves no
                    // stale items for the click handlers.
                    list.clear();
                    if (pbr.getCode() == 0) {
                        patientBook = pbr.getData();
                        if (patientBook == null) {    // no homework came back: shown as one with no answer
                            tv_no_data.setVisibility(View.VISIBLE);
                            ll_have_data.setVisibility(View.GONE);
                            return;
                        }
                        tv_title.setText(patientBook.getTitle());
                        tv_contents.setText(patientBook.getContents());
                        // Only the first item is displayed; any further items are kept in list but
                        // not read here.
                        list.addAll(patientBook.getItemList());
                        if (list.size() == 0) {
                            tv_no_data.setVisibility(View.VISIBLE);
                            ll_have_data.setVisibility(View.GONE);
                        } else {
                            tv_no_data.setVisibility(View.GONE);
                            ll_have_data.setVisibility(View.VISIBLE);
                            tv_jiuzhenTime.setText(list.get(0).getJiuzhenTime());
                            tv_content.setText(list.get(0).getContents());
                            Tools.setImage(list.get(0).getPicUrl(),iv_picUrl);
                            // Tapping the picture opens it in PhotoViewActivity through the url
                            // extra.
                            iv_picUrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", list.get(0).getPicUrl());
                                    Intent intent = PhotoViewActivity_.intent(BrowseRecordActivity.this).get().putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            // Only null hides the image; an empty string still leaves the view
                            // visible.
                            if (list.get(0).getPicUrl() == null) {
                                iv_picUrl.setVisibility(View.GONE);
                            } else {
                                iv_picUrl.setVisibility(View.VISIBLE);
                            }
                            if (TextUtils.isEmpty(list.get(0).getContents())) {
                                tv_content.setVisibility(View.GONE);
                            } else {
                                tv_content.setVisibility(View.VISIBLE);
                            }

                            if (list.get(0).getVoiceUrl() == null || list.get(0).getVoiceUrl().equals("")) {
                                ll_student_voice.setVisibility(View.GONE);
                            } else {
                                ll_student_voice.setVisibility(View.VISIBLE);
                                // Points the page's play button at the first item's recording; the
                                // listener is set again on each reload.
                                btn_play.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPlay(list.get(0).getVoiceUrl());
                                    }
                                });

                            }
                        }

                        // 判断改作业医生有没有批改过
                        if (patientBook.isHasCheck()) {
                            // 如果批改过了隐藏批改按钮显示医生批改内容
                            ll_my_correct.setVisibility(View.VISIBLE);
                            // A corrected book cannot be edited again from here; the correction
                            // section shows instead.
                            btn_edit.setVisibility(View.GONE);
                        } else {
                            // 如果没有批改过隐藏批改内容显示批改按钮
                            ll_my_correct.setVisibility(View.GONE);
                            btn_edit.setVisibility(View.VISIBLE);
                        }

                        if (patientBook.getCheckTime() != null) {    // not corrected yet: no time to show
                            try {
                                // Parses with the full date-time pattern and prints only the date
                                // part; a value in another shape throws ParseException and leaves
                                // the old text.
                                String correctTime = sdf2.format(sdf.parse(patientBook.getCheckTime()));
                                tv_correct_time.setText(correctTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        tv_correct_content.setText(patientBook.getCheckContents());
                        // The folder name repeats the book id twice after Global.audioPath, so
                        // downloads for different books go to different folders.
                        answerPath = Global.audioPath + patientBook.getPatientBookId() + patientBook.getPatientBookId();
                        // TextUtils.isEmpty counts both null and the empty string as no recording.
                        if (TextUtils.isEmpty(patientBook.getCheckVoiceUrl())) {
                            btn_correct_play.setVisibility(View.GONE);
                            tv_teacher_voice.setVisibility(View.GONE);
                        } else {
                            btn_correct_play.setVisibility(View.VISIBLE);
                            tv_teacher_voice.setVisibility(View.VISIBLE);
                        }
                    } else if (pbr.getCode() == 40001) {
                        // Code 40001 leads to showExit; any other nonzero code shows the server's
                        // msg.
                        showExit();
                    } else {
                        showMessage(pbr.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network or HTTP error the page keeps what it showed before; onFinish still
                // closes the progress.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the progress shown in onStart is always
                // closed.
                dismissProgress();
            }
        });
    }

    /**
     * Reloads only when the editor returned CORRECT_RESULT_CODE; the request code is not checked,
     * and any other result leaves the page unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CORRECT_RESULT_CODE) {
            getData();
        }
    }

    /**
     * Streams the URL's body into downloadPath plus fileName in 4 KB chunks, creating the folder
     * and replacing any earlier file. It returns true only if the whole copy finished without an
     * IOException, and it runs on the AsyncTask's background thread because network I/O cannot run
     * on the main thread.
     */
    private boolean download(URL url, String downloadPath, String fileName) {
        boolean result = false;
        OutputStream os = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            File dir = new File(downloadPath);
            // The input stream is opened before the disk is touched, so a connection failure
            // creates no folder or file.
            InputStream is = conn.getInputStream();
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(downloadPath + fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file);
            byte[] data = new byte[4096];
            int len;
            // read returns -1 at the end of the stream; only len bytes of each chunk are valid, so
            // each write is limited to len.
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            os.flush();
            result = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
                System.out.println("success");
            } catch (IOException e) {
                System.out.println("fail");
                e.printStackTrace();
            }
        }
        return result;
    }

}
