/*
 * Builds a character tree from the keyword list once, in the constructor. highlight scans text
 * with it by handing the tree, the shortest word length and a SensitiveWordFragment to
 * ReplaceProcessor. Each node is a raw Map: its single-character keys lead to child nodes, and its
 * END key, when present, holds the Keyword that ends there. The tree and minLen are written only
 * while building, and process only reads them.
 */
package com.yt.mianzhuang.sensitivewords;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 敏感词查找：把词表建成一棵按字分叉的词树，在文本中逐字查找并替换。
 * 同一位置起有多个词时取最长的词（"发票" 在 "虚开发票" 之内，整个 "虚开发票" 被替换）；
 * 两个词共用几个字时，先出现的词被替换，后一个词从替换之后接着查找（"加微信" 与 "微信号" 遇到 "加微信号" 得 "***号"）。
 */
public class KWSeeker {

    /** 词树中标记一个词在此结束的键，值为该词的 Keyword；单个字的键不会与它相同 */
    static final String END = "end";

    private final Map<String, Map> wordTree = new HashMap<String, Map>();
    /** 最短的词长，剩余文本比它短时不再查找 */
    private int minLen = Integer.MAX_VALUE;

    /**
     * Null or empty words are skipped. A word that repeats an earlier one overwrites the earlier
     * Keyword at END. If no word is accepted, minLen stays Integer.MAX_VALUE.
     */
    private KWSeeker(List<Keyword> keywords) {
        for (Keyword keyword : keywords) {
            String word = keyword.getValue();
            if (word == null || word.length() == 0) {
                continue;
            }
            Map node = wordTree;
            for (int i = 0; i < word.length(); i++) {
                String c = word.substring(i, i + 1);
                Map next = (Map) node.get(c);
                if (next == null) {
                    next = new HashMap<String, Map>();
                    node.put(c, next);
                }
                node = next;
            }
            node.put(END, keyword);
            minLen = Math.min(minLen, word.length());
        }
    }

    public static KWSeeker getInstance(List<Keyword> keywords) {
        return new KWSeeker(keywords);
    }

    /** 文本中的每个敏感词换成 SensitiveWordFragment 给出的 "***" */
    public String highlight(String text) {
        return (String) new ReplaceProcessor().process(wordTree, text, new SensitiveWordFragment(), minLen);
    }

    static class ReplaceProcessor implements Processor {

        @Override
        public Object process(Map<String, Map> wordTree, String text, AbstractFragment fragment, int minLen) {
            StringBuilder result = new StringBuilder();
            int i = 0;
            while (i < text.length()) {
                // 从 i 起沿词树向下走，记下最长的一个完整词
                Keyword found = null;
                int end = i;
                Map node = wordTree;
                // The length test depends only on i. With fewer than minLen characters left, or
                // with no words at all (minLen is Integer.MAX_VALUE), the walk is skipped and each
                // remaining character is copied unchanged.
                for (int j = i; j < text.length() && text.length() - i >= minLen; j++) {
                    node = (Map) node.get(text.substring(j, j + 1));
                    if (node == null) {
                        break;
                    }
                    // The walk goes on past a match to look for a longer one. For the words "ab"
                    // and "abc" on "abcd": found becomes "ab" with end 2, then "abc" with end 3,
                    // then "d" breaks. So "abc" is replaced and scanning resumes at "d".
                    if (node.get(END) != null) {
                        found = (Keyword) node.get(END);
                        end = j + 1;
                    }
                }
                if (found != null) {
                    result.append(fragment.format(found));
                    i = end;
                } else {
                    result.append(text.charAt(i));
                    i++;
                }
            }
            return result.toString();
        }
    }
}
