/*
 * A map page that takes all its code from FrmMapSupMap and adds nothing of its own.
 */
package com.fenbenix.cgt.activity;

public class FrmMapForArcGIS extends FrmMapSupMap {}
