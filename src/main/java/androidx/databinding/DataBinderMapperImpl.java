/*
 * Gives DataBindingUtil one mapper for every module's layouts. A lookup asks the merged mappers in
 * the order they were added and takes the first binding found.
 */
package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name: the mappers of the
 * modules in the build and, through them, of every module they depend on. mod_home's depends on all the
 * others.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * A mapper class that is already merged is skipped, so listing a module that another module
     * already pulls in does no harm.
     */
    DataBinderMapperImpl() {
        addMapper(new com.zenbefen.android.lib_architecture.DataBinderMapperImpl());
        addMapper(new com.zenbefen.android.comp_scan.DataBinderMapperImpl());
        addMapper(new com.zenbefen.android.mod_home.DataBinderMapperImpl());
        addMapper(new com.zenbefen.android.mod_newsdetail.DataBinderMapperImpl());
    }
}
