package com.welvibex.core.application.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 内置的设置包含了参数列表、页面列表、标签页列表，多数用于应用程序的内部配置项。
 */
public interface BuiltInConfiguration {

	/**
	 * 从配置项内获取到的参数值可能包含需要替换的标识段，由解析器将其解析为可直接使用的内容
	 */
	public interface ParamsResolver {

		/**
		 * 返回可以直接使用的标识段内容
		 * @param param 参数名称
		 * @param params 参数列表
		 * @return 返回可以在程序中直接使用的参数值
		 */
		public String resolveParam(String param, Map<String, String> params);

	}

	/**
	 * 页面配置项
	 */
	public interface Page extends Serializable {

		/**
		 * 返回页面的唯一标识符
		 * @return 获得的唯一标识符
		 */
		public String getId();

		/**
		 * 返回页面的名称
		 * @return 获得的名称
		 */
		public String getName();

		/**
		 * 返回页面的完整类名称
		 * @return 获得的完整类名称
		 */
		public String getClassName();
		
		/**
		 * 返回默认的参数
		 * @param group 参数的组名称
		 * @return 获得的默认参数
		 */
		public String getParam(String group);

		/**
		 * 返回默认的参数
		 * @param group 参数的组名称
		 * @param resolver 范围解析器
		 * @return 获得的默认参数
		 */
		public String getParam(String group, ParamsResolver resolver);

	}

	/**
	 * Tab配置项
	 */
	public interface Tab extends Serializable {

		/**
		 * 返回Tab所属分组的唯一标识符
		 * @return 获得的Tab所属分组的唯一标识符
		 */
		public String getGroup();

		/**
		 * 返回Tab的唯一标识符
		 * @return 获得的Tab唯一标识符
		 */
		public String getId();

		/**
		 * 返回Tab的名称
		 * @return 获得的名称
		 */
		public String getText();

		/**
		 * 返回Tab样式的名称
		 * @return 获得的样式名称
		 */
		public String getStyle();

		/**
		 * 返回默认的页面的唯一标识符
		 * @return 获得的默认页面的唯一标识符
		 */
		public String getDefaultPage();

		/**
		 * 返回Tab所要监听的页面的唯一标识符列表
		 * @return 获得的页面唯一标识符列表
		 */
		public List<String> getPages();

		/**
		 * 返回指定标识符名称的参数值
		 * @param group 参数的组名称
		 * @return 返回获得的参数值
		 */
		public String getParam(String group);
		
		/**
		 * 返回指定标识符名称的参数值
		 * @param group 参数的组名称
		 * @param resolver 范围解析器
		 * @return 返回获得的参数值
		 */
		public String getParam(String group, ParamsResolver resolver);
		
	}

	/**
	 * 返回参数列表，无需分组
	 * @return 获得的参数列表
	 */
	public Map<String, String> getParams();

	/**
	 * 返回页面列表，标识符名称要求唯一，使用标识符名称索引
	 * @return 获得的页面列表
	 */
	public Map<String, Page> getPages();

	/**
	 * 返回Tab列表，标识符名称要求唯一，使用标识符名称索引
	 * @return 获得的Tab列表
	 */
	public Map<String, List<Tab>> getTabs();

}
