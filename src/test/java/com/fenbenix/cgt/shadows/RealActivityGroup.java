package com.fenbenix.cgt.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's ActivityGroup create and track the tab activities. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
