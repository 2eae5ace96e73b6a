/*
 * A Runnable that SearchQuery posts to its handler to show or dismiss its busy progress dialog.
 * Any exception, such as one from a busy dialog that was never created, is caught and ignored.
 */
package com.aws.android.lib.search;

class SearchQueryBusyTask implements Runnable {
	final SearchQuery searchQuery;
    final boolean busyState;

    SearchQueryBusyTask(SearchQuery query, boolean busyState) {
        searchQuery = query;
        this.busyState = busyState;
    }

    @Override
    public void run() {
        try {
        	if (busyState) {
        		searchQuery.busy.show();
        	} else {
        		searchQuery.busy.dismiss();
        	}
        } catch (Exception ex) {
        }
    }
}
