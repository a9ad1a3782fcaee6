// Stands in for kotlin.collections.AbstractList under its shrunk name: the read-only list base,
// whose size is h(), and its companion's index check q.a(index, size). Built on
// java.util.AbstractList: kotlin's declares contains and indexOf on the element type, which the
// Object overrides of its Java subclasses cannot match.
package fa;

public abstract class c_2<E> extends java.util.AbstractList<E> {
    public static final Companion q = new Companion();

    public abstract int h();

    @Override
    public final int size() {
        return h();
    }

    public static final class Companion {
        public void a(int index, int size) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }
    }
}
