package com.yt.mianzhuang.constants;

/**
 * Three labelled inventory states; UNKNOWN has no label and covers anything else.
 */
public enum InventoryStatus {
    INV_DEACTIVATED, // 失效
    INV_AVAILABLE, // 可用
    INV_ON_HOLD, // 暂停还原
    UNKNOWN;
}
