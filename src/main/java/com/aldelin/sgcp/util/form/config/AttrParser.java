package com.aldelin.sgcp.util.form.config;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.annotation.TypeList;
import com.aldelin.sgcp.util.binding.controls.CheckBoxBinder;
import com.aldelin.sgcp.util.binding.controls.MultiOptionalBinder;
import com.aldelin.sgcp.util.binding.controls.OptionViewBinder;
import com.aldelin.sgcp.util.form.ControlBinder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 表单配置解析器。
 * <p>
 * 配置名为name的表单在res/xml/form_name（小写）.xml中，每个&lt;field&gt;描述一个视图：
 * id（视图Id名，可加前缀）、key（请求参数名）、data（数据源的键，默认同id）、label、type（控件类型，
 * 见{@link #getControllers()}）、validate（ToastUtil中的检验方法）、errorMessage、visibility、
 * required、multiple、minLength、maxLength。
 */
public class AttrParser {
	/**
	 * 下一次parse时加在视图Id名前的前缀
	 */
	private static String tempPrefix;

	public static class FieldInfo {
		public int viewId;
		public String name;
		public String key = "";
		public String label;
		public String requestKey;
		public String dataKey;
		public String controlType;
		public String validateMethod;
		public String errorMessage = "";
		public String visibility = "";
		public String fieldName;
		public String paramName;
		public boolean required;
		public boolean multiple;
		public int minLength = 0;
		public int maxLength = Integer.MAX_VALUE;
	}

	public static void setTempPrefix(String prefix) {
		tempPrefix = prefix;
	}

	/**
	 * 读取表单配置，以视图Id为键，按配置中的顺序
	 */
	public static LinkedHashMap<Integer, FieldInfo> parse(String configName) {
		LinkedHashMap<Integer, FieldInfo> fields = new LinkedHashMap<Integer, FieldInfo>();
		String prefix = tempPrefix;
		tempPrefix = null;
		Resources res = GlobalApplication.getInstance().getResources();
		String pkg = GlobalApplication.getInstance().getPackageName();
		int xmlId = res.getIdentifier("form_" + configName.toLowerCase(), "xml", pkg);
		if (xmlId == 0) {
			NullConsumer.consume("no form configuration " + configName);
			return fields;
		}
		XmlResourceParser parser = res.getXml(xmlId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"field".equals(parser.getName())) {
					continue;
				}
				FieldInfo field = new FieldInfo();
				field.name = parser.getAttributeValue(null, "id");
				field.fieldName = field.name;
				field.viewId = res.getIdentifier((prefix == null ? "" : prefix) + field.name, "id", pkg);
				field.key = attr(parser, "key", "");
				field.requestKey = field.key;
				field.paramName = field.key;
				field.dataKey = attr(parser, "data", field.name);
				field.label = attr(parser, "label", "");
				field.controlType = parser.getAttributeValue(null, "type");
				field.validateMethod = parser.getAttributeValue(null, "validate");
				field.errorMessage = attr(parser, "errorMessage", "");
				field.visibility = attr(parser, "visibility", "");
				field.required = Boolean.parseBoolean(parser.getAttributeValue(null, "required"));
				field.multiple = Boolean.parseBoolean(parser.getAttributeValue(null, "multiple"));
				field.minLength = Integer.parseInt(attr(parser, "minLength", "0"));
				field.maxLength = Integer.parseInt(attr(parser, "maxLength", "" + Integer.MAX_VALUE));
				fields.put(field.viewId, field);
			}
		} catch (Exception e) {
			NullConsumer.consume(e);
		} finally {
			parser.close();
		}
		return fields;
	}

	private static String attr(XmlResourceParser parser, String name, String defaultValue) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? defaultValue : value;
	}

	/**
	 * 控件绑定器，以{@link TypeList}声明的控件类型为键。每次调用都新建绑定器，一个FormBinder一套
	 */
	public static HashMap<String, ControlBinder> getControllers() {
		HashMap<String, ControlBinder> controllers = new HashMap<String, ControlBinder>();
		for (ControlBinder binder : new ControlBinder[] { new CheckBoxBinder(), new OptionViewBinder(),
				new MultiOptionalBinder() }) {
			for (String type : binder.getClass().getAnnotation(TypeList.class).type()) {
				controllers.put(type, binder);
			}
		}
		return controllers;
	}

	/**
	 * 填充文本之外的内置视图：复选框按"true"/"false"设置选中状态
	 *
	 * @return 视图是否由此方法处理
	 */
	public static boolean fillBuiltInView(FieldInfo field, View view, Object data) {
		applyAttributes(field, view, data);
		boolean checkable = view instanceof CompoundButton || view instanceof SettingCheckView;
		if (checkable && data != null) {
			boolean checked = Boolean.parseBoolean(data.toString());
			if (view instanceof SettingCheckView) {
				((SettingCheckView) view).setChecked(checked);
			} else {
				((CompoundButton) view).setChecked(checked);
			}
		}
		return checkable;
	}

	/**
	 * 把字段的长度上限应用到输入框
	 */
	public static void applyAttributes(FieldInfo field, View view, Object data) {
		if (field.maxLength == Integer.MAX_VALUE) {
			return;
		}
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(field.maxLength) };
		if (view instanceof InputView) {
			((InputView) view).getEditText().setFilters(filters);
		} else if (view instanceof EditText) {
			((EditText) view).setFilters(filters);
		}
	}
}
