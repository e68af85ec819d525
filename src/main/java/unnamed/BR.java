/*
 * Data-binding variable ids, with name() mapping an id back to its entry in NAMES. NAMES must stay
 * in id order.
 */
package unnamed;

/**
 * The ids of the data-binding variables of the app's layouts.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;

    public static final int result = 2;

    private static final String[] NAMES = {"_all", "viewModel", "result"};

    /** The variable's name, or null for an id that is none. */
    public static String name(int id) {
        // An id out of range, such as 3 or -1, gives null.
        return id >= 0 && id < NAMES.length ? NAMES[id] : null;
    }
}
