package com.talvotra.perfectpitchtraining;

/**
 * Receives what the keyboards report in answer mode.
 */
public interface KeyboardListener {
	/**
	 * @param keyNo the key pressed as an answer, octave * 12 + note (0..35)
	 */
	void answer(int keyNo);

	/**
	 * @param octaveNo the octave (0..2) whose expanded-keyboard strip was tapped
	 */
	void hojo(int octaveNo);
}
