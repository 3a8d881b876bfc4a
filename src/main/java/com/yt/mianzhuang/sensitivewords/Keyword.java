/*
 * Pairs a word's id with its text. KWSeeker reads only getValue, and skips null or empty values
 * when it builds its tree.
 */
package com.yt.mianzhuang.sensitivewords;

/**
 * 一个敏感词：服务器给的 id 和词本身。
 */
public class Keyword {

    private String wordId;
    private String value;

    public Keyword(String wordId, String value) {
        this.wordId = wordId;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
