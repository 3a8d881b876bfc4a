// Stand-in for Android-PullToRefresh's ILoadingLayout (a library built from its own XML
// resources): the texts a pull indicator shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
