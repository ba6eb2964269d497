/*
 * Plays an audio file asynchronously through a Java Sound clip and closes the clip when it stops;
 * any load or line failure is printed and swallowed, so the caller is never told.
 */
package vendingMachine;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer {

	public void play(String audioFilePath) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new File(audioFilePath)));
			// Free the line once the sound has been played
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			// Returns at once; the listener registered above frees the line when playback stops.
			clip.start();
		} catch (UnsupportedAudioFileException | IOException | LineUnavailableException | IllegalArgumentException e) {
			System.out.println("An error occurred when playing " + audioFilePath + ".");
			e.printStackTrace();
		}
	}
}
