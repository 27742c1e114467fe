/*
 * Menu entry data: a section name, display text, icon resource id and a Fragment, all set by the
 * constructor and left public.
 */
package pl.mivelio.evderex.data;

import android.support.v4.app.Fragment;

public class ManuItem
{
	public String section;

	public String menuItemText;
	
	public int iconRes;

	public Fragment frag;

	public ManuItem(Fragment fragment, String section, String menuItemText, int iconRes)
	{
		this.frag = fragment;
		this.section = section;
		this.menuItemText = menuItemText;
		this.iconRes = iconRes;
	}
}
