package com.chinamobile.mcloud.sdk.common.itemdecoration;

/** The size (px) and colour of the line that LinearItemDecoration draws between list rows. */
public class Divider {
    public final int size;
    public final int color;

    private Divider(Builder builder) {
        size = builder.size;
        color = builder.color;
    }

    public static class Builder {
        private int size = 1;
        private int color;

        public Builder sizeInPx(int size) {
            this.size = size;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Divider build() {
            return new Divider(this);
        }
    }
}
