package androidx.databinding;

/**
 * Written by hand in place of the data-binding compiler's output; empty while no binding adapter
 * is an instance method.
 */
public interface DataBindingComponent {
}
