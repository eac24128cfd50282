/*
 * Stand-in for the Nokia UI API's tone player (com.nokia.mid.sound.Sound), which no registry
 * serves. It holds the tone data and whether it is playing, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound
{
	public final byte[] data;
	public final int type;
	public boolean playing;

	public Sound(byte[] data, int type)
	{
		this.data = data;
		this.type = type;
	}

	public void play(int loop)
	{
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}
}
