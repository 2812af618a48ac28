// Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu of each list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    /** Called once for each row made, with the row's empty menu. */
    void create(SwipeMenu menu);
}
