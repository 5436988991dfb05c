package com.garronix.goldshop.android.customview;

/**
 * 删除自定义图层事件
 */
public class GraphDataModelDELETEEvent {
}
