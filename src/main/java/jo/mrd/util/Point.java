/*
 * A mutable pair of int coordinates, with public fields and getters.
 */
package jo.mrd.util;

public class Point
{
    public int x;
    public int y;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Parses "x,y" as written in var.xml.
     */
    public Point(String xy)
    {
        // Without a comma, substring(0, -1) throws; spaces around each number are trimmed.
        int comma = xy.indexOf(',');
        x = Integer.parseInt(xy.substring(0, comma).trim());
        y = Integer.parseInt(xy.substring(comma + 1).trim());
    }

    public int x()
    {
        return x;
    }

    public int y()
    {
        return y;
    }
}
