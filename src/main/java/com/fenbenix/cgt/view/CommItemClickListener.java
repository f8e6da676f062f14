/*
 * Callback interface reporting a click by resource id and position.
 */
package com.fenbenix.cgt.view;

public interface CommItemClickListener {
    public void commonItemClick(int resId, int position);
}
