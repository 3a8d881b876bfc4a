package com.yt.mianzhuang.view;

/**
 * Interface representing a basic View.
 */
public interface GenericView {

	/**
	 * Closes this view; the login and register views inherit it.
	 */
	void closeView();

}
