/*
 * Holds a display time in milliseconds, which Crouton.show reads when it schedules the hide;
 * DEFAULT is 3000 ms. The two Style constants are ready-made backgrounds given as opaque ARGB
 * colours.
 */
package com.yt.mianzhuang.widget.crouton;

/**
 * Crouton 的配置：显示的毫秒数，以及提示和确认两种样式。
 */
public class Configuration {

	/** 出错、被拒绝时的红色样式 */
	public static final Style STYLE_ALERT = new Style(0xffcc0000);
	/** 操作成功时的绿色样式 */
	public static final Style STYLE_CONFIRM = new Style(0xff669900);
	/** 显示3秒 */
	public static final Configuration DEFAULT = new Configuration(3000);

	final int durationInMilliseconds;

	public Configuration(int durationInMilliseconds) {
		this.durationInMilliseconds = durationInMilliseconds;
	}
}
