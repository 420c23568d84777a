/*
 * Wraps a media Player for a sound loaded from a resource and keeps at most one sound as the
 * active one through a static field. Playing a sound stops the previous active one first, and
 * stopping a sound clears the field. A global on/off flag gates play and stop and is persisted
 * through Preferences.
 */
package com.zalvimex.media;

import com.zalvimex.io.FileLoader;
import com.zalvimex.io.Preferences;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class ExtSound {
	/**
	 * A cached value. isEnabled refreshes it from Preferences, but play() and stop() read it
	 * directly.
	 */
	private static boolean _enabled = true;

	private static ExtSound _activeSound = null;

	public static ExtSound createMIDI(String fileName) throws IOException, MediaException {
		String actualName = fileName + ".mid";
		ExtSound sound = new ExtSound();
		sound._source = actualName;
		sound._sourceType = "audio/midi";
		// The file is buffered fully in memory before the Player is created. A missing file passes
		// null to createPlayer.
		sound._player = Manager.createPlayer(FileLoader.getInputStreamAsBytes(actualName), "audio/midi");
		sound._player.realize();
		sound.type = "audio/midi";
		return sound;
	}

	private ExtSound() {
	}

	protected String _source;
	protected String _sourceType;
	
	private int _loopCount = 1;
	private Player _player;
	
	public String type;
	
	public static void stopActiveSound() {
		if(_activeSound != null) {
			try {
				_activeSound.stop();
			} catch (Exception e) {
			}
		}
	}

	public static boolean isEnabled() {
		// The current flag is used as the default, so when nothing is saved the value stays as it
		// is.
		_enabled = Preferences.getInstance().getBoolean("EXTSOUND", _enabled);
		return _enabled;
	}

	public static void setEnabled(boolean enabled) {
		if(enabled == false && _activeSound != null) {
			try {
				_activeSound.stop();
			} catch(Exception e) {
			}
			_activeSound = null;
		} else if(enabled && _activeSound != null) {
			// This runs before _enabled is updated below, so play() still checks the previous
			// setting.
			_activeSound.play();
		}
		_enabled = enabled;

		Preferences.getInstance().putBoolean(_enabled, "EXTSOUND");
		Preferences.getInstance().flush();
	}

	public void run() {
		try {
			if (_activeSound != null) {
				_activeSound.stop();
			}
			
			// This branch is reached only when stop() left _activeSound set, for example when the
			// player is null.
			if (_activeSound == this) {
				if (_player.getState() == Player.UNREALIZED) {
					_player.realize();
				}
				_player.prefetch();
			} else {
				if(type.equals("audio/midi")) {
					_player.prefetch();
				} else if(type.equals("audio/amr")) {
					_player.prefetch();
				}
				
				// The loop count is applied only here. A later setLoopCount takes effect the next
				// time this sound becomes active; in the media API, -1 means loop indefinitely.
				_player.setLoopCount(_loopCount);
				_activeSound = this;
			}
			
			_player.start();
		} catch (Exception e) {
		}
	}

	public void setLoopCount(int loops) {
		_loopCount = loops;
	}
	
	public void play() {
		if(_enabled == false) {
			return;
		}
		
		run();
	}

	public void stop() throws MediaException {
		if (_enabled == false) {
			return;
		}
		if (_player == null) {
			return;
		}
		
		try {
			// Only MIDI and AMR players are stopped, but the active sound is cleared for any type.
			if(type.equals("audio/midi")) {
				_player.stop();
				_player.realize();
			} else if(type.equals("audio/amr")) {
				_player.stop();
			}
			
			_activeSound = null;
		} catch(Exception e) {
		}
	}
}
