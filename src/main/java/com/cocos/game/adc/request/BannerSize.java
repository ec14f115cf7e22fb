/*
 * Immutable pair of width and maximum height for a banner, with a shared 320 by 50 preset.
 */
package com.cocos.game.adc.request;

public class BannerSize {

    public static final BannerSize BANNER = new BannerSize(320, 50);

    private final int width;
    private final int maxHeight;

    public BannerSize(int width, int maxHeight) {
        this.width = width;
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getWidth() {
        return width;
    }
}
