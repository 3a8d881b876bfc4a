/*
 * Carries the name of a React Native module to open through an Intent extra, and implements
 * Serializable so it can be placed there. The nested enum lists the module names that native code
 * opens directly, each available through getName.
 */
package com.yt.mianzhuang.model;

import java.io.Serializable;

/**
 * 要在 React Native 页面中打开的模块，放在 Intent 的 "rnDefinition" 中。
 */
public class RnDefinitionModel implements Serializable {

    /** 原生代码直接打开的 React Native 模块 */
    public enum Component {
        BATCH_DETAIL_PAGE("BatchDetailPage"),
        RNFIND_PASSEORD("FindPassword"),
        RNUSER_VERIFICATION("UserVerification");

        /**
         * The exact string the module is known by; only this string crosses into the Intent.
         */
        private final String name;

        Component(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A plain string rather than the enum, so names outside Component can be carried too.
     */
    private String name;

    public RnDefinitionModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
