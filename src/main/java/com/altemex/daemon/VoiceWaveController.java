/*
 * Draws a sine-shaped line across a SurfaceView, and its height follows the latest volume.
 * startWave keeps the view and draws the wave at volume 0. Each updateVolume redraws on the kept
 * view. stopWave drops the view and clears it, so later updates draw nothing until the next
 * startWave.
 */
package com.altemex.daemon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws the recording volume as a wave on the SurfaceView it is given: one frame per volume
 * update, higher for a louder voice, cleared when the wave stops.
 */
public class VoiceWaveController {

	private static final int MAX_VOLUME = 100;
	private Paint paint;
	private SurfaceView surfaceView;
	private int volume;
	private float phase;

	public VoiceWaveController(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void startWave(SurfaceView view) {
		surfaceView = view;
		volume = 0;
		drawFrame(view, true);
	}

	public void updateVolume(int volume) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.volume = Math.max(0, Math.min(volume, MAX_VOLUME));
		// Shifting the phase on each update moves the wave sideways from frame to frame.
		phase += 0.8f;
		if (surfaceView != null) {
			drawFrame(surfaceView, true);
		}
	}

	public void stopWave(SurfaceView view) {
		surfaceView = null;
		volume = 0;
		drawFrame(view, false);
	}

	private void drawFrame(SurfaceView view, boolean wave) {
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface is not ready, so the frame is skipped and
		// there is nothing to unlock.
		if (canvas == null) { // 还没有可画的surface
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (wave) {
			int width = canvas.getWidth();
			float middle = canvas.getHeight() / 2f;
			// With height 200 and stroke 4, middle is 100, so the amplitude runs from 4.8 at
			// volume 0 to 96 at volume 100 and the stroke stays inside the view.
			float amplitude = (middle - paint.getStrokeWidth()) * (0.05f + 0.95f * volume / MAX_VOLUME);
			Path path = new Path();
			path.moveTo(0, middle);
			// The term 4π·x/width puts two full periods across the width, sampled every 4 pixels.
			for (int x = 0; x <= width; x += 4) {
				path.lineTo(x, middle + amplitude * (float) Math.sin(4 * Math.PI * x / width + phase));
			}
			canvas.drawPath(path, paint);
		}
		holder.unlockCanvasAndPost(canvas);
	}
}
