/*
 * Turns JSON text returned by the server into the app's model objects: name/count lists, paged
 * lists of news, handling results and problem reports, a logged-in user, and generic paged rows
 * held as string maps. Each method takes the whole response string, builds fresh objects and
 * shares no state with the others, so the single instance from getParser can be used from
 * anywhere. Failure handling differs by method. The two array parsers print the error and return a
 * list, while the object parsers swallow any exception and return null, so callers of those must
 * check for null.
 */
package com.fenbenix.cgt.util;

import com.fenbenix.cgt.model.CaseTypeAndPeople;
import com.fenbenix.cgt.model.CgNews;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.cgt.model.PagModel;
import com.fenbenix.cgt.model.ProblemModel;
import com.fenbenix.cgt.model.ProblemModels;
import com.fenbenix.cgt.model.SelfCenter;
import com.fenbenix.cgt.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

/**
 * Created eagerly when the class loads; the private constructor keeps it the only instance.
 */
private static Parser parser=new Parser();
	
	private Parser(){
	}
	
	public static Parser getParser(){
		return parser;
	}
	
	//解析查询警情
	public ArrayList<CaseTypeAndPeople> parserCaseType(String string){
		// Returned even when parsing fails; if the text is not a JSON array, the catch below
		// leaves it empty.
		ArrayList<CaseTypeAndPeople> lists = new ArrayList<CaseTypeAndPeople>();
		try {
			JSONArray jsonArray = new JSONArray(string);

			for (int i = 0; i < jsonArray.length(); i++) {

				// optJSONObject yields null for elements that are not objects, so such elements
				// are skipped rather than failing the whole parse.
				JSONObject obj = jsonArray.optJSONObject(i);
				if (obj != null) {
					CaseTypeAndPeople cs = new CaseTypeAndPeople();
					
					cs.setName(obj.optString("tempName")==null?"null":obj.optString("tempName"));
					// optString returns an empty string when count is missing and stringifies
					// numbers, so 5 becomes "5".
					cs.setCount(obj.optString("count"));
					
					lists.add(cs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	//解析公告列表
	public CgNews parserNewsJson(String string){
	
		try {
			ArrayList<Cgnew> cgNewslist = new ArrayList<Cgnew>();
			JSONObject jsonObject = new JSONObject(string);
			CgNews news = new CgNews();
			// getString throws if currentPage, totalCount, pageList or any item field is missing,
			// and the catch turns that into a null result for the whole page, not a partial list.
			news.setCurrentPage(jsonObject.getString("currentPage"));
			news.setNewstotalCount(jsonObject.getString("totalCount"));
			JSONArray jsonArray = jsonObject.getJSONArray("pageList");
			for (int i = 0; i < jsonArray.length(); i++) {
				Cgnew item = new Cgnew();
				JSONObject json = jsonArray.getJSONObject(i);
				item.setNewId(json.getString("id"));
				item.setTitle(json.getString("title"));
				item.setCreateTime(json.getString("createTime"));
				item.setImgUrl(json.getString("imgUrl"));
				cgNewslist.add(item);
			}
			news.setCgNews(cgNewslist);
			return news;
		} catch (Exception e) {
			return null;
		}

	}
	
	//解析登录成功后返回的用户model
	public UserModel parserUserModel(String json){
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			 UserModel userModel=new UserModel();
			 // optString returns an empty string for a missing key and never throws, so this
			 // method yields null only when the text is not a JSON object.
			 userModel.setUserId(jsonObject.optString("id"));
			 userModel.setUserName(jsonObject.optString("name"));
			 userModel.setPassWord(jsonObject.optString("password"));
			 userModel.setPhone(jsonObject.optString("phone"));
			 userModel.setHeadImg(jsonObject.optString("headImg"));		
		    return userModel;
		} catch (Exception e) {
			return null;
		}
	}
	
	//获得自我
		public  ArrayList<SelfCenter> parserSelfCenter(String string){
			ArrayList<SelfCenter> lists = new ArrayList<SelfCenter>();
			try {
				JSONArray jsonArray = new JSONArray(string);

				for (int i = 0; i < jsonArray.length(); i++) {

					// Same pattern as parserCaseType: non-object elements are skipped, and a text
					// that is not an array gives an empty list.
					JSONObject obj = jsonArray.optJSONObject(i);
					if (obj != null) {
						SelfCenter cs = new SelfCenter();
						
						cs.setTempName(obj.optString("tempName"));
						cs.setCount(obj.optString("count"));
						
					
						lists.add(cs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lists;
		}
		
		//解析处理结果列表
		public CgNews parserRealResult(String result){
			
			try {
				ArrayList<Cgnew> cgNewslist = new ArrayList<Cgnew>();
				JSONObject jsonObject = new JSONObject(result);
				CgNews news = new CgNews();
				// Unlike parserNewsJson, the paging and item fields use optString, so missing ones
				// become empty strings; only a missing or non-array pageList, or a non-object
				// item, makes the method return null.
				news.setCurrentPage(jsonObject.optString("currentPage"));
				news.setNewstotalCount(jsonObject.optString("totalCount"));
				JSONArray jsonArray = jsonObject.getJSONArray("pageList");
				for (int i = 0; i < jsonArray.length(); i++) {
					Cgnew item = new Cgnew();
					JSONObject json = jsonArray.getJSONObject(i);
					// Fills the result-specific setters of Cgnew, so these items carry id, title,
					// state, content and address instead of the news fields.
					item.setRealResultId(json.optString("id"));
					item.setRealTitle(json.optString("title"));
					item.setRealState(json.optString("state"));
					item.setRealContent(json.optString("content"));
					item.setRealAddress(json.optString("address"));
				
					cgNewslist.add(item);
				}
				news.setCgNews(cgNewslist);
				return news;
			} catch (Exception e) {
				return null;
			}

		}
		
			
	//获得反馈
	public ProblemModels parserProblemsJson(String string){
		
		try {
			ArrayList<ProblemModel> problemModels = new ArrayList<ProblemModel>();
			JSONObject jsonObject = new JSONObject(string);
			ProblemModels problems=new ProblemModels();
			// All six keys are read with getString, so a response missing any of them in any item
			// yields null.
			problems.setCurrentPage(jsonObject.getString("currentPage"));
			problems.setProblemsTotalCount(jsonObject.getString("totalCount"));
			JSONArray jsonArray = jsonObject.getJSONArray("pageList");	    	
	    	for (int i = 0; i < jsonArray.length(); i++) {
	    		ProblemModel problemModel=new ProblemModel();    		    	       	
				JSONObject json = jsonArray.getJSONObject(i);
				
				problemModel.setId(json.getString("id"));
				problemModel.setTitle(json.getString("title"));
				problemModel.setContent(json.getString("content"));
				problemModel.setTime(json.getString("time"));
			
				problemModels.add(problemModel);
			}
	    	problems.setProblemModels(problemModels);
			return problems;
		} catch (Exception e) {
			return null;
		}

	}
	
	
	
	
	//解析公告——融合成公用的模板
	public PagModel parserPagJson(String string){
		try {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
			JSONObject jsonObject = new JSONObject(string);
			PagModel pagModel=new PagModel();
			pagModel.setCurrentPage(jsonObject.getString("currentPage"));
			pagModel.setTotalCount(jsonObject.getString("totalCount"));
			JSONArray jsonArray = jsonObject.getJSONArray("pageList");	    	
	    	for (int i = 0; i < jsonArray.length(); i++) {	    		    	
				JSONObject jao = jsonArray.getJSONObject(i);
				HashMap<String, String> hashMap = new HashMap<String,String>();
				// Copies every key of the item, whatever the page holds, so this parser fits any
				// row shape; values go through toString, so 12 becomes "12", a JSON null becomes
				// "null" and a nested object becomes its JSON text.
				Iterator<?> it = jao.keys();
				while(it.hasNext()){
					String jk = it.next().toString();
					hashMap.put(jk, jao.get(jk).toString());
				}
				arrayList.add(hashMap);
			}
	    	pagModel.setDataList(arrayList);
			return pagModel;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	//解析反馈——融合成公用的模板
	public PagModel parserProblemJson(String string){
		// Same steps as parserPagJson; the two are separate entry points, so a change to one does
		// not reach the other.
		try {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
			JSONObject jsonObject = new JSONObject(string);
			PagModel pagModel=new PagModel();
			pagModel.setCurrentPage(jsonObject.getString("currentPage"));
			pagModel.setTotalCount(jsonObject.getString("totalCount"));
			JSONArray jsonArray = jsonObject.getJSONArray("pageList");	    	
	    	for (int i = 0; i < jsonArray.length(); i++) {	    		    	
				JSONObject jao = jsonArray.getJSONObject(i);
				HashMap<String, String> hashMap = new HashMap<String,String>();
				Iterator<?> it = jao.keys();
				while(it.hasNext()){
					String jk = it.next().toString();
					hashMap.put(jk, jao.get(jk).toString());
				}
				arrayList.add(hashMap);
			}
	    	pagModel.setDataList(arrayList);
			return pagModel;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	
	
}
