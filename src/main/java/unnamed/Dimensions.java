/*
 * Immutable width-and-height pair with value equality, a matching hash, and a "WxH" string form.
 */
package unnamed;

public final class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int wt, int ht) {
        this.width = wt;
        this.height = ht;
    }



    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof Dimensions) {
            Dimensions other = (Dimensions) o;
            return width == other.width && height == other.height;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the xor with height, so swapped pairs usually hash
        // apart: 1x2 gives 65536 ^ 2 = 65538, while 2x1 gives 131072 ^ 1 = 131073.
        return ((width << 16) | (width >>> 16)) ^ height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
