package com.fenbenix.cgt.model;

/**
 * An item of the map page's part selector.
 */
public class DataSelectItemModel {
}
