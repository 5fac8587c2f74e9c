package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler writes this interface with one getter per
 * instance binding adapter. The app's bindings use only static adapters, so it has none.
 */
public interface DataBindingComponent {
}
