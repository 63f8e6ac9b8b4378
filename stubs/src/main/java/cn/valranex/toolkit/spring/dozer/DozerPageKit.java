// Stand-in for the toolkit's DozerPageKit: maps a list with Dozer and keeps PageHelper paging data.
package cn.valranex.toolkit.spring.dozer;

import com.github.dozermapper.core.Mapper;
import com.github.pagehelper.Page;

import java.util.ArrayList;
import java.util.List;

public final class DozerPageKit {

    private DozerPageKit() {
    }

    /**
     * Maps each element with the mapper. When the source is a PageHelper Page, the result is a
     * Page with the same pageNum, pageSize and total.
     */
    public static <S, T> List<T> mapList(Mapper mapper, List<S> source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        List<T> result;
        if (source instanceof Page) {
            Page<S> page = (Page<S>) source;
            Page<T> target = new Page<>(page.getPageNum(), page.getPageSize());
            target.setTotal(page.getTotal());
            result = target;
        } else {
            result = new ArrayList<>(source.size());
        }
        for (S item : source) {
            result.add(mapper.map(item, targetClass));
        }
        return result;
    }
}
