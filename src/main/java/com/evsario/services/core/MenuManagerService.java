package com.evsario.services.core;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Keeps the toolbar menu and the IDs of the items the current screen shows. updateMenu makes those
 * items visible and hides every other item. The IDs may be set before the menu exists; they are
 * applied once setMenu and updateMenu run.
 */
public class MenuManagerService {

    private Menu menu;
    private int[] visibleItems = new int[0];

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setUpMenuItems(int... ids) {
        visibleItems = ids;
    }

    public void updateMenu() {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            boolean visible = false;
            for (int id : visibleItems) {
                if (item.getItemId() == id) visible = true;
            }
            item.setVisible(visible);
        }
    }
}
