/*
 * Fetches the subscription channels, and one channel's subscription list, by posting JSON through
 * ConnectUtils.Post_Myparams with a command code. The reply is mapped into beans or maps. Both
 * methods block on the network and return an empty list when the reply is null. On a JSON error
 * they return whatever items were parsed before it.
 */
package com.torroren.mishu.tool;

import com.torroren.mishu.bean.NewsClassify;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅频道和频道内容的数据（连接服务器，须在后台线程调用）
 */
public class ItemConstants {

	/** 获取订阅频道分类（055） */
	public static ArrayList<NewsClassify> getData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		JSONObject json = new JSONObject();
		try {
			// If PhoneIMEI is still null, JSONObject.put leaves USERIMEI out of the request.
			json.put("USERIMEI", MyAppData.PhoneIMEI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String myData = ConnectUtils.Post_Myparams(json.toString(), "055");
		if (myData != null) {
			try {
				JSONArray jsList = new JSONObject(myData).getJSONArray("OrderClassList");
				for (int i = 0; i < jsList.length(); i++) {
					JSONObject jb = jsList.getJSONObject(i);
					NewsClassify classify = new NewsClassify();
					classify.setId(jb.getInt("TYPEID"));
					classify.setTitle(jb.getString("TYPENAME"));
					newsClassify.add(classify);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newsClassify;
	}

	/** 获取某频道的订阅列表（012） */
	public static List<Map<String, Object>> getDyDetail(int typeId) {
		List<Map<String, Object>> lista = new ArrayList<Map<String, Object>>();
		JSONObject json = new JSONObject();
		try {
			// TypeID is sent as a string while the paging values are numbers. Only the first page,
			// of up to 100 entries, is requested.
			json.put("TypeID", typeId + "");
			json.put("PageSize", 100);
			json.put("CurrentPage", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String myData = ConnectUtils.Post_Myparams(json.toString(), "012");
		if (myData != null) {
			try {
				JSONArray jsList = new JSONObject(myData).getJSONArray("OrderList");
				for (int i = 0; i < jsList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = jsList.getJSONObject(i);
					map.put("orderid", jb.getInt("ORDERID"));
					map.put("ordertitle", jb.getString("ORDERTITTLE"));
					map.put("orderdesc", jb.getString("ORDERDESC"));
					map.put("icon", jb.getString("ORDERICON"));
					map.put("pic", jb.getString("ORDERPIC"));
					// ORDERNUM is stored as whatever JSON type arrives, so readers of "count" must
					// not assume an Integer.
					map.put("count", jb.get("ORDERNUM"));
					map.put("ordertimetype", jb.getString("ORDERTIMETYPE"));
					map.put("istop", jb.getString("IS_TOP"));
					// 不同的提醒类型，时间放在不同的字段
					if (map.get("ordertimetype").equals("1")) {
						map.put("ordertime", jb.getString("ORDERTIME"));
					} else if (map.get("ordertimetype").equals("2")) {
						map.put("ordertime", jb.getString("ORDERNOTE"));
					} else if (map.get("ordertimetype").equals("3")) {
						map.put("ordertime", jb.getString("ORDERWEEKTIME"));
					} else if (map.get("ordertimetype").equals("4")) {
						map.put("ordertime", jb.getString("ORDERMONTHTIME"));
					}
					lista.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lista;
	}
}
