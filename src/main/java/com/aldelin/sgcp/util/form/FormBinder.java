/*
 * Binds form views to data and collects their values as request parameters. applyConfig parses a
 * configuration string into field entries keyed by view id, loads the data sources from the two
 * subclass hooks, then for each field finds the view, sets its visibility and runs
 * executeBehavior. executeBehavior records the field for validation and either hands it to a
 * registered control binder or registers the view under its request key and fills it with data.
 * Afterwards getRequestParams reads the registered views, merges static extras and drops queued
 * keys, and validateRequestParams checks a value map against each field's rules. Most view-id
 * helpers look up mAttrs, so they rely on applyConfig having run first.
 */
package com.aldelin.sgcp.util.form;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.form.config.AttrParser;
import com.aldelin.sgcp.util.binding.controls.OptionViewBinder;
import com.aldelin.sgcp.util.form.controls.checkbox.OnCheckStatusChangedListener;
import com.aldelin.sgcp.widget.InputView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提供表单数据绑定服务。
 * <p>
 * 表单数据绑定可以把数据(通过getDataSource返回)填充到布局文件对应的视图中，并提供请求参数的获取、验证等功能
 */
public abstract class FormBinder {
    /**
     * Prefix for old values in the key-based source: when getData is called with isOld true and
     * dataKey "name", it looks up "ocname" instead of "name".
     */
    public static final String OC = "oc";
    /**
     * 调用applyConfig时是否不加载数据
     */
    private boolean mApplyConfigWithoutLoadDataSource;
    /**
     * 数据源
     */
    private HashMap<String, Object> mDataSrc;
    /**
     * 请求数据源
     */
    private HashMap<String, String> mFinalParams;
    /**
     * 数据源
     */
    private SparseArray<Object> mCDataSrc;
    /**
     * 是否每次调用applyConfig都重新读取数据。
     * <p>
     * 默认为false，即只在第一次调用applyConfig时加载数据。
     */
    private boolean mApplyConfigWithReloadDataSource;
    /**
     * 属性列表
     */
    private LinkedHashMap<Integer, AttrParser.FieldInfo> mAttrs;
    /**
     * 在applyConfig时交给属性解析器的前缀
     */
    private String mTempPrefix;

    /**
     * 指示视图是否可见
     */
    private final String VISIBLE = "visible";
    /**
     * 指示视图是否不可见
     */
    private final String INVISIBLE = "invisible";
    /**
     * 指示视图不存在（即设置为gone）
     */
    private final String GONE = "gone";
    /**
     * 请求参数管理。
     * <p>
     * 用于管理Request所带参数，这些参数的值来自用户输入。
     */
    private HashMap<String, View> mRequestData = new HashMap<>();
    /**
     * 附加参数管理。
     * <p>
     * 用于管理不是动态改变而是静态的数据
     */
    private HashMap<String, String> mExtraParamsMap = new HashMap<>();
    /**
     * 静态控制器管理
     */
    private HashMap<String, ControlBinder> mController;
    /**
     * 待移除参数列表
     */
    private ArrayList<String> mPendingRemoveParams;
    /**
     * 可忽略必填参数列表
     */
    private ArrayList<String> mIgnoreRequired = new ArrayList<>();
    /**
     * 进行数据验证的集合。
     * <p>
     * 注意在使用此集合时，因为此集合没有提供显式设置的方法，此集合中数据是在执行
     * {@link #executeBehavior(View, com.aldelin.sgcp.util.form.config.AttrParser.FieldInfo)}后由执行者设置的。
     */
    private HashMap<String, AttrParser.FieldInfo> mValidateMap = new HashMap<>();
    /**
     * 选项点击事件监听器
     */
    private OptionViewBinder.OptionClickListener mOnOptionClick = null;
    /**
     * 视图查找事件监听器
     */
    private ViewFoundListener mOnViewFound = null;
    /**
     * 复选框状态变化监听器
     */
    private OnCheckStatusChangedListener mOnCheckedChangedListener = null;

    /**
     * 解析视图类型并且设置视图中的数据。
     *
     * @param view  视图对象
     * @param field 字段信息
     * @param data  背后的数据
     */
    private void fillViewData(View view, AttrParser.FieldInfo field, Object data) {
        // The built-in filler is tried first, and the fallback below runs only when it reports
        // false and there is data, so null data leaves the view's current content unchanged.
        try {
            boolean isBuiltInView = AttrParser.fillBuiltInView(field, view, data);

            if (!isBuiltInView && data != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(data.toString());
                } else if (view instanceof InputView) {
                    ((InputView) view).setText(data.toString());
                } else {
                    // Views that are neither TextView nor InputView are filled through a public
                    // setText(String) found by reflection; getMethod also finds inherited public
                    // methods.
                    Method setText = view.getClass().getMethod("setText", String.class);
                    setText.invoke(view, new Object[]{data.toString()});
                }
            }
        } catch (Exception e) {
            // Any failure, including a view with no such method, is swallowed so that one field
            // cannot stop the binding of the rest.
            NullConsumer.consume(e);
        }
    }

    /**
     * 使请求key对应的视图获取焦点
     */
    private void focusView(String key) {
        // Only views registered in mRequestData can be focused; an unknown key or a view of
        // another type leaves focus where it is.
        View view = mRequestData.get(key);
        if (null != view) {
            if (view instanceof EditText) {
                ((EditText) view).requestFocus();
            } else if (view instanceof InputView) {
                ((InputView) view).getEditText().requestFocus();
            }
        }
    }

    /**
     * 文本长度是否合法
     */
    private boolean isLengthLegal(String value, AttrParser.FieldInfo field) {
        boolean result = true;// 长度合法性

        // Both bounds are inclusive: with minLength 2 and maxLength 5, "ab" and "abcde" pass,
        // while "a" and "abcdef" fail.
        if (value.length() > field.maxLength) {
            result = false;
            ToastUtil.show("The text's length is illegal", false);
        } else if (value.length() < field.minLength) {
            result = false;
            ToastUtil.show("The text's length is illegal", false);
        }

        // 如果非法获取焦点
        if (!result) {
            // Moves focus to the offending field so the user lands on it after the toast.
            focusView(field.requestKey);
        }
        return result;
    }

    /**
     * 获取以视图Id为键的数据源
     */
    protected SparseArray<Object> getConvenientDataSource() {
        // Default hook supplies no view-id data; a subclass overrides it, storing old values under
        // negated view ids as read by getData.
        return null;
    }

    /**
     * 获取数据源
     */
    protected HashMap<String, Object> getDataSource() {
        // Default hook supplies no key-based data; a subclass overrides it, storing old values
        // under OC plus the data key.
        return null;
    }

    /**
     * Keyed by request key, so if two fields share a request key only the last one bound is
     * validated.
     */
    private void prepareValidateData(AttrParser.FieldInfo field) {
        mValidateMap.put(field.requestKey, field);
    }

    /**
     * Calls the hooks on the first applyConfig, or on every call once
     * applyConfigWithReloadDataSource was used; otherwise the cached sources, including edits from
     * setData and removeData, are kept.
     */
    private void buildDataSource() {
        mDataSrc = (mApplyConfigWithReloadDataSource || null == mDataSrc) ? getDataSource() : mDataSrc;
        mCDataSrc = (mApplyConfigWithReloadDataSource || null == mCDataSrc) ? getConvenientDataSource() : mCDataSrc;
    }

    /**
     * Calls the hook directly and bypasses the cached mCDataSrc, so edits made through
     * setData(int, Object) are not reflected here.
     */
    public SparseArray<Object> getRealConvenientDataSource() {
        return getConvenientDataSource();
    }

    /**
     * 执行数据检验方法。检验方法必须是ToastUtil中定义的静态方法
     *
     * @param methodName   待检验的方法名称
     * @param validateText 待检验的数据字符串序列
     * @return 如果检验方法返回true或检验方法无法执行，方法返回true，否则返回false
     */
    private boolean execValidateMethod(String methodName, String validateText) {
        // Starts as true, so a validator that cannot be found or invoked lets the value pass after
        // the toast below.
        boolean result = true;

        try {
            // Looks up a method with exactly one String parameter declared on ToastUtil; it is
            // invoked with a null receiver, so it must be static.
            Method validate = ToastUtil.class.getDeclaredMethod(methodName, String.class);
            result = (boolean) validate.invoke(null, validateText);
        } catch (Exception e) {
            ToastUtil.show("Can not found the method to validate the data, the method name is " + methodName, false);
            NullConsumer.consume(e);
        }

        return result;
    }

    /**
     * 使当前视图是可见的或不可见的，或不存在的
     * <p>
     * 注意：使当前视图隐藏或不可见和其子视图无关
     *
     * @param visibility 可见标志
     * @param view       视图
     */
    private void setViewVisableStatus(String visibility, View view) {
        // Views not found in the layout arrive as null and are skipped.
        if (view == null) {
            return;
        }
        // Matching is case-sensitive against the three constants; any other string leaves the
        // view's visibility unchanged.
        if (visibility.equals(VISIBLE)) {
            view.setVisibility(View.VISIBLE);
        } else if (visibility.equals(INVISIBLE)) {
            view.setVisibility(View.INVISIBLE);
        } else if (visibility.equals(GONE)) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Without a prefix mTempPrefix stays null, and that null is what applyConfig hands to
     * AttrParser.
     */
    public FormBinder() {
        // 加载控件解析器
        mController = AttrParser.getControllers();
    }

    /**
     * 构建函数
     *
     * @param inflaterPrefix 视图Id缀字
     */
    public FormBinder(String inflaterPrefix) {
        // Stored for applyConfig, which passes it to AttrParser right before parsing.
        mTempPrefix = inflaterPrefix;
        // 加载控件解析器
        mController = AttrParser.getControllers();
    }

    /**
     * 添加静态数据到请求数据源。<br>
     * <b>注意</b><br>
     * 包括{@link #removeRequestParameter(int)}在内的系列函数会把加入的静态数据移除。此时静态数据会被加入待移除队列，
     * 待请求数据提交时，自动把满足的参数移除。<br>
     * 如果需要动态改变静态数据的值的话，需要调用{@link #restoreRequired(int)}、
     * {@link #removeFromPendingRemoveQueue(int)}，甚至
     * {@link #restoreRequired(int)}、
     * {@link #removeFromPendingRemoveQueue(int)}和
     * {@link #resetPendingRemoveQueue()}。
     *
     * @param requestKey 请求Key
     */
    public void addRequestParameter(String requestKey, String value) {
        // Static values are merged by getRequestParams after the view values, so a static value
        // overrides a view value that has the same key.
        mExtraParamsMap.put(requestKey, value);
    }

    /**
     * @param activiy       当前活动界面
     * @param configuration 配置数据
     * @see #applyConfig(View view, String configuration)
     */
    public void applyConfig(Activity activiy, String configuration) {
        // Delegates through the window to its decor view, so lookups cover the whole activity
        // layout.
        applyConfig(activiy.getWindow(), configuration);
    }

    /**
     * 每次当调用此对象的applyConfig时，都去重新读取dataSource
     *
     * @return FormBinder对象
     */
    public FormBinder applyConfigWithReloadDataSource() {
        // The flag is never cleared, so every later applyConfig reloads both sources.
        mApplyConfigWithReloadDataSource = true;
        return this;
    }

    /**
     * 下一次调用applyConfig时不加载数据
     *
     * @return FormBinder对象
     */
    public FormBinder applyConfigWithoutDataSource() {
        // One-shot: applyConfig clears the flag at its end, so only the next call skips data
        // loading.
        mApplyConfigWithoutLoadDataSource = true;

        return this;
    }

    /**
     * 执行控件声明的一般活动.
     * <p>
     * 这个方法主要做几件事情：
     * <ul>
     * <li>获取控件对应的数据</li>
     * <li>把视图对象和其请求key的对应关系存入mRequestData以便于验证、提交或者其他操作</li>
     * <li>添加到验证对象集合</li>
     * </ul>
     */
    public void executeBehavior(View view, AttrParser.FieldInfo field) {
        // Ensures the key-based source exists even when the hook returned null, so later
        // setData(String, Object) and removeData(String, Object) calls have a map to work on.
        if (mDataSrc == null) {
            mDataSrc = new HashMap<String, Object>();
        }

        // A missing view is reported and skipped, so the field is neither validated nor added to
        // the request parameters.
        if (view == null) {
            ToastUtil.show("View with key " + field.dataKey + " is not found", false);
            return;
        }
        // The listener sees the view before any data is put into it.
        if (null != mOnViewFound) {
            mOnViewFound.onFound(view, field);
        }

        // Validation is registered for every found view, whether or not a control binder handles
        // it.
        prepareValidateData(field);

        Object data = null;
        // With loading suppressed, data stays null, which fillViewData treats as leave-unchanged.
        if (!mApplyConfigWithoutLoadDataSource) {
            data = getData(field, false);
        }

        // 进行控件检索和匹配
        if (null != mController && ToastUtil.isNotEmpty(field.controlType)) {
            // The binder is chosen by the field's control type and gets this FormBinder, so it can
            // call back into public methods such as getData or the listener getters.
            ControlBinder binder = mController.get(field.controlType);
            binder.bind(field, view, data, this);
        } else {
            // 对请求参数进行设定
            if (ToastUtil.isNotEmpty(field.requestKey)) {
                // Only fields with a non-empty request key take part in getRequestParams; the rest
                // are display-only.
                mRequestData.put(field.requestKey, view);
            }

            // 对视图内容进行填充
            fillViewData(view, field, data);
        }
    }

    /**
     * 获取数据
     *
     * @param field 字段信息
     * @param isOld 是否为存储老数据
     * @return 数据
     */
    public final Object getData(AttrParser.FieldInfo field, boolean isOld) {
        // The view-id source wins: the key-based source is consulted only when the view-id source
        // is absent or holds null for the id.
        Object data = null;

        if (null != mCDataSrc) {
            // Example: viewId 42 with dataKey "name" reads slot 42 then "name"; with isOld true it
            // reads slot -42 then "ocname".
            data = mCDataSrc.get(isOld ? -field.viewId : field.viewId);
            if (data == null && mDataSrc != null) {
                data = mDataSrc.get(isOld ? OC + field.dataKey : field.dataKey);
            }
        } else if (mDataSrc != null) {
            data = mDataSrc.get(isOld ? OC + field.dataKey : field.dataKey);
        }

        return data;
    }

    /**
     * @return 复选框状态变化监听器
     */
    public OnCheckStatusChangedListener getOnCheckStatusChangedListener() {
        return this.mOnCheckedChangedListener;
    }

    /**
     * @return 选项视图的点击事件监听器
     */
    public OptionViewBinder.OptionClickListener getOnOptionClickListener() {
        return mOnOptionClick;
    }

    /**
     * 获取请求参数的key
     *
     * @param viewId 视图Id
     * @return 请求参数的key
     */
    public String getRequestKey(int viewId) {
        // Looks up the fields parsed by applyConfig.
        AttrParser.FieldInfo field = mAttrs.get(viewId);
        return field == null ? null : field.requestKey;
    }

    /**
     * 获取数据
     * <p>
     * 在确保数据是经过检查的前提监听使用此方法
     *
     * @param recheck 是否重新检查视图内容，如果为true则请求视图内容并创建request，否则获取之前检查的数据
     * @return 请求参数
     */
    public Map<String, String> getRequestParams(boolean recheck) {
        // With recheck false the cached map from the last getRequestParams() is returned; it is
        // the same instance that the next full call clears and refills.
        return recheck ? getRequestParams() : (mFinalParams != null ? mFinalParams : getRequestParams());
    }

    /**
     * 增加一个需要被忽略检查的请求项。
     *
     * @param requestKey 请求Key
     */
    public void ignoreRequired(String requestKey) {
        // Keeps the list free of duplicates.
        if (!mIgnoreRequired.contains(requestKey)) {
            mIgnoreRequired.add(requestKey);
        }
    }

    /**
     * 从指定的数据源中移除特定的数据
     *
     * @param key  键
     * @param data 数据
     */
    public void removeData(final String key,
                           Object data) {
        // Removes the key from the key-based source, which exists once applyConfig has run.
        mDataSrc.remove(key);
    }

    /**
     * 从待移除队列中移除视图Id对应的请求参数
     *
     * @param resId 视图Id
     */
    public void removeFromPendingRemoveQueue(int resId) {
        // A null queue means nothing was ever queued, so there is nothing to remove.
        if (null != mPendingRemoveParams) {
            AttrParser.FieldInfo field = mAttrs.get(resId);
            if (field != null && field.requestKey != null) {
                // ArrayList.remove drops one occurrence, so a key queued twice by repeated
                // removeRequestParameter calls stays queued once.
                mPendingRemoveParams.remove(field.requestKey);
            }
        }
    }

    public void removeRequestParameter(int resId) {
        // Resolves the view id to its request key and delegates to the String overload.
        AttrParser.FieldInfo field = mAttrs.get(resId);

        if (field != null && ToastUtil.isNotEmpty(field.requestKey)) {
            removeRequestParameter(field.requestKey);
        }
    }

    /**
     * 重置待移除队列
     *
     * @see #removeFromPendingRemoveQueue(String)
     */
    public void resetPendingRemoveQueue() {
        // Clears the queue, so the next getRequestParams keeps every parameter again.
        if (null != mPendingRemoveParams) {
            mPendingRemoveParams.clear();
        }
    }

    /**
     * 移除一个需要被忽略的请求项。
     *
     * @param requestKey 请求Key
     * @return 存在且成功移除返回true，否者返回false。
     */
    public boolean restoreRequired(String requestKey) {
        // Returns true only when the key was in the ignore list.
        return mIgnoreRequired.remove(requestKey);
    }

    /**
     * 设置所有视图能被编辑
     * <p>
     * 此方法在使操作处于编辑状态下才使用
     *
     * @param activity
     */
    public void setAllowEditWithAllView(Activity activity) {
        // Covers every configured field, looking each view up from the activity's decor view.
        for (Map.Entry<Integer, AttrParser.FieldInfo> item : mAttrs.entrySet()) {
            AttrParser.FieldInfo field = item.getValue();
            View view = activity.getWindow().getDecorView().findViewById(field.viewId);
            // Re-enables views that a binder or caller may have disabled for read-only display.
            view.setEnabled(true);
        }
    }

    /**
     * 添加数据到指定的数据源中
     *
     * @param key  键
     * @param data 数据
     */
    public void setData(final String key, Object data) {
        // Writes into the key-based source, which exists once applyConfig has run.
        mDataSrc.put(key, data);
    }

    /**
     * 设置复选框状态变化监听器
     *
     * @param listener 状态变化监听器
     */
    public void setOnCheckBoxStateListener(OnCheckStatusChangedListener listener) {
        this.mOnCheckedChangedListener = listener;
    }

    /**
     * 设置选项视图的点击事件监听器，例如设置{@link android.widget.RadioButton}的点击监听器。
     *
     * @param listener 点击事件监听器
     */
    public void setOnOptionClickListener(OptionViewBinder.OptionClickListener listener) {
        mOnOptionClick = listener;
    }

    /**
     * 设置视图查找监听器
     *
     * @param listener 查找监听器
     */
    public void setOnViewFoundListener(ViewFoundListener listener) {
        mOnViewFound = listener;
    }

    /**
     * 验证数据
     *
     * @param validateMap 验证数据集合
     */
    public boolean validateRequestParams(Map<String, String> validateMap) {
        // HashMap order is unspecified, so when several fields fail, which one is reported and
        // focused is not fixed; checking stops at the first failure.
        for (Map.Entry<String, AttrParser.FieldInfo> item : mValidateMap.entrySet()) {
            String key = item.getKey();
            // 忽略必填项
            if (mIgnoreRequired.contains(key)) {
                continue;
            }

            AttrParser.FieldInfo field = item.getValue();
            // The value is looked up by request key; a key missing from the map gives null, which
            // counts as empty.
            String text = validateMap.get(key);

            boolean required = field.required;
            String errorMessage = field.errorMessage;
            String validateMethod = field.validateMethod;

            // Required fields: empty shows the error; non-empty runs the length check and then the
            // optional validator.
            if (required) {// 必需数据
                if (ToastUtil.isNotEmpty(text)) { // 非空
                    // 进行长度合法性检测
                    if (!isLengthLegal(text, field)) {
                        return false;
                    }
                    // 是否进行更详细的验证
                    if (ToastUtil.isNotEmpty(validateMethod) && !execValidateMethod(validateMethod, text)) {
                        // An empty error message suppresses the toast, but focus still moves to
                        // the field.
                        if (!errorMessage.equals("")) {
                            ToastUtil.show(errorMessage, false);
                        }
                        focusView(key);
                        return false; // 添加验证失败之后的响应
                    }
                } else { // 空数据将抛出用户提供的提示
                    // Edit fields show the message inline as their error; other views fall back to
                    // a toast.
                    View view = mRequestData.get(key);
                    if (view instanceof EditText) {
                        ((EditText) view).setError(errorMessage);
                    } else if (view instanceof InputView) {
                        ((InputView) view).getEditText().setError(errorMessage);
                    } else {
                        ToastUtil.show(errorMessage, false);
                    }
                    focusView(key);
                    return false; // 添加验证失败之后的响应
                }
            } else if (ToastUtil.isNotEmpty(text) && ToastUtil.isNotEmpty(validateMethod)) {// 非必需数据的非空检测。
                // 进行长度合法性检测
                if (!isLengthLegal(text, field)) {
                    // Optional fields are checked only when non-empty and given a validator, so an
                    // optional field without one skips even the length check.
                    return false;
                }

                if (!execValidateMethod(validateMethod, text)) {// 详细检测
                    if (!errorMessage.equals("")) {
                        ToastUtil.show(errorMessage, false);
                    }
                    focusView(key);
                    return false; // 添加验证失败之后的响应
                }
            }
        }

        // Reached only when every non-ignored field passed.
        return true;
    }

    /**
     * 添加静态数据到请求数据源。<br>
     * <b>注意</b><br>
     * 包括{@link #removeRequestParameter(int)}在内的系列函数会把加入的静态数据移除。此时静态数据会被加入待移除队列，
     * 待请求数据提交时，自动把满足的参数移除。<br>
     * 如果需要动态改变静态数据的值的话，需要调用{@link #restoreRequired(int)}、
     * {@link #removeFromPendingRemoveQueue(int)}，甚至
     * {@link #restoreRequired(int)}、
     * {@link #removeFromPendingRemoveQueue(int)}和
     * {@link #resetPendingRemoveQueue()}。
     *
     * @param resId 视图Id
     * @param data  请求数据
     */
    public void addRequestParameter(int resId, String data) {
        // Does nothing when the id is not configured or has no request key.
        AttrParser.FieldInfo field = mAttrs.get(resId);

        if (field != null && ToastUtil.isNotEmpty(field.requestKey)) {
            mExtraParamsMap.put(field.requestKey, data);
        }
    }

    /**
     * @param window        活动窗口
     * @param configuration 配置数据集合
     * @see #applyConfig(View, String)
     */
    public void applyConfig(Window window, String configuration) {
        // Uses the decor view as the root, so every view in the window can be found.
        applyConfig(window.getDecorView(), configuration);
    }

    /**
     * 获取请求参数
     *
     * @return 请求参数
     */
    public Map<String, String> getRequestParams() {
        // 在用户调用该方法时的数据。
        if (null == mFinalParams) {
            // Reuses one map instance, so a map returned earlier is cleared and refilled by this
            // call.
            mFinalParams = new HashMap<>();
        } else {
            mFinalParams.clear();
        }

        // 初始化数据
        Object viewObj = null;
        String viewData = null;
        Iterator<Map.Entry<String, View>> itr = mRequestData.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, View> pairs = itr.next();

            viewObj = pairs.getValue();

            // TextView also covers EditText and its subclasses.
            if (viewObj instanceof TextView) {
                viewData = ((TextView) pairs.getValue()).getText().toString();
            } else if (viewObj instanceof InputView) {
                viewData = ((InputView) pairs.getValue()).getText().toString();
            } else {
                String methodName = "getText";
                Method method = null;
                try {
                    // getDeclaredMethod finds only a getText declared on the view's own class, not
                    // one it inherits.
                    method = viewObj.getClass().getDeclaredMethod(methodName);
                    viewData = method.invoke(viewObj).toString();
                } catch (NoSuchMethodException e) {
                    ToastUtil.show("Can not find the method named " + methodName + " in the view:" + viewObj.getClass().getName(), true);
                    NullConsumer.consume(e);
                    // Stops reading the remaining views; extras and queued removals below are
                    // still applied.
                    break;
                } catch (Exception e) {
                    NullConsumer.consume(e);
                    break;
                }
            }

            // Every space is stripped, e.g. "138 0013" becomes "1380013".
            mFinalParams.put(pairs.getKey(), viewData.replace(" ", ""));
        }// while

        // Static extras overwrite view values with the same key.
        mFinalParams.putAll(mExtraParamsMap);

        if (null != mPendingRemoveParams) {
            // 移除待移除队列中的参数
            for (String key : mPendingRemoveParams) {
                // Removals run last, so a queued key is dropped whether it came from a view or
                // from the extras.
                mFinalParams.remove(key);
            }
        }

        return mFinalParams;
    }

    /**
     * 从指定的数据源中移除特定的数据
     *
     * @param viewId 视图的Id
     * @param data   数据
     */
    public void removeData(final int viewId, Object data) {
        // When the view-id source exists, only it is changed, even if the value had come from the
        // key-based source.
        if (null != mCDataSrc) {
            mCDataSrc.remove(viewId);
        } else {
            AttrParser.FieldInfo field = mAttrs.get(viewId);
            if (null != field && ToastUtil.isNotEmpty(field.dataKey)) {
                mDataSrc.remove(field.dataKey);
            }
        }
    }

    /**
     * 恢复被忽略检查的请求项。
     *
     * @param viewId 视图的Id
     * @return 存在且成功恢复检查返回true，否者返回false。
     */
    public boolean restoreRequired(int viewId) {
        // Stays false when the id is not configured or has no request key.
        boolean result = false;

        AttrParser.FieldInfo field = mAttrs.get(viewId);

        if (field != null && ToastUtil.isNotEmpty(field.requestKey)) {
            result = restoreRequired(field.requestKey);
        }

        return result;
    }

    /**
     * 添加数据到指定的数据源中
     *
     * @param viewId 视图Id
     * @param data   数据
     */
    public void setData(final int viewId, Object data) {
        // Same choice as removeData(int, Object): the view-id source takes the write when it
        // exists, otherwise the field's data key is used.
        if (null != mCDataSrc) {
            mCDataSrc.put(viewId, data);
        } else {
            AttrParser.FieldInfo field = mAttrs.get(viewId);
            if (null != field && ToastUtil.isNotEmpty(field.dataKey)) {
                mDataSrc.put(field.dataKey, data);
            }
        }
    }

    /**
     * 配置控件
     * <p>
     * 注意，此方法在使用时的时机：返回{@link android.app.Activity}或{@link android.support.v4.app.Fragment}视图之前调用。
     *
     * @param view          视图对象
     * @param configuration 配置集合
     */
    public void applyConfig(View view, String configuration) {
        // The prefix goes through a static setter on AttrParser, so it is set just before parsing.
        AttrParser.setTempPrefix(mTempPrefix);
        // The configuration is parsed only once; later calls reuse mAttrs even if a different
        // string is passed.
        mAttrs = (null == mAttrs) ? AttrParser.parse(configuration) : mAttrs;

        // Must run before the loop so that getData sees the current sources.
        buildDataSource();// 构建数据源

        for (Map.Entry<Integer, AttrParser.FieldInfo> item : mAttrs.entrySet()) {
            AttrParser.FieldInfo field = item.getValue();

            // Searches under the given root; a null result is handled by both calls below.
            View _view = view.findViewById(field.viewId);

            // 设置视图的可见性
            setViewVisableStatus(field.visibility, _view);

            // 执行控件的一般行为
            executeBehavior(_view, field);
        }

        // 指示现在已经加载数据了
        mApplyConfigWithoutLoadDataSource = false;
    }

    /**
     * 获取请求参数的key
     *
     * @param configuration 配置字符串
     * @param viewId        视图Id
     * @return 请求参数的key
     */
    public String getRequestKey(String configuration, int viewId) {
        // Stays null when parsing yields no map or the id is not in it.
        String result = null;

        // Parses fresh and leaves this binder's fields untouched.
        Map<Integer, AttrParser.FieldInfo> attrs = AttrParser.parse(configuration);

        if (attrs != null) {
            AttrParser.FieldInfo field = attrs.get(viewId);
            result = field == null ? null : field.requestKey;
        }

        return result;
    }

    /**
     * 增加一个需要被忽略检查的请求项。
     *
     * @param viewId 视图Id
     */
    public void ignoreRequired(int viewId) {
        // Does nothing when the id is not configured or has no request key.
        AttrParser.FieldInfo field = mAttrs.get(viewId);

        if (field != null && ToastUtil.isNotEmpty(field.requestKey)) {
            ignoreRequired(field.requestKey);
        }
    }

    public void removeRequestParameter(String requestKey) {
        // A non-null previous value means a static parameter existed and is deleted outright;
        // otherwise the key is treated as a view parameter and queued, e.g. removing "phone" that
        // no addRequestParameter set queues "phone" for getRequestParams to drop.
        if (null == mExtraParamsMap.remove(requestKey)) {// 是动态参数，保存到待移除队列中。
            // The queue is created lazily on the first removal.
            mPendingRemoveParams = null == mPendingRemoveParams ? new ArrayList<String>() : mPendingRemoveParams;
            mPendingRemoveParams.add(requestKey);
        }
    }

    /**
     * 从待移除队列中移除指定的请求参数
     *
     * @param requestKey 请求Key
     */
    public void removeFromPendingRemoveQueue(String requestKey) {
        // Lets a previously queued parameter be sent again by getRequestParams.
        if (null != mPendingRemoveParams) {
            mPendingRemoveParams.remove(requestKey);
        }
    }

    /**
     * 监听视图查找事件
     */
    public interface ViewFoundListener {
        /**
         * 当视图被找到时调用
         *
         * @param view  视图
         * @param field 字段信息
         */
        void onFound(View view, AttrParser.FieldInfo field);
    }
}
