/*
 * Declares one processing step over text, a nested word-tree map, a fragment and a minimum length.
 */
package com.yt.mianzhuang.sensitivewords;

import java.util.Map;

public abstract interface Processor
{
  public abstract Object process(Map<String, Map> wordTree, String text, AbstractFragment fragment, int minLen);
}
