/*
 * Callback through which a navigation row reports the tapped row's position to its listener.
 */
package jaldaRen.android.BaseE12.presentationController.interfaces;

public interface OnNavigationRecyclerItemClick {

    public void onNavigationItemClickListner(int position);
}
