package collections;

/**
 * Base of mutable sets: kotlin's AbstractMutableSet.
 */
public abstract class AbstractCollectionBase<E> extends kotlin.collections.AbstractMutableSet<E> {
}
