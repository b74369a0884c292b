package com.ixtanix.library.ui;

/**
 * 弹出给id增加+1的效果
 */

public interface IGoodView {
    /* 以下有关动画效果的变量 */
    public static final int FROM_Y_DELTA = 0; // Y轴开始位置
    public static final int TO_Y_DELTA = 60; // Y轴移动位置
    /**
     * Alpha fades from fully opaque to fully transparent; 0xFF000000 below is opaque black in
     * ARGB.
     */
    public static final float FROM_ALPHA = 1.0f; // 开始透明度
    public static final float TO_ALPHA = 0.0f;// 结束透明度
    public static final int DURATION = 800;// 动画时间
    public static final String TEXT = "";// 文本
    public static final int TEXT_SIZE = 16;// 文本大小
    public static final int TEXT_COLOR = 0xFF000000;// 文本颜色
    public static final int DISTANCE = 60;// 距离
}
