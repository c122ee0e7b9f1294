/*
 * Renders a chat conversation list in which every row holds two mirrored halves: ll_you for the
 * other party's messages and ll_me for the user's own. getView shows one half per item, loads the
 * round avatar from headUrl, and then, by type, shows one of three things: text with emoticon
 * images, a picture from a local bitmap or a URL, or a voice bubble. Tapping a voice bubble calls
 * playVoice. playVoice stops any clip that is playing through stopPlayVoice, routes audio to the
 * loudspeaker or the earpiece according to the chat SDK's options, and starts a new MediaPlayer.
 * The player and isPlaying fields are shared by all rows, so starting one clip stops the one
 * before it.
 */
package cn.britenor.weixue.teacher.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.weixue.library.entity.Commnication;
import cn.britenor.weixue.library.utils.Tools;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.utils.Emo;

import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Binds Commnication items to a row layout that must contain both halves and every view id looked
 * up in getView.
 */
public class CommnicationListViewAdapter extends ArrayAdapter<Commnication> {

    /**
     * Holds the player of the clip played last; each playVoice call stops and releases it before
     * replacing it with a new instance, and a clip that ends releases its own player.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set to true just before a clip starts, and reset to false by stopPlayVoice, which also runs
     * when a clip completes.
     */
    private boolean isPlaying = false;

    /**
     * Layout resource inflated for each new row; the same id is also handed to ArrayAdapter.
     */
    private int itemLayout;
    private LayoutInflater inflater;

    public CommnicationListViewAdapter(Context context, int itemLayout, List<Commnication> items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        inflater = LayoutInflater.from(context);
    }

    //静态类以减少findViewById的次数
    static class itemView {
        /**
         * Fields without the 2 suffix belong to the ll_you half, and those with it belong to the
         * ll_me half.
         */
        TextView tv_message;
        TextView tv_message2;
        ImageView iv_head;
        ImageView iv_head2;
        ImageView iv_pic;
        ImageView iv_pic2;

        TextView tv_voice;
        TextView tv_voice2;

        LinearLayout ll_you;
        LinearLayout ll_me;
    }

    /**
     * Recycled rows reuse their tagged holder, so every branch below sets the visibility of all
     * three content views; otherwise a row could keep the text, picture or voice view of the item
     * it showed before.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Commnication commnication = this.getItem(position);
        itemView holder;

        if (view == null) {
            view = inflater.inflate(this.itemLayout, null);

            holder = new itemView();
            holder.tv_message = (TextView) view.findViewById(R.id.tv_message);
            holder.tv_message2 = (TextView) view.findViewById(R.id.tv_message2);

            holder.ll_you = (LinearLayout) view.findViewById(R.id.ll_you);
            holder.ll_me = (LinearLayout) view.findViewById(R.id.ll_me);

            holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            holder.iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);

            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.iv_head2 = (ImageView) view.findViewById(R.id.iv_head2);

            holder.tv_voice = (TextView) view.findViewById(R.id.tv_voice);
            holder.tv_voice2 = (TextView) view.findViewById(R.id.tv_voice2);

            view.setTag(holder);
        } else {
            holder = (itemView) view.getTag();
        }

        // Own messages show ll_me and hide ll_you, the reverse of the else branch.
        if (commnication.isMine) {
            holder.ll_me.setVisibility(View.VISIBLE);
            holder.ll_you.setVisibility(View.GONE);

            Tools.setImageRound(commnication.headUrl, holder.iv_head2);

            if (commnication.type == 1) {
                // replaceEach swaps each token in Emo.emoText for the entry at the same index of
                // Emo.getExpressionIMG, so the two arrays must line up; fromHtml then turns the
                // resulting img markup into drawables through Emo's image getter.
                String temp = StringUtils.replaceEach(commnication.messsage, Emo.emoText, Emo.getExpressionIMG());
                CharSequence cs = Html.fromHtml(temp, Emo.getImagegetter(getContext()), null);
                holder.tv_message2.setText(cs);
                holder.tv_message2.setVisibility(View.VISIBLE);
                holder.iv_pic2.setVisibility(View.GONE);
                holder.tv_voice2.setVisibility(View.GONE);
            } else if (commnication.type == 2) {
                // imageFlag 1 shows the in-memory bitmapLocal after Tools.compressImage, and 2
                // loads the picture from bitmapUrl; any other value leaves the ImageView's current
                // picture in place.
                switch (commnication.imageFlag) {
                    case 1:
                        holder.iv_pic2.setImageBitmap(Tools.compressImage(commnication.bitmapLocal));
                        break;
                    case 2:
                        Tools.setImage(commnication.bitmapUrl, holder.iv_pic2);
                        break;
                }

                holder.tv_message2.setVisibility(View.GONE);
                holder.iv_pic2.setVisibility(View.VISIBLE);
                holder.tv_voice2.setVisibility(View.GONE);
            } else if (commnication.type == 3) {
                holder.tv_message2.setVisibility(View.GONE);
                holder.iv_pic2.setVisibility(View.GONE);
                holder.tv_voice2.setVisibility(View.VISIBLE);

                // A new listener is set on every bind, so a recycled bubble plays the voiceLocal
                // of the item it now shows, not the one it showed earlier.
                holder.tv_voice2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(commnication.voiceLocal);
                        Tools.print(commnication.voiceLocal);
                    }
                });
            }
        } else {
            // The raw text is set first; for type 1 it is overwritten below with the
            // emoticon-rendered version, and for the other types the view is hidden anyway.
            holder.tv_message.setText(commnication.messsage);

            holder.ll_you.setVisibility(View.VISIBLE);
            holder.ll_me.setVisibility(View.GONE);

            Tools.setImageRound(commnication.headUrl, holder.iv_head);

            if (commnication.type == 1) {
                String temp = StringUtils.replaceEach(commnication.messsage, Emo.emoText, Emo.getExpressionIMG());
                CharSequence cs = Html.fromHtml(temp, Emo.getImagegetter(getContext()), null);
                holder.tv_message.setText(cs);
                holder.tv_message.setVisibility(View.VISIBLE);
                holder.iv_pic.setVisibility(View.GONE);
                holder.tv_voice.setVisibility(View.GONE);
            } else if (commnication.type == 2) {
                switch (commnication.imageFlag) {
                    case 1:
                        holder.iv_pic.setImageBitmap(Tools.compressImage(commnication.bitmapLocal));
                        break;
                    case 2:
                        Tools.setImage(commnication.bitmapUrl, holder.iv_pic);
                        break;
                }

                holder.tv_message.setVisibility(View.GONE);
                holder.iv_pic.setVisibility(View.VISIBLE);
                holder.tv_voice.setVisibility(View.GONE);
            } else if (commnication.type == 3) {
                holder.tv_message.setVisibility(View.GONE);
                holder.iv_pic.setVisibility(View.GONE);
                holder.tv_voice.setVisibility(View.VISIBLE);

                holder.tv_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.print(commnication.voiceLocal);
                        playVoice(commnication.voiceLocal);
                    }
                });
            }
        }

        return view;
    }

    /**
     * Plays the audio file at filePath in place of any clip already playing; a path that does not
     * exist returns before any audio setting changes.
     */
    public void playVoice(String filePath) {

        if (!(new File(filePath).exists())) {
            return;
        }

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Stopping first releases the previous player before the field is overwritten, so two
        // clips never play over each other.
        stopPlayVoice();
        mediaPlayer = new MediaPlayer();
        // With the chat SDK's speaker option on, audio goes through the loudspeaker on the ring
        // stream; otherwise the mode is set to in-call with the speaker off, so the voice-call
        // stream plays through the earpiece.
        if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        // prepare runs synchronously on the calling thread; if setDataSource or prepare throws,
        // the exception is caught, start is never reached and isPlaying stays false as
        // stopPlayVoice left it.
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is cleared only while it still holds this clip's player, so
                    // stopPlayVoice then only resets isPlaying.
                    mp.release();
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                        stopPlayVoice();
                    }
                }

            });
            isPlaying = true;
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases the current player if any.
     */
    public void stopPlayVoice() {
        // After a clip has completed, the completion listener has already released the player and
        // set the field to null, so this check skips stop and release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
    }
}
