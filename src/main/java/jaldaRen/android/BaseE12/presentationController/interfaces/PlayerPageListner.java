package jaldaRen.android.BaseE12.presentationController.interfaces;

/**
 * What every page of the presentation player asks of ScreenSlideActivity.
 */
public interface PlayerPageListner {

    void setTitleMessage(String title);

    void doFullScreen();

    void removeFullScreen();

    void createLog(String eventLogs);

    void downloadSearchAnnotationData(String docId);

    boolean toggleViewLockUnlock(boolean value);

    void finishActivity();
}
