/*
 * Holds one case record as strings, filled through the long constructor or the setters. Some
 * getters compute their value on first read and store it in the field. The start date and start
 * time are parsed out of startTime. The type, class, module and status names are looked up by id
 * in CaseTypeConfigDB, CaseModuleConfigDB and CaseStatusConfigDB whenever the stored name is null
 * or empty. getLeaveTime instead converts on every call, dividing the stored number by 60 and
 * formatting it as hours.
 */
package com.fenbenix.cgt.model;

import android.util.Log;

import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 案件实体类
 */
public class CaseModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	protected String rowId; // 数据库自增ID
	protected String id; // 案件ID 主键
	protected String caseId; // 案件编号
	protected String caseTypeId; // 宏区id
	protected String caseTypeName; // 宏区名称
	protected String caseLClassId; // 大类id
	protected String caseLClassName; // 大类名称
	protected String caseSClassId; // 小类id
	protected String caseSClassName; // 小类名称
	protected String caseModuleId; // 模块id
	protected String caseModuleName; // 模块名称
	protected String caseAddress; // 案件地址
	protected String caseSituation; // 案件情况
	protected String caseLongitude; // 案件经度
	protected String caseLatitude; // 案件纬度
	protected String casePartNum; // 所属部门id
	protected String caseGrid; // 所属网格id
	protected String dispatchRequire; // 调度要求
	protected String dealResult; // 处置结果
	protected String endTime; // 结束时间
	protected String startTime; // 立案时间
	protected String caseStatusId; // 案件状态id
	protected String caseStatusName; // 案件状态名称
	protected String limitTime; // 临近超期时间
	protected String leaveTime; // 剩余时间
	protected String jbpmid; // jbpmid
	protected String startTimeDate;//立案日期
	protected String startTimeTime;//立案时间
	protected String returnCheckMemo; // 回访结果的意见
	protected String finishReturnOption; // 回访结果的意见
	protected String dept1;
	protected String dept2;
	protected String dept3;

	private Double mposl;
	public Double getMposl() {
		return mposl;
	}

	public void setMposl(Double mposl) {
		this.mposl = mposl;
	}

	public Double getMposb() {
		return mposb;
	}

	public void setMposb(Double mposb) {
		this.mposb = mposb;
	}

	private Double mposb;

	public CaseModel() {
	}

	/**
	 * Sets every listed field; limitTime, finishReturnOption, mposl and mposb are not parameters
	 * and stay null. A non-null startTimeDate or startTimeTime passed here skips parsing in their
	 * getters, and non-empty name arguments skip the config lookups.
	 */
	public CaseModel(String rowId, String id, String caseId,
			String caseTypeId, String caseTypeName, String caseLClassId,
			String caseLClassName, String caseSClassId, String caseSClassName,
			String caseModuleId, String caseModuleName, String caseAddress,
			String caseSituation, String caseLongitude, String caseLatitude,
			String casePartNum, String caseGrid, String dispatchRequire,
			String dealResult, String endTime, String startTime,
			String caseStatusId, String caseStatusName, String leaveTime,
			String jbpmid,String startTimeDate,String startTimeTime,
			String returnCheckMemo,String dept1,String dept2,String dept3) {
		super();
		this.rowId = rowId;
		this.id = id;
		this.caseId = caseId;
		this.caseTypeId = caseTypeId;
		this.caseTypeName = caseTypeName;
		this.caseLClassId = caseLClassId;
		this.caseLClassName = caseLClassName;
		this.caseSClassId = caseSClassId;
		this.caseSClassName = caseSClassName;
		this.caseModuleId = caseModuleId;
		this.caseModuleName = caseModuleName;
		this.caseAddress = caseAddress;
		this.caseSituation = caseSituation;
		this.caseLongitude = caseLongitude;
		this.caseLatitude = caseLatitude;
		this.casePartNum = casePartNum;
		this.caseGrid = caseGrid;
		this.dispatchRequire = dispatchRequire;
		this.dealResult = dealResult;
		this.endTime = endTime;
		this.startTime = startTime;
		this.caseStatusId = caseStatusId;
		this.caseStatusName = caseStatusName;
		this.leaveTime = leaveTime;
		this.jbpmid = jbpmid;
		this.startTimeDate=startTimeDate;
		this.startTimeTime=startTimeTime;
		this.returnCheckMemo=returnCheckMemo;
		this.dept1=dept1;
		this.dept2=dept2;
		this.dept3=dept3;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public String getCaseLClassId() {
		return caseLClassId;
	}

	public void setCaseLClassId(String caseLClassId) {
		this.caseLClassId = caseLClassId;
	}

	public String getCaseSClassId() {
		return caseSClassId;
	}

	public void setCaseSClassId(String caseSClassId) {
		this.caseSClassId = caseSClassId;
	}

	public String getCaseModuleId() {
		return caseModuleId;
	}

	public void setCaseModuleId(String caseModuleId) {
		this.caseModuleId = caseModuleId;
	}

	public String getCaseAddress() {
		return caseAddress;
	}

	public void setCaseAddress(String caseAddress) {
		this.caseAddress = caseAddress;
	}

	public String getCaseSituation() {
		return caseSituation;
	}

	public void setCaseSituation(String caseSituation) {
		this.caseSituation = caseSituation;
	}

	public String getCaseLongitude() {
		return caseLongitude;
	}

	public void setCaseLongitude(String caseLongitude) {
		this.caseLongitude = caseLongitude;
	}

	public String getCaseLatitude() {
		return caseLatitude;
	}

	public void setCaseLatitude(String caseLatitude) {
		this.caseLatitude = caseLatitude;
	}

	public String getCasePartNum() {
		return casePartNum;
	}

	public void setCasePartNum(String casePartNum) {
		this.casePartNum = casePartNum;
	}

	public String getCaseGrid() {
		return caseGrid;
	}

	public void setCaseGrid(String caseGrid) {
		this.caseGrid = caseGrid;
	}

	public String getDispatchRequire() {
		return dispatchRequire;
	}

	public void setDispatchRequire(String dispatchRequire) {
		this.dispatchRequire = dispatchRequire;
	}

	public String getDealResult() {
		return dealResult;
	}

	public void setDealResult(String dealResult) {
		this.dealResult = dealResult;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * Computed once: while startTimeDate is null it is built from startTime and stored, so a later
	 * setStartTime does not change what this returns.
	 */
	public String getStartTimeDate(){
		if(startTimeDate==null){
			try {
				if(!StringUtils.isNullOrEmpty(startTime)){
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// Only the first 16 characters, year through minutes, are parsed. A startTime
					// shorter than that throws, the exception is caught below, and the result is
					// an empty string. When the month part is 03 and the day part is 05, the
					// result is "3月5日", without leading zeros.
					Date publishDateTime = simpleDateFormat.parse(startTime.substring(0,16));
					startTimeDate = new SimpleDateFormat("M月d日").format(publishDateTime);		
				}
				else{
					startTimeDate ="";
				}

			} catch (Exception e) {
				// Any substring or parse failure is logged and stored as an empty string, so the
				// parse is not retried on later calls.
				Log.w("case_starttime", "transform failed!");
				startTimeDate = "";
			}
		}
		return startTimeDate;
	}
	
	/**
	 * Uses the same parse-and-store rules as getStartTimeDate but keeps 24-hour HH:mm; a start
	 * time of 9:05 in the evening gives "21:05".
	 */
	public String getStartTimeTime(){
		if(startTimeTime==null){
			try {
				if(!StringUtils.isNullOrEmpty(startTime)){
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date publishDateTime = simpleDateFormat.parse(startTime.substring(0,16));
					startTimeTime = new SimpleDateFormat("HH:mm").format(publishDateTime);		
				}
				else{
					startTimeTime ="";
				}

			} catch (Exception e) {
				Log.w("case_starttime", "transform failed!");
				startTimeTime = "";
			}
		}
		return startTimeTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCaseStatusId() {
		return caseStatusId;
	}

	public void setCaseStatusId(String caseStatusId) {
		this.caseStatusId = caseStatusId;
	}

	public String getCaseTypeName() {
		// A null or empty name is looked up from caseTypeId and stored; if the stored result is
		// still null or empty, the lookup runs again on the next call.
		if (StringUtils.isNullOrEmpty(caseTypeName)) {
			caseTypeName = CaseTypeConfigDB.getInstance().getTypeNameById(
					getCaseTypeId());
		}
		return caseTypeName;
	}

	public String getCaseLClassName() {
		if (StringUtils.isNullOrEmpty(caseLClassName)) {
			// The large-class lookup takes the type id as well as the large-class id.
			caseLClassName = CaseTypeConfigDB.getInstance().getLClassNameById(
					getCaseTypeId(), getCaseLClassId());
		}
		return caseLClassName;
	}

	public String getCaseSClassName() {
		if (StringUtils.isNullOrEmpty(caseSClassName)) {
			// The small-class lookup takes the full chain of type, large-class and small-class
			// ids.
			caseSClassName = CaseTypeConfigDB.getInstance().getSClassNameById(
					getCaseTypeId(), getCaseLClassId(), getCaseSClassId());
		}
		return caseSClassName;
	}

	public String getCaseModuleName() {
		if (StringUtils.isNullOrEmpty(caseModuleName)) {
			// Same lazy lookup and store as the other name getters, keyed by the module id.
			caseModuleName = CaseModuleConfigDB.getInstance()
					.getModuleNameById(getCaseModuleId());
		}
		return caseModuleName;
	}

	public String getCaseStatusName() {
		if (StringUtils.isNullOrEmpty(caseStatusName)) {
			// Same pattern, keyed by the case status id.
			caseStatusName = CaseStatusConfigDB.getInstance()
					.getStatusNameById(getCaseStatusId());
		}
		return caseStatusName;
	}

	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	/**
	 * Unlike the other getters, this returns a formatted value rather than the stored field. The
	 * stored string is divided by 60 and formatted with MessageFormat's default number format,
	 * which keeps up to three decimals. In a locale with a dot separator, "90" gives "1.5小时" and
	 * "100" gives "1.667小时"; null or empty gives "". A non-numeric value makes Double.parseDouble
	 * throw NumberFormatException out of this getter.
	 */
	public String getLeaveTime() 
	{
		String resultStr = "";
		if(!StringUtils.isNullOrEmpty(leaveTime))
		{
			double hours = Double.parseDouble(leaveTime)/60.0;
			resultStr = MessageFormat.format("{0}小时", hours);
		}
		return resultStr;
	}

	/**
	 * Stores the raw value; getLeaveTime converts it on every read, so no stored result needs
	 * clearing here.
	 */
	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getJbpmid() {
		return jbpmid;
	}

	public void setJbpmid(String jbpmid) {
		this.jbpmid = jbpmid;
	}
	public String getReturnCheckMemo() {
		return returnCheckMemo;
	}
	public void setReturnCheckMemo(String returnCheckMemo) {
		this.returnCheckMemo = returnCheckMemo;
	}	
	
	public String getFinishReturnOption() {
		return finishReturnOption;
	}

	public void setFinishReturnOption(String finishReturnOption) {
		this.finishReturnOption = finishReturnOption;
	}

	public String getDept1() {
		return dept1;
	}
	public void setDept1(String dept1) {
		this.dept1 = dept1;
	}	
	
	public String getDept2() {
		return dept2;
	}
	public void setDept2(String dept2) {
		this.dept2 = dept2;
	}
	
	public String getDept3() {
		return dept3;
	}
	public void setDept3(String dept3) {
		this.dept3 = dept3;
	}


}
