/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into rawPath on a background thread, and
 * on stop encodes that raw file to MP3 at mp3Path with FLameUtils. Calls go in the order
 * startRecording, stopRecordingAndConvertFile, then close to release the AudioRecord. The volatile
 * isRecording flag is the only state shared between the caller's thread and the writer thread, and
 * clearing it is what ends the write loop.
 */
package cn.britenor.weixue.teacher.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：把麦克风的PCM写入rawPath，停止时转成mp3Path
 */
public class AudioRecorder2Mp3Util {

	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 96;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord = null;
	private Thread thread = null;
	/**
	 * volatile so the writer thread sees the stop made on the caller's thread and leaves its loop.
	 */
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public void startRecording() {
		// A second start while recording is ignored.
		if (isRecording) {
			return;
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for unsupported parameters; the fallback
		// 8000 * 2 = 16000 bytes holds one second of 16-bit mono audio.
		if (size <= 0) {
			size = SAMPLE_RATE * 2;
		}
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		// Parent directories of both outputs are created before writing and encoding.
		new File(rawPath).getParentFile().mkdirs();
		new File(mp3Path).getParentFile().mkdirs();
		audioRecord.startRecording();
		isRecording = true;
		// Buffer matches the AudioRecord buffer size and is used only by the writer thread.
		final byte[] buffer = new byte[size];
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileOutputStream out = new FileOutputStream(rawPath);
					while (isRecording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						// Reads that return 0 or a negative error code write nothing.
						if (n > 0) {
							out.write(buffer, 0, n);
						}
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void stopRecordingAndConvertFile() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			// Waiting for the writer to leave its loop and close the file means the encoder reads
			// the complete raw data.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		// Arguments are 1 channel, the same 8000 Hz as the recording, and BIT_RATE 96.
		new FLameUtils(1, SAMPLE_RATE, BIT_RATE).raw2mp3(rawPath, mp3Path);
	}

	/**
	 * After close, a later startRecording builds a new AudioRecord.
	 */
	public void close() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
