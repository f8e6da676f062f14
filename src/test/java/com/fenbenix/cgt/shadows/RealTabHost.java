package com.fenbenix.cgt.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's TabHost start each tab's activity through the LocalActivityManager. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
