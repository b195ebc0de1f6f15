// Stand-in for the RxMarkdown library's RxMDConfiguration: the sizes and colours markdown is shown with.
package com.yydcdut.rxmarkdown;

import android.content.Context;

public class RxMDConfiguration {

    private final int defaultImageWidth;
    private final int defaultImageHeight;
    private final int blockQuotesColor;
    private final float[] headerRelativeSizes;
    private final int horizontalRulesColor;
    private final int inlineCodeBgColor;
    private final int codeBgColor;
    private final int todoColor;
    private final int todoDoneColor;
    private final int unOrderListColor;

    private RxMDConfiguration(Builder b) {
        defaultImageWidth = b.defaultImageWidth;
        defaultImageHeight = b.defaultImageHeight;
        blockQuotesColor = b.blockQuotesColor;
        headerRelativeSizes = b.headerRelativeSizes.clone();
        horizontalRulesColor = b.horizontalRulesColor;
        inlineCodeBgColor = b.inlineCodeBgColor;
        codeBgColor = b.codeBgColor;
        todoColor = b.todoColor;
        todoDoneColor = b.todoDoneColor;
        unOrderListColor = b.unOrderListColor;
    }

    public int getBlockQuotesColor() {
        return blockQuotesColor;
    }

    /** Relative size of a header of the given level (1 to 6). */
    public float getHeaderRelativeSize(int level) {
        return headerRelativeSizes[Math.max(1, Math.min(6, level)) - 1];
    }

    public int getHorizontalRulesColor() {
        return horizontalRulesColor;
    }

    public int getInlineCodeBgColor() {
        return inlineCodeBgColor;
    }

    public int getCodeBgColor() {
        return codeBgColor;
    }

    public int getTodoColor() {
        return todoColor;
    }

    public int getTodoDoneColor() {
        return todoDoneColor;
    }

    public int getUnOrderListColor() {
        return unOrderListColor;
    }

    public static class Builder {
        private int defaultImageWidth = 100;
        private int defaultImageHeight = 100;
        private int blockQuotesColor = 0xff33b5e5;
        private final float[] headerRelativeSizes = {1.6f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f};
        private int horizontalRulesColor = 0xff99cc00;
        private int inlineCodeBgColor = 0x33999999;
        private int codeBgColor = 0x33999999;
        private int todoColor = 0xffaa66cc;
        private int todoDoneColor = 0xffff8800;
        private int unOrderListColor = 0xff00ddff;

        /**
         * The context is ignored here; RxMarkdown's own builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder setDefaultImageSize(int width, int height) {
            defaultImageWidth = width;
            defaultImageHeight = height;
            return this;
        }

        public Builder setBlockQuotesColor(int color) {
            blockQuotesColor = color;
            return this;
        }

        public Builder setHeader1RelativeSize(float size) {
            headerRelativeSizes[0] = size;
            return this;
        }

        public Builder setHeader2RelativeSize(float size) {
            headerRelativeSizes[1] = size;
            return this;
        }

        public Builder setHeader3RelativeSize(float size) {
            headerRelativeSizes[2] = size;
            return this;
        }

        public Builder setHeader4RelativeSize(float size) {
            headerRelativeSizes[3] = size;
            return this;
        }

        public Builder setHeader5RelativeSize(float size) {
            headerRelativeSizes[4] = size;
            return this;
        }

        public Builder setHeader6RelativeSize(float size) {
            headerRelativeSizes[5] = size;
            return this;
        }

        public Builder setHorizontalRulesColor(int color) {
            horizontalRulesColor = color;
            return this;
        }

        public Builder setInlineCodeBgColor(int color) {
            inlineCodeBgColor = color;
            return this;
        }

        public Builder setCodeBgColor(int color) {
            codeBgColor = color;
            return this;
        }

        public Builder setTodoColor(int color) {
            todoColor = color;
            return this;
        }

        public Builder setTodoDoneColor(int color) {
            todoDoneColor = color;
            return this;
        }

        public Builder setUnOrderListColor(int color) {
            unOrderListColor = color;
            return this;
        }

        public RxMDConfiguration build() {
            return new RxMDConfiguration(this);
        }
    }
}
