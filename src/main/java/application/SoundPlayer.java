package application;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * Plays the game's sounds, slib + sTypes[type] + ".wav", each on its own thread.
 */
public class SoundPlayer {

	String slib;
	String[] sTypes;
	boolean failed = false;

	public SoundPlayer(String slib, String[] sTypes) {
		this.slib = slib;
		this.sTypes = sTypes;
	}

	/**
	 * volume is the gain in dB, set on lines that have a master gain control. With wait true the
	 * call returns only when the sound has ended.
	 */
	public Thread play(int type, boolean wait, float volume) {

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					AudioInputStream in = AudioSystem.getAudioInputStream(new File(slib + sTypes[type] + ".wav"));
					Clip clip = AudioSystem.getClip();
					clip.open(in);
					if(clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
						FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
						gain.setValue(volume);
					}
					clip.start();
					Thread.sleep(clip.getMicrosecondLength() / 1000 + 20);
					clip.close();
					in.close();
				}
				catch(Exception e) {
					// Printed once, so a machine without sound does not fill the console.
					if(!failed) System.out.println("No sound: " + e);
					failed = true;
				}
			}
		};
		t.setDaemon(true);
		t.start();
		if(wait) {
			try {
				t.join();
			}
			catch(InterruptedException e) {}
		}
		return t;
	}
}
