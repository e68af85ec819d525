/*
 * Narrows the androidx Observer to a Java interface that the app's event observers implement.
 */
package unnamed;

import androidx.lifecycle.Observer;

/**
 * An observer of the app's events. Declared in Java, so its value is of a platform type: an event
 * reset with null reaches it as null.
 */
public interface ValueObserver<T> extends Observer<T> {
    @Override
    void onChanged(T value);
}
