package com.aldelin.sgcp.util.form;

import android.view.View;

import com.aldelin.sgcp.util.form.config.AttrParser;

/**
 * 控件绑定器：按字段配置的controlType把数据绑定到视图，并把请求参数交给FormBinder
 */
public interface ControlBinder {
	void bind(AttrParser.FieldInfo field, View view, Object data, FormBinder binder);
}
