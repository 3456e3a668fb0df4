/*
 * A button that records microphone audio in AMR narrowband while it is held. ACTION_DOWN starts a
 * MediaRecorder writing a timestamp-named file under basePath. ACTION_UP or ACTION_CANCEL stops it
 * and measures the hold from the two event times. Recordings shorter than MIN_RECORD_TIME are
 * deleted with a toast and no callback. Otherwise the file is moved to savePath and the listener
 * gets its path and whole seconds. basePath and savePath must be set before the first touch,
 * because Files are built from them.
 */
package com.cn7782.safe.android.activity.voice.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音、松开结束的按钮。录音先写到 basePath，完成后放到 savePath，
 * 再把文件路径和秒数交给 OnFinishedRecordListener（失败时路径为 null）。
 */
public class RecordButton extends Button {
	/** 不足这个时长(毫秒)的录音丢弃 */
	private static final long MIN_RECORD_TIME = 1000;

	private String basePath;
	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private File recordFile;
	/** 按下时的触摸时间，松开时按它算录音时长 */
	private long downTime;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	public RecordButton(Context context) {
		super(context);
		setText("按住 说话");
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	/** 录音时写入的目录 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/** 录好的文件存放的目录 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			setText("松开 结束");
			// The event's own time is used, so the length is exactly the gap between the down and
			// up events.
			downTime = event.getEventTime();
			startRecord();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			setText("按住 说话");
			finishRecord(event.getEventTime() - downTime);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startRecord() {
		File dir = new File(basePath);
		dir.mkdirs();
		// A millisecond timestamp keeps the names of successive recordings distinct.
		recordFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Any setup failure leaves recorder null, which finishRecord treats as a failed
			// recording.
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecord(long length) {
		boolean ok = recorder != null;
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was received,
				// for example after a very short press.
				recorder.stop();
			} catch (RuntimeException e) {
				// 没录到数据
				ok = false;
			}
			recorder.release();
			recorder = null;
		}
		// Only a working recording counts as too short. For example, an 800 ms press deletes the
		// file and returns without calling the listener.
		if (ok && length < MIN_RECORD_TIME) {
			recordFile.delete();
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		String audioPath = null;
		if (ok) {
			File saved = new File(savePath, recordFile.getName());
			new File(savePath).mkdirs();
			// 录音机没写出文件也算失败
			if (recordFile.exists() && (saved.equals(recordFile) || recordFile.renameTo(saved))) {
				audioPath = saved.getPath();
			}
		} else {
			recordFile.delete();
		}
		if (finishedListener != null) {
			// Seconds are truncated, so 2900 ms is reported as 2. A failed recording still
			// notifies the listener, with a null path.
			finishedListener.onFinishedRecord(audioPath, (int) (length / 1000));
		}
	}
}
