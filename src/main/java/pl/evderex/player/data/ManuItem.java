/*
 * One menu entry: the fragment tied to it, its section, its label text and an icon resource id.
 */
package pl.evderex.player.data;

import android.support.v4.app.Fragment;

public class ManuItem {

	public Fragment frag;
	public String menuItemText;
	public String section;
	public int iconRes;

	public ManuItem(Fragment fragment, String section, String menuItemText, int iconRes) {
		frag = fragment;
		this.section = section;
		this.menuItemText = menuItemText;
		this.iconRes = iconRes;
	}
}
