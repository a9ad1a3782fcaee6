// Stand-in for androidx.databinding.DataBindingComponent (the data-binding runtime, not served
// here): the binding adapters' component that a mapper is handed.
package androidx.databinding;

public interface DataBindingComponent {
}
