// Stand-in for QuickBlox's QBPagedRequestBuilder (QuickBlox SDK, not served): which page of a
// listing to ask for (pages count from 1; 0 is taken as the first page).
package com.quickblox.core.request;

public class QBPagedRequestBuilder {

    private int page = 1;
    private int perPage = 10;

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPage() {
        return Math.max(page, 1);
    }

    public int getPerPage() {
        return perPage;
    }
}
