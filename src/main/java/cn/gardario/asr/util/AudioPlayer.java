package cn.gardario.asr.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one sound at a time from a file path or a resource id. Setting one source clears the
 * other. play releases any current MediaPlayer, builds a new one from the source, attaches the
 * completion listener and starts it. stop releases the player and drops it.
 */
public class AudioPlayer
{

	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener completionListener;
	private Context context;
	private int resourceId;
	private String path;

	public AudioPlayer(Context context)
	{
		this.context = context;
	}

	private void preparePlayer() throws IOException
	{
		// The path is checked first. With neither source set, player stays null, and the next call
		// in play throws, which play catches and prints.
		if (path != null)
		{
			this.player = new MediaPlayer();
			FileInputStream fInputStream = new FileInputStream(new File(path));
			try
			{
				player.setDataSource(fInputStream.getFD());
			} finally
			{
				// The player holds its own copy of the descriptor once setDataSource returns.
				fInputStream.close();
			}
			player.prepare();
		} else if (getResourceId() != 0)
		{
			// MediaPlayer.create returns a player that is already prepared, so no prepare call
			// follows here.
			this.player = MediaPlayer.create(context, getResourceId());
		}
	}

	public String getPath()
	{
		return path;
	}

	public void setResourceId(int resourceId)
	{
		this.path = null;
		this.resourceId = resourceId;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener)
	{
		this.completionListener = completionListener;
	}

	public void setPath(String path)
	{
		this.resourceId = 0;
		this.path = path;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public MediaPlayer.OnCompletionListener getCompletionListener()
	{
		return completionListener;
	}

	public void play()
	{
		// The old player is released before a new one replaces it, so only one is held at a time.
		stop();
		try
		{
			preparePlayer();
			player.setOnCompletionListener(getCompletionListener());
			player.start();
			player.setLooping(false);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stop()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlaying()
	{
		// Returns false when no player exists.
		return player != null && player.isPlaying();
	}
}
