/*
 * Carries the parameters of one image load as a mutable object: source, target, default resource,
 * forced size, corner radius with per-corner flags, circle cropping and cache skipping. Most
 * setters return this, so a request can be built in one chain. The four corner setters return void
 * and must be called as separate statements. The class only stores these values and applies none
 * of them itself.
 */
package com.cocos.game.img;

public class ImageRequest {
    private Object target;
    /**
     * Typed as Object and not validated here, so any value, including null, is stored as given.
     */
    private Object url;
    /**
     * Zero until set. setOverrideSize writes this field and overrideHeight together.
     */
    private int overrideWidth;
    private int overrideHeight;
    private Object defaultRes;
    /**
     * Defaults to 0. It is kept alongside the four corner flags below, which all start as true.
     */
    private int radius;
    private boolean isCircle;//是否显示为圆形
    /**
     * All four corner flags start as true, so every corner is selected unless a setter clears one.
     */
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;
    private boolean isSkipCache;//是否跳过缓存

    public ImageRequest() {
    }

    public Object getDefaultRes() {
        return defaultRes;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getRadius() {
        return radius;
    }

    public Object getTarget() {
        return target;
    }

    public Object getUrl() {
        return url;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public boolean isLeftBottom() {
        return leftBottom;
    }

    public boolean isLeftTop() {
        return leftTop;
    }

    public boolean isRightBottom() {
        return rightBottom;
    }

    public boolean isRightTop() {
        return rightTop;
    }

    public boolean isSkipCache() {
        return isSkipCache;
    }

    public ImageRequest setCircle(boolean circle) {
        isCircle = circle;
        return this;
    }

    public ImageRequest setDefaultRes(Object defaultRes) {
        this.defaultRes = defaultRes;
        return this;
    }

    public void setLeftBottom(boolean leftBottom) {
        this.leftBottom = leftBottom;
    }

    public void setLeftTop(boolean leftTop) {
        this.leftTop = leftTop;
    }

    public ImageRequest setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
        return this;
    }

    public ImageRequest setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
        return this;
    }

    public ImageRequest setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public void setRightBottom(boolean rightBottom) {
        this.rightBottom = rightBottom;
    }

    public void setRightTop(boolean rightTop) {
        this.rightTop = rightTop;
    }

    /**
     * 设置是否跳过缓存
     *
     * @param skipCache 是否跳过缓存
     */
    public ImageRequest setSkipCache(boolean skipCache) {
        isSkipCache = skipCache;
        return this;
    }

    public ImageRequest setTarget(Object target) {
        this.target = target;
        return this;
    }

    public ImageRequest setUrl(Object url) {
        this.url = url;
        return this;
    }

    /**
     * Sets width and height to the same value: setOverrideSize(120) gives a 120 x 120 override. A
     * later setOverrideWidth or setOverrideHeight call replaces only that side.
     */
    public ImageRequest setOverrideSize(int size) {
        this.overrideHeight = size;
        this.overrideWidth = size;
        return this;
    }
}
