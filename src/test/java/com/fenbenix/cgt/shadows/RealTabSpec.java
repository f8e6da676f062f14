package com.fenbenix.cgt.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Keeps the framework's TabSpec, whose content strategy starts the tab activity. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
