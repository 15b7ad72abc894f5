package com.mw.comp.bpm;

import java.io.Serializable;
import java.util.List;

/**
 * 	基本流程定义接口
 */
public interface Definition extends Serializable {
	/**
	 * 获取属性列表
	 * 内置标签:
	 * 
	 * 1.图形
	 * 	node.shape=none,task.gif,gantt,circle
	 *  
	 * 2.头尾图形
	 *  head.end=none,circle,$defId/$entId.gantt,$defId/$entId.circle
	 *  child.process=defId/entId
	 *  uuid.subprocess=
	 *  uuid.identity=rel or
	 *  
	 * 3.lib源
	 *  gantt.lib=default/lib_svg_node
	 *  none,task.gif.lib=default/lib_1
	 *  none,circle.lib=default/lib_1
	 *  task.gif,gantt.lib=default/lib_1/lib_svg_node
	 *  task.gif,circle.lib=default/lib_1
	 *  none,task.gif,gantt.lib=default/lib_1/lib_svg_node
	 *  none,task.gif,circle.lib=default/lib_1
	 *  
	 * 4.annotation
	 *  labels 注释内容
	 *  font.size  字体大小
	 *  font.type  字体类型
	 *  font.style 字体格式,b:加粗 i:斜体 u:下划线
	 *  font.color 字体颜色
	 *  tag.image,tag.x,tag.y,tag.tooltip,tag.event 标签
	 *  stroke 边框颜色
	 *  stroke.width 边框宽度
	 *  fill 内部填充颜色
	 *  fill.alpha 内部填充透明度
	 *  shape.width,shape.height 尺寸
	 *  offset.x,offset.y 偏差
	 *  转换shape为数组
	 *  
	 * 5.图表
	 *  label 图表标签
	 *  left-range,right-range 图表左右范围
	 *  left-color,right-color 图表左右颜色
	 *  left-units,right-units 图表左右单位
	 */
	public List<Attribute> getAttributes();
	/**
	 * 是否存在指定属性名称
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasAttribute(String name);
	/**
	 * 获取指定属性
	 * 
	 * @return
	 */
	public Attribute getAttribute(String name);
	/**
	 * 获取指定属性值
	 * 
	 * @return
	 */
	public Object getAttributeValue(String name);
	/**
	 * 获取最后修改时间
	 * 
	 * @return
	 */
	public long getLastModified();
	/**
	 * 获取定义描述
	 * 
	 * @return
	 */
	public String getDescription();
	/**
	 * 清除定义中的脏数据
	 */
	public void flush();
}
