// Stand-in for Firebase components' ComponentFactory (not served here; the code names it only
// through lambdas): a(container) is create.
package k7;

public interface ComponentFactory<T> {
    T a(ComponentContainer container);
}
