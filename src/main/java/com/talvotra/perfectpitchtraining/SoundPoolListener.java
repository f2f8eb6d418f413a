/*
 * Abstract callback whose subclasses implement the single package-private dead() method.
 */
package com.talvotra.perfectpitchtraining;

public abstract class SoundPoolListener{
	abstract void dead();
}
