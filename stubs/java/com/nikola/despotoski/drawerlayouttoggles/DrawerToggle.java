// Stand-in for the DrawerLayout toggles library's DrawerToggle: a drawer indicator that follows the drawer's
// state and the configuration.
package com.nikola.despotoski.drawerlayouttoggles;

import android.content.res.Configuration;

public interface DrawerToggle {
    void syncState();

    void onConfigurationChanged(Configuration newConfig);
}
