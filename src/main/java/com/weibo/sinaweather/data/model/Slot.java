/*
 * A StateBase that carries an int mode and an untyped payload, with the mode values held as
 * constants in the empty Mode enum.
 */
package com.weibo.sinaweather.data.model;

/**
 * @description 插槽
 */
final public class Slot extends StateBase {

    /**
     * 模式
     */
    public int mode;

    /**
     * 载荷
     */
    public Object payload;

    public enum Mode {
        ;

        /**
         * 第一种模式
         */
        public static final int FIRST = 1;

        /**
         * 第二种模式
         */
        public static final int SECOND = 2;

        /**
         * 第三种模式
         */
        public static final int THIRD = 3;

        /**
         * 已取消
         */
        public static final int CANCELED = 4;

        /**
         * Lists the three modes FIRST to THIRD, leaving CANCELED out.
         */
        private static final int[] values = {FIRST, SECOND, THIRD};
    }
}
