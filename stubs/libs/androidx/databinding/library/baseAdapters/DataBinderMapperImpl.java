// Stand-in for the data-binding runtime's androidx.databinding.library.baseAdapters
// .DataBinderMapperImpl (the databinding runtime is not served here): the library's own mapper,
// which the app's mapper lists as its one dependency. It maps nothing.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
