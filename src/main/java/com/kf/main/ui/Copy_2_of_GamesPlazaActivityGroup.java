/*
 * Empty activity group that adds nothing to ActivityGroup.
 */
package com.kf.main.ui;

import android.app.ActivityGroup;

public class Copy_2_of_GamesPlazaActivityGroup extends ActivityGroup {
}
