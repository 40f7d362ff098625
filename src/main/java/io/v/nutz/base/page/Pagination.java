/*
 * Holds one page of query rows with the page number, size and total row count it was cut from;
 * BaseService.listPageMap builds it.
 */
package io.v.nutz.base.page;

import java.util.List;

public class Pagination {

    private int pageNumber;
    private int pageSize;
    private long totalCount;
    private List<?> list;

    public Pagination(int pageNumber, int pageSize, long totalCount, List<?> list) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.list = list;
    }

    public List<?> getList() {
        return list;
    }

    /**
     * Casts without checking the elements, so a wrong type only fails later, when an element is
     * read as that type.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(Class<T> type) {
        return (List<T>) list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }
}
