/*
 * Plays one MIDI resource at a time. allocate sizes three parallel tables, addTrack fills them in
 * call order, and play(index) closes any current player before it builds, realises and prefetches
 * a new one, then starts it. The Player field is static, so all instances share and replace the
 * same one. When enabled is false, play and stop return at once.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

//====================================================================================================

	/**
	 * 音乐播放器
	 */
public final class MusicPlayer
{

	public boolean enabled;

	public MusicPlayer()
	{
		enabled = true;
		currentTrack = 0;
		trackCount = 0;
	}

	/**
	 * Must run before addTrack, which writes at trackCount; adding more tracks than numberTracks
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final void allocate(int numberTracks)
	{
		trackNames = new String[numberTracks];
		trackTypes = new byte[numberTracks];
		trackLoops = new byte[numberTracks];
	}

	public final void addTrack(String name, int type, int loopCount)
	{
		String trackName = name + ".mid";
		trackNames[trackCount] = trackName;
		// The type is always 0 (MIDI), so the type argument is ignored and only the midi
		// branch in createPlayer is reached.
		trackTypes[trackCount] = 0;//类型固定为 midi
		trackLoops[trackCount] = (byte)loopCount;
		trackCount++;
	}

	private Player createPlayer(byte trackIndex)
	{
		// A missing resource gives a null stream, and the method returns null without trying any
		// format.
		InputStream inputStream = getClass().getResourceAsStream(trackNames[trackIndex]);
		byte type = trackTypes[trackIndex];
		Player trackPlayer = null;
		if(inputStream != null)
		{
			try
			{
				if(type == 0)
					trackPlayer = Manager.createPlayer(inputStream, "audio/midi");
				else
				if(type == 3)
					trackPlayer = Manager.createPlayer(inputStream, "audio/x-wav");
				else
				if(type == 1)
					trackPlayer = Manager.createPlayer(inputStream, "audio/midi");
				else
				if(type == 2)
					trackPlayer = Manager.createPlayer(inputStream, "audio/sp-midi");
				else
				if(type == 10)
					trackPlayer = Manager.createPlayer(inputStream, "audio/mp3");
				else
				if(type == 4)
					trackPlayer = Manager.createPlayer(inputStream, "audio/amr");
				if(trackPlayer != null)
				{
					trackPlayer.realize();
					// Only a stored count of -1, which Player treats as endless looping, is
					// applied; every other count keeps the default single playback.
					if(trackLoops[trackIndex] == -1)
						trackPlayer.setLoopCount(trackLoops[trackIndex]);
					trackPlayer.prefetch();
				}
			} catch(Exception exception)
			{
				System.out.println("wrong sound:" + trackNames[trackIndex]);
				exception.printStackTrace();
				// A failure while building, realising or prefetching closes the partial player and
				// yields null.
				if(trackPlayer != null)
					trackPlayer.close();
				trackPlayer = null;
			}
			try
			{
				inputStream.close();
			}
			catch(Exception exception1) { }
		}
		return trackPlayer;
	}

	public final void play(int track)
	{
		if(!enabled)
		{
			return;
		}
		try
		{
			// The cast wraps indices above 127 to negative values.
			currentTrack = (byte)track;
			if(player != null)
			{
				if(player.getState() != Player.CLOSED)
				{
					player.stop();
					player.deallocate();
					player.close();
				}
				player = null;
			}
			// If createPlayer returns null, start throws a NullPointerException that the outer
			// catch swallows, so nothing plays and player stays null.
			player = createPlayer(currentTrack);
			try
			{
				player.start();//开始播放
			} catch(MediaException mediaexception)
			{
				System.out.println("MediaException: " + mediaexception);
			}
			return;
		} catch(Exception exception1)
		{
			return;
		}
	}

	public final void stop()
	{
		if(!enabled)
		{
			return;
		}
		if(player != null)
		{
			try
			{
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			return;
		}
	}

		/**
		 * Static, so play on any instance stops the track that another instance started.
		 */
		private static Player player;//播放器
		private byte currentTrack;//当前轨迹序号
		private byte trackCount;//轨迹数量
		private String trackNames[];//轨迹名称
		private byte trackTypes[];//轨迹类型
		private byte trackLoops[];//轨迹循环次数
		
}
