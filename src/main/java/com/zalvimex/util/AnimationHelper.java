package com.zalvimex.util;

/** Interpolates two integer values (e.g. x/y or w/h) over a number of animation frames. */
public class AnimationHelper {
	
	/** internal precision multiplier */
	int PRECISION = 100;
	
	int _duration;
	int _current;
	boolean _looping;
	boolean _infinite;
	boolean _paused;
	
	int _srcA;
	int _srcB;
	int _dstA;
	int _dstB;
	
	int[] _transitionA;
	int[] _transitionB;

	/** Constructor for a finite Helper, interpolating from (srcA, srcB) to (dstA, dstB) in duration frames. */
	public AnimationHelper(int srcA, int srcB, int dstA, int dstB, int duration, boolean looping) {
		
		_duration = duration;
		_srcA = srcA;
		_srcB = srcB;
		_dstA = dstA;
		_dstB = dstB;
		
		_looping = looping;
		_infinite = false;
		_paused = false;
		
		prepareTimeline();
	}
	
	/** Constructor for a delay timer.
	 * @param delay duration of the delay in animation frames */
	public static AnimationHelper createDelayHelper(int delay) {
		return new AnimationHelper(delay, false);
	}
	
	/** Constructor for an infinite timer used to interrupt other concurrent Helpers. */
	public static AnimationHelper createInterruptHelper() {
		return new AnimationHelper(0, true);
	}
	
	/**
	 * Delay and interrupt timers build no transition arrays, so getX/getY/getW/getH must not be
	 * called on them.
	 */
	private AnimationHelper(int duration, boolean infinite) {
		
		_duration = duration;
		
		_looping = false;
		_paused = false;
		_infinite = infinite;
		
		_current = 0;
	}
	
	private void prepareTimeline() {
		
		// The arrays have one entry per frame, so duration must be at least 1.
		_transitionA = new int[_duration];
		_transitionB = new int[_duration];
		
		// Each step is scaled by PRECISION before dividing, so fractional steps keep two extra
		// digits; e.g. 0 to 10 over 4 frames gives delta 250 and frames 0, 2, 5, 10.
		int deltaA = (_dstA - _srcA) * PRECISION / _duration;
		int deltaB = (_dstB - _srcB) * PRECISION / _duration;
		
		for(int i = 0; i < _duration; i++) {
			_transitionA[i] = (_srcA * PRECISION + deltaA*i)/PRECISION;
			_transitionB[i] = (_srcB * PRECISION + deltaB*i)/PRECISION;
		}
		
		// Integer truncation can leave the ends short of the targets, so the first and last frames
		// are pinned to the exact source and destination.
		_transitionA[0] = _srcA;
		_transitionB[0] = _srcB;
		_transitionA[_duration-1] = _dstA;
		_transitionB[_duration-1] = _dstB;
		
		_current = 0;
	}
	
	public boolean isPaused() {
		return _paused;
	}
	
	public void setPaused(boolean paused) {
		_paused = paused;
	}
	
	/**
	 * A finished finite helper stays on its last frame; an infinite one never reports finished.
	 */
	public boolean isFinished() {
		if(_infinite) return false;
		else return (_current == (_duration-1));
	}
	
	public void finish() {
		_current = _duration -1;
	}
	
	public boolean isLooping() {
		return _looping;
	}
	
	/** Steps the animation one frame.
	 * @return true if finished execution */
	public boolean animate() {
		if(!_paused) {
			// At the last frame a non-looping helper stays put, while a looping one wraps back to
			// frame 0 and so reports finished only for the step that lands on the last frame.
			if(_current+1 >= _duration) {
				if(_looping) _current = 0;
			} else {
				_current++;
			}
		}
		
		return isFinished();
	}
	
	/**
	 * X and W share the A timeline, and Y and H share the B timeline.
	 */
	public int getX() { return _transitionA[_current]; }
	public int getW() { return _transitionA[_current]; }
	public int getY() { return _transitionB[_current]; }
	public int getH() { return _transitionB[_current]; }
	
	public String toString() {
		return "com.zalvimex.util.AnimationHelper";
	}
	
}
