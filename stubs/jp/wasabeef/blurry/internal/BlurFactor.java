/*
 * Stand-in for jp.wasabeef.blurry.internal.BlurFactor of Blurry 2.x (not served by the registries
 * here): the size of the wanted result, the blur radius and the down-sampling factor.
 */
package jp.wasabeef.blurry.internal;

public class BlurFactor {

    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
}
