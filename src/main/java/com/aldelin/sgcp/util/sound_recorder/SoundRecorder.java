/*
 * Wraps MediaRecorder and MediaPlayer so that at most one of recording or playback is active,
 * reporting state changes and error codes to a RecordingStateListener and microphone levels to a
 * MicLevelListener. Each start first calls stopAll, releasing any previous recorder or player.
 * Recording writes AMR-NB audio to one output file, created on first use under the recording cache
 * directory and reused by later recordings of the same instance. While recording, a Handler polls
 * the amplitude every 300 ms until the recorder is released.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.bitmap.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * RECORDING_STATE and ERROR_IO share the value 1. They travel through different callbacks,
	 * onStateChanged and onError.
	 */
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	public static final int IDLE_STATE = 0;
	public static final int ERROR_IO = 1;// 数据错误
	public static final int ERROR_APP_INTERNAL = 2;// 软体硬体错误
	public static final int ERROR_IN_CALL = 3;// 正在通话中

	/**
	 * One of IDLE_STATE, RECORDING_STATE or PLAYING_STATE; changed through setState so listeners
	 * hear each real change.
	 */
	int state;
	RecordingStateListener stateListener;
	MicLevelListener micStatusListener;
	long startTime;
	File outputFile;

	MediaRecorder recorder;
	MediaPlayer player;

	public interface RecordingStateListener
	{
		void onStateChanged(int state);

		void onError(int error);
	}

	public interface MicLevelListener
	{
		void onLevelChanged(int lirvel);
	}

	public SoundRecorder()
	{
		state = IDLE_STATE;
		stateListener = null;
		micStatusListener = null;
		startTime = 0;
		outputFile = null;
		recorder = null;
		player = null;
	}

	public int getState()
	{
		return state;
	}

	public void stopAll()
	{
		stopRecording();
		stopPlayback();
	}

	public void stopRecording()
	{
		// Does nothing when no recorder exists, so stopAll can call it unconditionally.
		if (recorder == null)
			return;
		try
		{
			// stop can throw a RuntimeException, for example when no audio was captured; it is
			// discarded so release still runs.
			recorder.stop();
		} catch (Exception e)
		{
			NullConsumer.consume(e);
		}
		recorder.release();
		recorder = null;
		setState(IDLE_STATE);
	}

	public void startRecording(int outputfileformat, String extension, Context context)
	{
		stopAll();
		// Created once per instance; a later recording on the same object writes to the same path.
		if (outputFile == null)
		{
			try
			{
				// The timestamp uses hyphens instead of colons so the name holds only characters
				// valid in file names.
				String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
				outputFile = FileUtils.createSdCardFile(StoragePaths.RECORDING_CACHE_DIR + "record" + time + extension);
			} catch (IOException e)
			{
				notifyError(ERROR_IO);
				return;
			}
		}
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start; reordering throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(outputfileformat);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		try
		{
			recorder.prepare();
		} catch (IOException e)
		{
			// On failure the recorder is reset, released and cleared, leaving state idle as
			// stopAll set it.
			notifyError(ERROR_APP_INTERNAL);
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		try
		{
			recorder.start();
		} catch (RuntimeException exception)
		{
			boolean isInCall;
			AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentAudioMode = audioMgr.getMode();
			// A start failure is reported as ERROR_IN_CALL when the audio mode shows an active
			// call, otherwise as ERROR_APP_INTERNAL.
			isInCall = (currentAudioMode == AudioManager.MODE_IN_CALL);
			if (isInCall)
				notifyError(ERROR_IN_CALL);
			else
				notifyError(ERROR_APP_INTERNAL);

			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(RECORDING_STATE);
		// Starts the polling loop, which ends once recorder becomes null.
		pollAmplitude();
	}

	public void startPlayback(String outputfilename)
	{
		stopAll();
		player = new MediaPlayer();
		try
		{
			player.setDataSource(outputfilename);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e)
		{
			// setDataSource throws IllegalArgumentException for a bad path argument and
			// IOException when the file cannot be read; these map to ERROR_APP_INTERNAL and
			// ERROR_IO.
			notifyError(ERROR_APP_INTERNAL);
			player.release();
			player = null;
			return;
		} catch (IOException e)
		{
			notifyError(ERROR_IO);
			player.release();
			player = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(PLAYING_STATE);
	}

	public void stopPlayback()
	{
		if (player == null)
			return;
		player.stop();
		player.release();
		player = null;
		setState(IDLE_STATE);
	}

	/**
	 * Bound to the constructing thread's Looper, so polling and level callbacks run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private Runnable amplitudeTask = new Runnable()
	{
		@Override
		public void run()
		{
			pollAmplitude();
		}
	};

	private void pollAmplitude()
	{
		if (recorder == null)
			return;
		// Peak amplitude since the last call, divided by 600 with integer division; a quotient of
		// 1 or less gives level 0, otherwise 20·log10 of it, so 3000 gives 5 and 20·0.699 = 13.98,
		// truncated to 13.
		int ampli = recorder.getMaxAmplitude() / 600;
		int db = ampli > 1 ? (int) (Math.log10(ampli) * 20) : 0;
		if (micStatusListener != null)
			micStatusListener.onLevelChanged(db);
		// The pending post is not removed on stop, so the loop ends at the next tick after
		// stopRecording clears recorder.
		handler.postDelayed(amplitudeTask, 300);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		stopAll();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not also
		// called.
		stopAll();
		notifyError(ERROR_IO);
		return true;
	}

	public void setOnMicStatusChangeListener(MicLevelListener listener)
	{
		micStatusListener = listener;

	}

	public void setOnStateChangedListener(RecordingStateListener listener)
	{
		stateListener = listener;

	}

	public int getAmplitude()
	{
		// getMaxAmplitude is only valid while recording; it returns the peak since its last call,
		// and pollAmplitude calls it too, so both callers share that peak.
		if (state != RECORDING_STATE)
			return 0;
		return recorder.getMaxAmplitude();
	}

	public File getOutputFile()
	{
		return outputFile;
	}

	public void setOutputFile(File file)
	{
		outputFile = file;
	}

	public void playRecording()
	{
		// Needs an output file, set by an earlier recording or by setOutputFile.
		startPlayback(outputFile.getAbsolutePath());
	}

	private void notifyError(int error)
	{
		if (stateListener != null)
			stateListener.onError(error);

	}

	private void setState(int newState)
	{
		// Repeated states are ignored, so stopping while idle raises no callback.
		if (newState == state)
			return;
		this.state = newState;
		notifyStateChanged(state);

	}

	private void notifyStateChanged(int newState)
	{
		if (stateListener != null)
			stateListener.onStateChanged(newState);

	}

}
