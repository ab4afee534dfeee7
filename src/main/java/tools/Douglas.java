/*
 * Marks points for removal by recursive Douglas–Peucker simplification over a shared list.
 * compress(first, last) finds the point farthest from the line joining them, recurses on both
 * halves when that distance exceeds 1, and otherwise sets index -1 on every point strictly
 * between. Endpoints are located with indexOf, so first must come before last in the list.
 */
package tools;

import java.util.List;

/**
 * 道格拉斯-普克抽稀：首尾之间到连线距离都不超过1的点标记为丢弃（index 为 -1），首尾点保留。
 */
public class Douglas {
    private List<Point> points;

    public Douglas(List<Point> points) {
        this.points = points;
    }

    public void compress(Point first, Point last) {
        int start = points.indexOf(first);
        int end = points.indexOf(last);
        if (end <= start + 1) {
            return;
        }
        double length = Math.hypot(last.getX() - first.getX(), last.getY() - first.getY());
        int middle = start;
        double dmax = 0;
        for (int i = start + 1; i < end; i++) {
            Point p = points.get(i);
            // Perpendicular distance from the cross product divided by the segment length; when
            // first and last coincide, the plain distance to first is used.
            double distance = length == 0 ? Math.hypot(p.getX() - first.getX(), p.getY() - first.getY())
                    : Math.abs((last.getX() - first.getX()) * (first.getY() - p.getY())
                    - (first.getX() - p.getX()) * (last.getY() - first.getY())) / length;
            if (distance >= dmax) {
                dmax = distance;
                middle = i;
            }
        }
        if (dmax > 1) {
            compress(first, points.get(middle));
            compress(points.get(middle), last);
        } else {
            for (int i = start + 1; i < end; i++) {
                points.get(i).setIndex(-1);
            }
        }
    }
}
