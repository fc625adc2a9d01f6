/*
 * A press-and-hold button that records a voice clip through the shared AudioRecorder and a
 * RecordDialogManager popup. A long click starts the recorder, and its start callback posts
 * MSG_AUDIO_PREPARED to the handler, which opens the popup, sets isRecording and launches a 100 ms
 * timer thread. Touch moves switch between the recording and cancel states. Lifting the finger
 * either hands the file to OnAudioFinishListener, deletes it on cancel, or rejects clips under 0.8
 * s; reaching maxRecordTime ends the clip from the handler instead.
 */
package com.garralin.cloudquery_cqhxjs.gallery.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;

public class AudioRecordButton extends TextView implements AudioRecorder.OnRecordStartListener
{

	// 默认状态
	public static final int STATE_NORMAL = 1;
	// 录音状态
	public static final int STATE_RECORDING = 2;
	// 取消状态
	private static final int STATE_WANT_TO_CANCLE = 3;
	// 显示录音的状态
	private static final int MSG_AUDIO_PREPARED = 0x110;
	// 更新剩余时间与录音音量大小
	private static final int MSG_VOLUME_CHANGED = 0x111;
	// 当前按钮的状态
	private int recordState = STATE_NORMAL;
	// 是否正在录音
	private volatile boolean isRecording = false;
	// 录音的时间
	private volatile float recordTime = 0;
	// 是否已因超时结束录音
	private boolean isFinished = false;
	// 按下/抬起监听
	private AudioTouchListener audioTouchListener;
	// 录音的大小控制在60s
	private int maxRecordTime = 60;
	// 提示的时间设置为10s
	private int warnTime = 10;
	// 用于获取录音权限，如果没有授予录音权限，该值为false
	private boolean hasRecordPermission = true;
	Context context;
	boolean vibrated;

	// 左侧图标
	private Drawable drawableLeft;
	private int drawableWidth;
	private int drawableHeight;
	private int drawablePosition;

	private OnAudioFinishListener audioFinishListener;
	private AudioRecorder recorder;
	private RecordDialogManager dialogManager;
	private Vibrator vibrator;
	private long recordStartTime;
	// 是否已触发长按开始录音
	private boolean recordStarted;
	/**
	 * Runs on its own thread. Every 100 ms it adds 0.1 s and posts MSG_VOLUME_CHANGED; once
	 * recordTime passes maxRecordTime it posts MSG_RECORD_FINISH and exits, which with the default
	 * 60 is after about 600 ticks.
	 */
	private Runnable timerRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			while(isRecording)
			{
				if(recordTime > maxRecordTime)
				{
					handler.sendEmptyMessage(MSG_RECORD_FINISH);
					return;
				}
				try
				{
					Thread.sleep(100);
					if(!isRecording)
					{
						return;
					}
					recordTime += 0.1f;
					handler.sendEmptyMessage(MSG_VOLUME_CHANGED);
				} catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch(msg.what)
			{
				case MSG_RECORD_FINISH:
					// Ends the clip at the time limit, and the listener gets the timer's
					// recordTime. resetRecordState then clears recordStarted, so the later finger
					// lift takes the not-started branch and reports nothing a second time.
					isFinished = true;
					dialogManager.dismissDialog();
					recorder.stopRecord();
					audioFinishListener.onRecordFinished(recordTime, recorder.getFilePath());
					resetRecordState();
					break;
				case MSG_AUDIO_PREPARED:

					dialogManager.showDialog();
					isRecording = true;

					new Thread(timerRunnable).start();
					recordStartTime = System.currentTimeMillis();
					break;

				case MSG_VOLUME_CHANGED:
					showCountdown();
					dialogManager.updateVolume(recorder.getVolumeLevel(7));
					break;

				// Posted 1200 ms after a too-short release, so the warning stays visible before
				// the popup closes.
				case MSG_TOO_SHORT_FINISH:
					if(dialogManager != null)
					{
						dialogManager.dismissDialog();
					}
					break;

				default:
					break;

			}
		}
	};
	// 达到最大录音时长
	private static final int MSG_RECORD_FINISH = 4;
	// 录音过短提示结束
	private static final int MSG_TOO_SHORT_FINISH = 0x112;

	public interface AudioTouchListener
	{
		void onTouchDown();

		void onTouchUp();
	}

	public interface OnAudioFinishListener
	{
		/**
		 * 录音完成后的回调
		 *
		 * @param recordTime
		 *            录音的时长（秒）
		 * @param fileName
		 *            录音文件的路径
		 */
		void onRecordFinished(float recordTime, String fileName);
	}

	public AudioRecordButton(Context context)
	{
		this(context, null);
	}

	public AudioRecordButton(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		this.context = c;
		initAttributes(c, attrs);

		dialogManager = new RecordDialogManager(getContext());
		String dir = AudioPathUtil.getRecordDirPath(context);
		// The folder is also pushed with setSaveDir, because the shared recorder keeps the dir of
		// whichever caller created it.
		recorder = AudioRecorder.getInstance(dir);
		recorder.setSaveDir(dir);
		recorder.setListener(this);
		// 长按监听
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// The return value says whether the long click is consumed: false after a
				// recording starts, true when permission is missing or startRecord throws.
				boolean shouldStop;
				if(getHasRecordPermission())
				{

					try
					{
                        recordStarted = true;
						recorder.startRecord();
					} catch(Exception e)
					{
						e.printStackTrace();
						return true;
					}
					// A startRecord that returns false still reaches this state with isRecording
					// false, so the release is treated as too short.
					setState(STATE_RECORDING);
					shouldStop = false;
				}
				else
				{
					shouldStop = true;
				}
				return shouldStop;
			}
		});

	}

	private void setState(int state)
	{
		if(recordState != state)
		{
			recordState = state;
			switch(recordState)
			{
				case STATE_NORMAL:
					setText(context.getString(R.string.long_click_record));
					break;
				case STATE_RECORDING:
					setText(R.string.hang_up_finsh);
					if(isRecording)
					{
						dialogManager.showRecordingState();
					}
					break;
				case STATE_WANT_TO_CANCLE:
					setText(R.string.release_cancel);
					dialogManager.showCancelState();
					break;
			}
		}
	}

	/**
	 * Counts as outside when x leaves 0 to the width, or y goes above 0 or more than 30 px past
	 * the bottom. With height 100, a y of 131 is outside and 129 is not.
	 */
	private boolean isMoveOutside(int x, int y)
	{
		int left = 0;
		int upper = getWidth();

		int bottom = getHeight() + 30;

		return (y < left) || (y < -30) || (y > bottom) || (x < left) || (x > upper);
	}

	private void showCountdown()
	{
		// Truncates the remaining seconds. With the default limits, recordTime 50.3 leaves 9.7,
		// cast to 9, which is under 10 and triggers the one-time vibration and countdown text;
		// 50.0 leaves 10 and shows nothing.
		int remainTime = (int)(maxRecordTime - recordTime);
		if(remainTime < warnTime)
		{
			if(!vibrated)
			{
				vibrated = true;
				vibrate();
			}
			dialogManager.getTextView().setText("还可以说" + remainTime + "秒  ");
		}
	}

	private void vibrate()
	{
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {100, 400, 100, 400};
		vibrator.vibrate(pattern, -1);
	}

	private void resetRecordState()
	{
		isRecording = false;
		setState(STATE_NORMAL);
		recordStarted = false;
		recordTime = 0.0f;
		isFinished = false;
		vibrated = false;
	}

	/**
	 * AudioRecorder calls this on the thread that called startRecord. Posting to the handler
	 * defers the popup until after onLongClick returns.
	 */
	@Override
	public void onRecordStart()
	{
		handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	public void initAttributes(Context context, AttributeSet attrs)
	{
		// Reads attribute indexes 0 to 3 of the AudioRecordButton styleable: the drawable, its
		// width and height (20 dp by default), and its position (3 by default).
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioRecordButton);
		drawableLeft = a.getDrawable(0);
		drawableWidth = a
				.getDimensionPixelOffset(1, DensityUtil.dip2px(this.context, 20));
		drawableHeight = a
				.getDimensionPixelOffset(2, DensityUtil.dip2px(this.context, 20));
		drawablePosition = a.getInt(3, 3);
		a.recycle();
	}

	public boolean getHasRecordPermission()
	{
		return hasRecordPermission;
	}

	public int getMaxRecordTime()
	{
		return maxRecordTime;
	}

	@Override
	public boolean isInEditMode()
	{
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Positions 1 to 4 place the drawable left, top, right or bottom; any other value leaves
		// the compound drawables unchanged.
		switch(drawablePosition)
		{
			case 1:
				setCompoundDrawables(drawableLeft, null, null, null);
				break;
			case 2:
				setCompoundDrawables(null, drawableLeft, null, null);
				break;
			case 3:
				setCompoundDrawables(null, null, drawableLeft, null);
				break;
			case 4:
				setCompoundDrawables(null, null, null, drawableLeft);
				break;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(drawableLeft != null)
		{
			// Bounds run from 16 dp to drawableWidth horizontally and from 0 to drawableHeight
			// vertically, so the drawn width is drawableWidth minus 16 dp.
			drawableLeft.setBounds(DensityUtil.dip2px(context, 16), 0, drawableWidth,
					drawableHeight);
		}
	}

	@Override
	public boolean onPreDraw()
	{
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
				if(audioTouchListener != null)
				{
					audioTouchListener.onTouchDown();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				if(audioTouchListener != null)
				{
					audioTouchListener.onTouchUp();
				}
				// No long press happened, so the recorder never started and there is nothing to
				// stop.
				if(!recordStarted)
				{
					Log.i("录音","record-->1<---");
					resetRecordState();
					return super.onTouchEvent(event);
				}
				// Clips that reached 0.8 s are kept or cancelled according to the state. Shorter
				// ones, or a recorder that never reported starting, fall to the too-short branch;
				// a release at recordTime 0.5 is one example.
				if(isRecording && !(recordTime < 0.8f))
				{
					if(recordState == STATE_RECORDING)
					{
						if(isFinished)
						{

							return super.onTouchEvent(event);
						}
						dialogManager.dismissDialog();
						recorder.stopRecord();
						Log.i("录音","record-->3<---");
						if(audioFinishListener != null)
						{
							Log.i("录音","record-->4<---");
							// Dividing the milliseconds by 1000f gives seconds, e.g. 2750
							// ms gives 2.75. The parameter passed is this value, not the timer's
							// recordTime.
							float recordTime = (System.currentTimeMillis() - recordStartTime) / 1000f;
							audioFinishListener.onRecordFinished(recordTime, recorder.getFilePath());
						}
					}
					else if(recordState == STATE_WANT_TO_CANCLE)
					{
						Log.i("录音","record-->5<---");
						recorder.cancelRecord();
						dialogManager.dismissDialog();
					}
				}
				else
				{
					Log.i("录音","record-->2<---");
					dialogManager.showTooShortState();
					recorder.cancelRecord();
					handler.sendEmptyMessageDelayed(MSG_TOO_SHORT_FINISH, 1200);
				}
				resetRecordState();
				break;

			case MotionEvent.ACTION_MOVE:
				if(isRecording)
				{
					if(isMoveOutside(x, y))
					{
						setState(STATE_WANT_TO_CANCLE);
					}
					else if(!isFinished)
					{
						setState(STATE_RECORDING);
					}
				}

				break;

			default:
				break;
		}
		Log.i("录音","record-->7<---");
		return super.onTouchEvent(event);
	}

	public void setAudioFinishRecorderListener(OnAudioFinishListener listener)
	{
		audioFinishListener = listener;
	}

	public void setDrawableLeft(Drawable drawable)
	{
		drawableLeft = drawable;
		invalidate();
	}

	public void setHasRecordPromission(boolean hasPermission)
	{
		this.hasRecordPermission = hasPermission;
	}

	public void setMaxRecordTime(int maxRecordTime)
	{
		this.maxRecordTime = maxRecordTime;
	}

	public void setOnAudioTouchListener(AudioTouchListener audioTouchListener)
	{
		this.audioTouchListener = audioTouchListener;
	}
}
