package androidx.databinding;

/**
 * The app's binding component, which data binding generates for the app: the app declares no
 * binding adapters that need one, so it has no members.
 */
public interface DataBindingComponent {
}
