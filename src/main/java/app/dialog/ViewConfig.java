/*
 * Holds seven layout integers: four edge values, width, height and spacing, all set by the
 * constructor and exposed through getters only.
 */
package app.dialog;

public class ViewConfig
{
    int left;
    int top;
    int right;
    int bottom;
    int width;
    int spacing;
    int height;

    /**
     * The argument order puts spacing before height, so swapping those two arguments still
     * compiles without error.
     */
    public ViewConfig(int left, int top, int right, int bottom, int width, int spacing, int height)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.spacing = spacing;
        this.height = height;
    }

    public int getBottom()
    {
        return bottom;
    }

    public int getHeight()
    {
        return height;
    }

    public int getSpacing() { return spacing; }

    public int getWidth()
    {
        return width;
    }

    public int getRight() { return right; }

    public int getLeft() { return left; }

    public int getTop() { return top; }
}
