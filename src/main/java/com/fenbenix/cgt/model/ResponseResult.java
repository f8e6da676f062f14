package com.fenbenix.cgt.model;

/**
 * A server answer: success or error, the total row count, and the result object.
 */
public class ResponseResult<T> {
	private boolean success;
	private boolean hadError;
	private int allCount;
	private T resultObj;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isHadError() {
		return hadError;
	}

	public void setHadError(boolean hadError) {
		this.hadError = hadError;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public T getResultObj() {
		return resultObj;
	}

	public void setResultObj(T resultObj) {
		this.resultObj = resultObj;
	}
}
