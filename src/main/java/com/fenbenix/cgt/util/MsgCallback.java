package com.fenbenix.cgt.util;

/**
 * Answer of a Msg dialog: Boolean.TRUE for OK, Boolean.FALSE for cancel.
 */
public interface MsgCallback {
	void callBack(Boolean result);
}
