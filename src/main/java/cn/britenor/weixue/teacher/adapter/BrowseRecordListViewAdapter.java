package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.PatientBookDetail;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.ui.PhotoViewActivity_;

import java.io.IOException;
import java.util.List;

/**
 * Shows each PatientBookDetail as a row with its visit time, optional text, optional picture and
 * optional voice play button. Tapping the picture opens PhotoViewActivity_ with the picture URL
 * under the key "url". Playback state is shared across rows through one MediaPlayer field, the
 * button of the last started row and its position. Each item's playing flag records which record
 * is active. Starting a clip first resets the previous record and releases the old player, so only
 * one player exists at a time.
 */
public class BrowseRecordListViewAdapter extends ArrayAdapter<PatientBookDetail> {

    private LayoutInflater inflater;
    private int itemLayout;
    /**
     * Null until the first play tap, then replaced by a new instance on every new play.
     */
    private MediaPlayer player;
    /**
     * Lets a later play tap reset the previous row's label to "播放". The view it points to may by
     * then be recycled for another position.
     */
    private Button btnPlay;  //播放按钮
    /**
     * Checked against getCount() before use, because the list may have shrunk since this position
     * was stored.
     */
    private int choosePosition = -1; //最后一次选择播放的位置

    public BrowseRecordListViewAdapter(Context context, int itemLayout, List<PatientBookDetail> list) {
        super(context, itemLayout, list);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PatientBookDetail patientBookDetail = getItem(position);
        itemView oneView;

        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            // 获取item布局控件
            oneView = new itemView();
            oneView.iv_picUrl = (ImageView) convertView.findViewById(R.id.iv_picUrl);
            oneView.tv_jiuzhenTime = (TextView) convertView.findViewById(R.id.tv_jiuzhenTime);
            oneView.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            oneView.btn_play = (Button) convertView.findViewById(R.id.btn_play);

            // 设置控件集到convertView
            convertView.setTag(oneView);
        } else {
            oneView = (itemView) convertView.getTag();
        }
        // 设置内容

        Tools.setImage(patientBookDetail.getPicUrl(), oneView.iv_picUrl);
        // Rebuilt on each bind, so the tap opens the picture of the record this row now shows, not
        // of an earlier one.
        oneView.iv_picUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", patientBookDetail.getPicUrl());
                Intent intent = PhotoViewActivity_.intent(getContext()).get().putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        oneView.tv_jiuzhenTime.setText(patientBookDetail.getJiuzhenTime());
        oneView.tv_contents.setText(patientBookDetail.getContents());

        // Only a null URL hides the image; any other value, an empty string included, leaves it
        // visible.
        if (patientBookDetail.getPicUrl() == null) {
            oneView.iv_picUrl.setVisibility(View.GONE);
        } else {
            oneView.iv_picUrl.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats null and "" alike, so either hides the contents text.
        if (TextUtils.isEmpty(patientBookDetail.getContents())) {
            oneView.tv_contents.setVisibility(View.GONE);
        } else {
            oneView.tv_contents.setVisibility(View.VISIBLE);
        }
        // 播放按钮
        if (patientBookDetail.getVoiceUrl() == null || patientBookDetail.getVoiceUrl().equals("")) {
            oneView.btn_play.setVisibility(View.GONE);
        } else {
            oneView.btn_play.setVisibility(View.VISIBLE);
            // A recycled row shows this record's own state, not the one of the record it showed before.
            oneView.btn_play.setText(patientBookDetail.isPlaying() ? "停止" : "播放");
            // The anonymous listener can capture only a final local, hence this copy of the
            // holder.
            final itemView finalOneView = oneView;
            oneView.btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current label picks the branch: "停止" means this row's clip is loading or
                    // playing, so a tap stops the shared player and resets both label and flag.
                    if (finalOneView.btn_play.getText().toString().equals("停止")) {
                        //正在播放，停止播放并将按钮改为播放
                        player.stop();
                        finalOneView.btn_play.setText("播放");
                        patientBookDetail.setPlaying(false);
                    } else {
                        //先停止上一次选择播放的录音
                        if (choosePosition != -1 && choosePosition < getCount()
                                && getItem(choosePosition).isPlaying()) {
                            // Reached only when the previously started record still reports
                            // playing. For example, with choosePosition 2 and item 2 playing, its
                            // button and flag are reset before this tap's clip starts.
                            btnPlay.setText("播放");
                            // stop is called only while audio is actually playing; the release
                            // below ends the old player in any case.
                            if (player != null && player.isPlaying()) {
                                player.stop();
                            }
                            getItem(choosePosition).setPlaying(false);
                        }
                        // A new player is made for each play; the one before it is released first.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            // If this throws, the catch skips the label change and the playing
                            // flag, yet btnPlay and choosePosition below are still updated.
                            player.setDataSource(patientBookDetail.getVoiceUrl());
                            finalOneView.btn_play.setText("停止");
                            // Set before prepare so the label goes back to "播放" once the clip
                            // ends, or fails to load (with no error listener that also ends here).
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    finalOneView.btn_play.setText("播放");
                                    patientBookDetail.setPlaying(false);
                                }
                            });
                            // The clip loads off the UI thread and starts once loaded, unless
                            // "停止" was tapped meanwhile.
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    if (patientBookDetail.isPlaying()) {
                                        mp.start();
                                    }
                                }
                            });
                            player.prepareAsync();
                            // The flag is set after prepareAsync returns, and the prepared
                            // callback arrives later through the player's event handler, so
                            // onPrepared sees true unless "停止" was tapped in between.
                            patientBookDetail.setPlaying(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Recorded even when loading failed; on the next play tap this row is
                        // reset only if its item is still flagged playing.
                        btnPlay = finalOneView.btn_play;
                        choosePosition = position;
                    }
                }
            });
        }
        return convertView;
    }

    static class itemView {
        ImageView iv_picUrl;
        TextView tv_contents;
        TextView tv_jiuzhenTime;
        Button btn_play;
    }

}
