/*
 * Formatter that replaces every keyword with three asterisks, whatever the keyword is.
 */
package com.yt.mianzhuang.sensitivewords;

public class SensitiveWordFragment extends AbstractFragment {
	
	@Override
    public String format(Keyword keyword)
    {
      return "***";
    }

}
