/*
 * Lists process definitions, or a tree of their categories, using a caller's filter map. The
 * constructor pulls the paging, extractData and requireDefinition switches out of the map and
 * turns the unclassified path value into a pathIsNull filter. execute then passes the remaining
 * entries to pd.query. Rows come back as maps or as BpmProcessDef objects, paged or not, and are
 * then either wrapped as definitions or expanded with the keys of their JSON data column.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.ml.comp.utils.data.BuildTreeByPathCallback;
import com.ml.comp.utils.data.DataUtils;
import com.ml.comp.utils.data.Node;
import com.mw.comp.bpm.impl.__ProcessDefinition;
import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.converter.JsonConverter;
import com.mw.sql.Paging;
import com.mw.sql.tsql.SQLTemplate;
import com.mw.utils.FileUtils;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListProcessDefinition extends BPMManagerCmd{
	private Map params;
	private boolean isPaging;
	private boolean isExtractData;
	private boolean isRequireDefinition;
	public ListProcessDefinition(Map params){
		if(null==params){
			params=new HashMap();
		}
		// Removing each switch both reads it and keeps it out of the SQL parameters. This acts on
		// the caller's own map, not on a copy.
		this.isPaging=xt.vb(params.remove("paging"));
		this.isExtractData=xt.vb(params.remove("extractData"));
		this.isRequireDefinition=xt.vb(params.remove("requireDefinition"));
		String path=xt.vs(params.get("path"));
		if("未归类".equals(path)){
			params.remove("path");
			params.put("pathIsNull", true);
		}
		this.params=params;
	}
	@Override
	public Object execute() throws Exception {
		if(xt.vb(params.get("classify"))){
			return this.listCategory();
		}
		SQLTemplate t = this.sql("pd.query").cp(this.params);
		// A missing limit becomes -1, which is used only by the paging calls below.
		int start=xt.vi(params.get("start")),limit;
		if(params.containsKey("limit")){
			limit=xt.vi(params.get("limit"));
		}else{
			limit=-1;
		}
		Object result;
		List list;
		if(this.isPaging){
			if(this.isRequireDefinition){
				result=t.exec().asPaging(BpmProcessDef.class, start, limit);
			}else{
				result=t.exec().asPaging(start, limit);
			}
			list=((Paging)result).getData();
		}else{
			if(this.isRequireDefinition){
				result=list=t.exec().asObjects(BpmProcessDef.class);
			}else{
				result=list=t.exec().asMaps();
			}
		}
		// requireDefinition takes precedence, so extractData is ignored whenever rows are wrapped
		// as definitions.
		if(this.isRequireDefinition){
			List l=new ArrayList(list.size());
			for(BpmProcessDef m:(List<BpmProcessDef>)list){
				l.add(new __ProcessDefinition(m));
			}
			if(this.isPaging){
				((Paging)result).setData(l);
			}else{
				result=l;
			}
			return result;
		}
		if(!this.isExtractData){
			return result;
		}
		for(Map m:(List<Map>)list){
			this.extractData(m);
		}
		return result;
	}
	private void extractData(Map m){
		// A data value shorter than two characters is skipped without parsing. JSON keys are added
		// only when the row lacks them, so a row with name X and data {"name":"Y","nodes":[]}
		// keeps name X and gains nodes.
		String data=xt.vs(m.remove("data"));
		if(data.length()<2){
			return ;
		}
		Map d=JsonConverter.jos2obj(data,
				Map.class);
		for(Object o:d.entrySet()){
			Map.Entry e=(Map.Entry)o;
			if(!m.containsKey(e.getKey())){
				m.put(e.getKey(), e.getValue());
			}
		}
	}
	/**
	 * Builds a tree from the pd.category.query rows, with each row's category string as its path,
	 * and files a blank category under the unclassified path.
	 */
	private List listCategory() throws Exception{
		List<Map> l=this.sql("pd.category.query").cp(this.params).exec().asMaps();
		return DataUtils.buildTree(l, new BuildTreeByPathCallback<Map>(){
			int cnt=0;
			String code;
			// getPath reads the category saved here in code.
			protected Map init(Map obj) throws Exception {
				this.code=xt.vs(obj.get("category"));
				return (Map)super.init(obj);
			}
			protected String[] getPath(Map obj) throws Exception {
				if(this.code.length()<1){
					this.code="未归类";
				}
				return FileUtils.pathElements(this.code);
			}
			int peIdx=0;
			protected boolean onParsePathElement(String pathElement,
					int index, Map obj, Node parentNode) {
				this.peIdx = index;
				return super.onParsePathElement(pathElement, index, obj, parentNode);
			}
			protected void onCreateNode(String pathElement,
					Node node, Map obj) throws Exception {
				// The counter increases with each created node across the whole build. If it
				// stands at 0, a row with id 7 that creates two nodes gives them the ids c70 and
				// c71.
				node.put("id", "c"+xt.vs(obj.get("id"))+(cnt++));
				node.put("name", pathElement);
				node.put("children",node.getChildren());
			}
			protected void onMetEmptyNode(String pathElement,
					Node node, Map obj) throws Exception {
				// Fills the node with the row's own id, also kept as originalId, its category as
				// type, and its parentId.
				String id=(String)obj.get("id");
				node.put("id", id);
				node.put("type", xt.vs(obj.get("category")));
				node.put("parentId", obj.get("parentId"));
				node.put("originalId", id);
			}
		});
	}

}
