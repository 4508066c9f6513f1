/*
 * Callbacks a list screen's host implements for row actions, list reloading and logout.
 */
package net.elvotro.jinjin.xcop.common.c_interface;

public interface List_Interface 
{
	public void onCallAction(int listPosition,int type);
	public void onListReload();
	public void onLogout();	
	
}
