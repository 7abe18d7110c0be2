/*
 * Feeds the app's own layout-to-binding mapper into the merged lookup, so every binding request
 * made through DataBindingUtil reaches it.
 */
package androidx.databinding;

/**
 * Written by hand in place of the data-binding compiler's output (no Gradle plugin here):
 * DataBindingUtil creates this class to find the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.beldevia.whitelabel.DataBinderMapperImpl());
    }
}
