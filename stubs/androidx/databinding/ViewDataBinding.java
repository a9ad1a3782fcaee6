// Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime, not served here):
// the type a mapper returns for a bound layout; the app binds none.
package androidx.databinding;

/**
 * Empty here; the library's ViewDataBinding holds the root view and runs the bindings.
 */
public abstract class ViewDataBinding {
}
