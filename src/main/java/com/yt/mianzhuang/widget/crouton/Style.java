/*
 * Carries one ARGB background colour, which Crouton reads when it builds its row.
 */
package com.yt.mianzhuang.widget.crouton;

/**
 * Crouton 的显示样式：背景色。
 */
public class Style {

	final int backgroundColor;

	public Style(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
