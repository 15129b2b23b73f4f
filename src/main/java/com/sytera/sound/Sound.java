/*
 * Loads the game's short effects into one SoundPool and two longer tracks, engine idle and
 * background music, into MediaPlayers, then plays them on request. Effects fall into three
 * families (rev, pickups, crushes), and lastPlay keeps one timestamp per family so each family
 * sounds at most once every 200 ms. The constructor fills the sample ids that playSound compares
 * against, and releaseSounds frees the players and the pool.
 */
package com.sytera.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.sytera.toptruckfree.R;

public class Sound {

	private SoundPool sounds;
	public int rev, pickupbad, pickup, crush, crush2, hutcrush, hutcrush2, icecrush, icecrush2;
	public int revSoundIndex = 0;
	public int pickUpIndex = 1;
	public int crushIndex = 2;
	/**
	 * Indexed by revSoundIndex, pickUpIndex and crushIndex; it starts at zero, so the first play
	 * of each family always passes the 200 ms check.
	 */
	public long[] lastPlay = new long[3];
	private boolean sound;
	private float volume;

	/** The audio stream. */
	private MediaPlayer music1, idle;

	public Sound(Context context, float volume, float musicVolume) {
		this.volume = volume;
		sound = true;
		// Allows up to 9 streams at once, matching the nine samples loaded below.
		sounds = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);

		// load returns a sample id, which is stored and later passed back to playSound and
		// compared there to pick the throttle family.
		rev = sounds.load(context, R.raw.rev, 1);
		sounds.setVolume(rev, volume, volume);

		pickup = sounds.load(context, R.raw.pickup, 1);
		sounds.setVolume(pickup, volume, volume);

		pickupbad = sounds.load(context, R.raw.pickupbad, 1);
		sounds.setVolume(pickupbad, volume, volume);

		crush = sounds.load(context, R.raw.carcrush, 1);
		sounds.setVolume(crush, volume, volume);

		crush2 = sounds.load(context, R.raw.carcrushyeah, 1);
		sounds.setVolume(crush2, volume, volume);

		hutcrush = sounds.load(context, R.raw.hutcrush, 1);
		sounds.setVolume(hutcrush, volume, volume);

		hutcrush2 = sounds.load(context, R.raw.hutcrushyeah, 1);
		sounds.setVolume(hutcrush2, volume, volume);

		icecrush = sounds.load(context, R.raw.icecrush, 1);
		sounds.setVolume(icecrush, volume, volume);

		icecrush2 = sounds.load(context, R.raw.icecrushyeah, 1);
		sounds.setVolume(icecrush2, volume, volume);

		// MediaPlayer.create returns null when the resource cannot be prepared, so later uses of
		// idle and music1 either check for null or sit inside a try.
		idle = MediaPlayer.create(context, R.raw.idle);
		if (idle != null) {
			idle.setVolume(volume, volume);
		}

		music1 = MediaPlayer.create(context, R.raw.bgmusic1);
		if (music1 != null) {
			music1.setVolume(musicVolume, musicVolume);
		}

	}

	public void playSound(int index) {
		if (sound) {
			try {
				long currentTime = System.currentTimeMillis();

				// Example: two rev calls 150 ms apart, where the second finds lastPlay + 200 not
				// below the current time and returns silently; an id that matches no family is
				// played with no throttle.
				if (index == rev) {
					if (lastPlay[revSoundIndex] + 200 < currentTime) {
						lastPlay[revSoundIndex] = currentTime;
					} else {
						return;
					}
				} else if (index == pickup || index == pickupbad) {
					if (lastPlay[pickUpIndex] + 200 < currentTime) {
						lastPlay[pickUpIndex] = currentTime;
					} else {
						return;
					}
				} else if (index == crush || index == crush2 || index == hutcrush || index == hutcrush2 || index == icecrush || index == icecrush2) {
					if (lastPlay[crushIndex] + 200 < currentTime) {
						lastPlay[crushIndex] = currentTime;
					} else {
						return;
					}
				}
				sounds.play(index, volume, volume, 1, 0, 1f);
			} catch (Exception e) {

			}
		}
	}

	public void releaseSounds() {

		try {
			music1.release();

		} catch (Exception e) {

		}

		try {
			idle.release();

		} catch (Exception e) {

		}

		sounds.release();

	}

	public void playIdle() {
		try {
			if (sound) {
				if (idle != null) {

					idle.start();
					idle.setLooping(true);

				}
			}
		} catch (Exception e) {

		}
	}

	public void playMusic() {

		if (sound) {

			if (music1 != null) {
				playMusic(music1);
			}

		}
	}

	private void playMusic(MediaPlayer music) {
		if (music != null) {
			try {
				music.start();
				// Each completion calls the public playMusic, which starts the same track again
				// and sets a fresh listener, so the music loops.
				music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						playMusic();
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Pauses rather than stops, so a later start from playMusic or playIdle resumes where playback
	 * left off.
	 */
	public final void pauseMusic() {
		if (sound) {

			if (music1 != null && music1.isPlaying()) {
				try {
					music1.pause();
				} catch (Exception e) {

				}
			}

			if (idle != null) {
				if (idle.isPlaying()) {
					try {

						idle.pause();
					} catch (Exception e) {

					}
				}
			}
		}
	}
}
