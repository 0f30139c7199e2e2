package com.garlatia;

import com.landaria.R;

/**
 * The main screen of theme 1 (see AcThemes): the same pages and behaviour as AcMain, with the
 * menu laid out as a grid of large entries.
 */
public class AcMainStyle extends AcMain {

	/**
	 * Only the menu layout differs; it must carry every id of MENU_IDS, as AcMain wires each one.
	 */
	@Override
	protected int getMenuLayout() {
		return R.layout.main_menu_style;
	}
}
