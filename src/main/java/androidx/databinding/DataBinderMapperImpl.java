package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name (the data-binding compiler writes it): it hands
 * each layout to the app's LayoutBinderMapper and its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obnolio.xiaoxuntong.LayoutBinderMapper());
    }
}
