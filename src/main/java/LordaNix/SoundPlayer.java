package LordaNix;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {
    byte[] bgmData;
    byte[] jingleData;
    byte[] chimeData = {
		2, 74, 58, 64, 4, 0, 13, 36, -125, 20, 57, 68, -109, -96, 0
	};
	Sound sound;

    public SoundPlayer() {
        jingleData = new byte[] {
			2, 74, 58, 64, 4, 0, 19, 36, -125, 76, 73, 22, 32, -61, 14, 48, -77, 0, 0
        };
        bgmData = new byte[] {
			2, 74, 58, 64, 4, 0, -53, 34, -126, -84, 42, -62, -83, 33, 2, -84, 42, -62, -83, 33,
			2, -84, 48, -62, 44, 38, -62, -92, 44, -62, -52, 44, -62, -52, 44, -62, -84, 42, -62,
			-80, 43, 2, -84, 38, -62, 108, 42, -62, 104, 48, -126, -84, 42, -62, -83, 33, 2,
			-84, 42, -62, -83, 33, 2, -84, 48, -62, 44, 38, -62, -92, 44, -62, -52, 44, -62,
			-52, 44, -62, -84, 42, -62, -80, 43, 3, 12, 48, -62, -52, 38, -62, 41, 32, 2, 112, 33,
			2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2,
			112, 33, 2, 112, 33, 2, 112, 32, 2, 0, 32, 66, 8, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33,
			2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 112, 0
        };
    }

	public final void playSound(int index) {
		// 0 - bgmData, 1 - chimeData, 3 - jingleData
		// The Sound played before is stopped first, so none runs on out of stopSound's reach.
		stopSound();
		switch(index) {
			case 0:
				// Type 1 is Sound.FORMAT_TONE. A new Sound is built on every call.
				sound = new Sound(bgmData, 1);
			break;
			case 1:
				sound = new Sound(chimeData, 1);
			break;
			case 3:
				sound = new Sound(jingleData, 1);
			break;
		}
		// Any other index skips the switch and replays the last Sound created. Play count 1 plays
		// once, and only while Sound is on in the options.
		if(SantaScreens.soundOn == 1)
			sound.play(1);
	}
	
	public final void stopSound() {
		// This stops only the most recently created Sound, the only one that can be playing.
		// There is none before the first playSound.
		if(sound != null)
			sound.stop();
	}
}
