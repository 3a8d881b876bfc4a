package com.yt.mianzhuang.widget.crouton;

/**
 * The lifecycle callback interface that you can use to know that is currently
 * showing a Crouton or that a Crouton was removed
 */
public interface LifecycleCallback {

	/**
	 * Called when the Crouton view is shown to the user
	 */
	void onDisplayed();

	/**
	 * Called just as the Crouton is removed
	 */
	void onRemoved();
}
