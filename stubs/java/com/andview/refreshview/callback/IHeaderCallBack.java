/*
 * Stand-in for XRefreshView (not served): the header callback its refresh view drives.
 */
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void hide();

    void show();

    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void onStateFinish(boolean success);

    void setRefreshTime(long lastRefreshTime);

    int getHeaderHeight();
}
