// Stand-in for the data-binding runtime's androidx.databinding.DataBinderMapper (the databinding
// runtime is not served here and data binding is not enabled): the base class of the app's
// generated leftover DataBinderMapperImpl, with only the member it overrides. A mapper with no
// dependencies maps nothing.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
