/*
 * Wraps MediaRecorder to record microphone audio into uniquely named files in one save folder. A
 * single shared instance is used. startRecord opens a new recorder and file and, once recording
 * starts, calls the listener on the same thread. stopRecord stops and releases the recorder,
 * cancelRecord also deletes the file, and getVolumeLevel samples loudness while recording.
 */
package com.garralin.cloudquery_cqhxjs.gallery.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder
{
	private MediaRecorder mediaRecorder;
	private String filePath;
	private String saveDir;
	private static AudioRecorder instance;
	public OnRecordStartListener listener;
	private boolean isRecording;

	public interface OnRecordStartListener
	{
		void onRecordStart();
	}

	private AudioRecorder(String dir)
	{
		saveDir = dir;
	}

	/**
	 * Only the first call's dir is used to build the instance; later callers must call setSaveDir
	 * to change the folder.
	 */
	public static AudioRecorder getInstance(String dir)
	{
		if(instance == null)
		{
			synchronized(AudioRecorder.class)
			{
				if(instance == null)
				{
					instance = new AudioRecorder(dir);
				}
			}
		}
		return instance;
	}

	private String generateFileName()
	{
		return UUID.randomUUID().toString() + ".mp3";
	}

	public int getVolumeLevel(int maxLevel)
	{
		if(isRecording)
		{
			try
			{
				// getMaxAmplitude gives the peak since the last call, from 0 to 32767, so with
				// maxLevel 7 the result is 1 to 7. A peak of 16384 gives 7*16384/32768 = 3, plus 1
				// is 4.
				return maxLevel * this.mediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch(Exception e)
			{
			}
		}
		return 1;
	}

	public void setListener(AudioRecorder.OnRecordStartListener listener)
	{
		this.listener = listener;
	}

	public boolean startRecord()
	{
		try
		{
			// Cleared first so a failed start leaves getVolumeLevel returning 1.
			isRecording = false;
			File dir = new File(this.saveDir);

			if(!dir.exists())
			{
				dir.mkdirs();
			}

			String fileName = generateFileName();
			File file = new File(dir, fileName);
			this.filePath = file.getAbsolutePath();

			// 创建MediaRecorder对象
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			// 设置录音的来源 为麦克风
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 录音文件保存的格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 设置录音的编码格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 准备录音
			mediaRecorder.prepare();
			mediaRecorder.start();

			isRecording = true;
			if(listener != null) listener.onRecordStart();
			return true;
		} catch(IllegalStateException e)
		{
			e.printStackTrace();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public void stopRecord()
	{
		if(mediaRecorder != null)
		{
			try
			{
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.setPreviewDisplay(null);
				mediaRecorder.stop();
			} catch(IllegalStateException e)
			{
				Log.i("Exception",Log.getStackTraceString(e)+"123");
			} catch(RuntimeException e)
			{
				Log.i("Exception", Log.getStackTraceString(e)+"123");
			} catch(Exception e)
			{
				Log.i("Exception", Log.getStackTraceString(e)+"123");
			}
			// Release and null run even when stop throws, so the recorder is freed and a second
			// stopRecord does nothing.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public void setSaveDir(String dir)
	{
		saveDir = dir;
	}

	public void cancelRecord()
	{
		stopRecord();
		if(filePath != null)
		{
			File file = new File(filePath);
			file.delete();
			filePath = null;
		}
	}

	public String getFilePath()
	{
		return filePath;
	}
}
