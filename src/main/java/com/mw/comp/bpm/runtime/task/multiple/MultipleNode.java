/*
 * Holds a tree of assignee keys for a multi-instance task, where each level has a parallel or
 * serial type and entries that are key strings or nested nodes. decode parses JSON into the tree,
 * encode writes it back as JSON-like text, and get finds the index of a string entry matching a
 * set of identities.
 */
package com.mw.comp.bpm.runtime.task.multiple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多点处理节点
 */
public class MultipleNode {
	public static String MULTI_PARALLEL = "parallel";
	public static String MULTI_SERIAL = "serial";
	// 分支方式，并行或串行
	protected String multipleType = null;
	// 由String或者MultipleNode组成的列表
	protected List<Object> instances = new ArrayList<Object>();

	public List<Object> getInstances() {
		return instances;
	}

	public void setInstances(List<Object> instances) {
		this.instances = instances;
	}

	/**
	 * Both checks are false while multipleType is still null, before any decode.
	 */
	public boolean isParallel() {
		return MULTI_PARALLEL.equals(multipleType);
	}

	public boolean isSerial() {
		return MULTI_SERIAL.equals(multipleType);
	}

	protected void fromJsonObject(JSONObject jsonObject) throws JSONException {
		// Both "type" and "keys" are required; a missing one throws JSONException, which decode
		// passes on with the text.
		multipleType = jsonObject.getString("type");
		JSONArray jsonArray = jsonObject.getJSONArray("keys");
		// Entries are appended, so decoding twice into one node adds to the earlier list; an
		// object lacking type or keys, such as {}, is dropped, and numbers are kept as strings.
		for (int i = 0; i < jsonArray.length(); i++) {
			Object object = jsonArray.get(i);
			if (object instanceof JSONObject) {
				JSONObject o = (JSONObject) object;
				if (o.has("type") && o.has("keys")) {
					MultipleNode multipleNode = new MultipleNode();
					multipleNode.fromJsonObject(o);
					instances.add(multipleNode);
				}
			} else {
				instances.add(object.toString());
			}
		}
	}

	public void decode(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			fromJsonObject(jsonObject);
		} catch (JSONException e) {
			throw new JSONException("多实例配置无法解析: " + json, e);
		}
	}

	public String encode() {
		StringBuffer stringBuffer = new StringBuffer();
		// Example: parallel with "a" and a serial child with "b" gives { type:"parallel",
		// keys:["a", { type:"serial", keys:["b"]}]}, with unquoted names that decode reads back.
		stringBuffer.append("{ type:\"" + multipleType + "\", keys:[");
		int i = 0;
		for (Object key : instances) {
			if (i != 0)
				stringBuffer.append(", ");
			if (key instanceof String)
				stringBuffer.append("\"" + key + "\"");
			if (key instanceof MultipleNode)
				stringBuffer.append(((MultipleNode)key).encode());
			i++;
		}
		stringBuffer.append("]}");
		return stringBuffer.toString();
	}
	
	@Override
	public String toString(){
		return encode();
	}

	//获取给定节点参数的对应编号
	public int get(List<String> identities) {
		// Order is ignored: entry "a,b" matches identities [b, a] since the sizes agree and each
		// part is contained; parts are not trimmed, nested nodes are skipped, and no match gives
		// -1.
		for(int i =0;i<instances.size();i++){
			Object o = instances.get(i);
			if(o instanceof String){
				String [] parts = ((String)o).split(",");
				if(parts.length != identities.size()){
					continue;
				}
				boolean match = true;
				for(int j=0;j<parts.length;j++){
					if(!identities.contains(parts[j])){
						match=false;
						break;
					}
				}
				if(match){
					return i;
				}
			}
		}
		return -1;
	}
	
	public static void main(String[] args) {
		String json ="{type:\"parallel\", keys:[\"张三\", \"李四\", \"王五\", {type:\"serial\", keys:[\"li\", \"sha\", \"kid\", {}, \"fox\"]}, \"liu\"]}";
		MultipleNode multipleNode = new MultipleNode();
		multipleNode.decode(json);
		System.out.println(multipleNode.encode());
	}

}
