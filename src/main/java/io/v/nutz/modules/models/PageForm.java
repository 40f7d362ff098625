/*
 * Request form for list pages: page 1 of 10 rows unless the request sets them, plus searchName,
 * the column to filter on (DoctorTest passes "specialty"), and searchKeyword, the text to match.
 */
package io.v.nutz.modules.models;

/**
 * 分页与查询表单
 */
public class PageForm {

    private int pageNumber = 1;
    private int pageSize = 10;
    private String searchName;
    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSearchName() {
        return searchName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }
}
