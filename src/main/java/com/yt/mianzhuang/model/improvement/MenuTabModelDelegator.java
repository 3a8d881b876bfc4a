/*
 * Holds a single private MenuTabModel reference and declares no accessors for it.
 */
package com.yt.mianzhuang.model.improvement;

import com.yt.mianzhuang.model.MenuTabModel;

public class MenuTabModelDelegator {
    private MenuTabModel menuTabModel;
}
