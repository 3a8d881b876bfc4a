/*
 * Base type for formatters that turn a matched Keyword into replacement text.
 */
package com.yt.mianzhuang.sensitivewords;

public abstract class AbstractFragment
{
    public abstract String format(Keyword keyword);
}
