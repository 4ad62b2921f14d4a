/*
 * Callback that reports a list row's position and the action chosen for it.
 */
package ibase.android.Proteus.workflow;

interface  Getclick
{
    void getclickPos(int position,String status_msg);

}
