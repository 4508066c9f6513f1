/*
 * Callback contract for the main screen's host: menu and title fade animations, navigation, a
 * progress indicator on and off, logout and member withdrawal.
 */
package net.elvotro.jinjin.xcop.common.c_interface;

public interface Main_Interface 
{
	public void onHomehubStart();
	public void onRuleRegistClick();
	public void onMenuClick();
	public void onMenuFadeIn();
	public void onMenuFadeOut();
	public void onTitleFadeIn(Boolean redrawFlag);
	public void onTitleFadeOut(Boolean redrawFlag);
	public void onMenuRefresh();
	public void onGotoMenu(int callerAnimation);
	public void onLogout();
	public void onProgressON();
	public void onProgressOFF();
	public void onHomeMemberWithdraw();
	
}
