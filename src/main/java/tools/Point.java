/*
 * Mutable lead point whose x and y are fixed at construction while index can change, which Douglas
 * uses to mark dropped points with -1.
 */
package tools;

/**
 * 导联上的一个点：x 为横坐标，y 为幅值，index 为点在导联中的序号，被抽稀掉的点 index 为 -1。
 */
public class Point {
    private float x;
    private float y;
    private int index;

    public Point(float x, float y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
