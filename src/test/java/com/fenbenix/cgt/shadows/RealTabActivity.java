package com.fenbenix.cgt.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's TabActivity shadow with one that adds nothing, so the framework's tabs run. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
