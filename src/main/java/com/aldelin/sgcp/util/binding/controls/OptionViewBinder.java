/*
 * Binds a form field to a view that shows one chosen option and opens a selection dialog when
 * clicked. On bind it reads the field's current value from the FormBinder, turns it into display
 * text, registers a request parameter, writes the text into the view and attaches a click
 * listener. Option sets are either a List of NameValuePair or PropertyDictSimple items, or a
 * String of dictionary domain names. That String goes through ToastUtil.parseDictionary and, when
 * it yields nothing, is fetched from the server and saved with LocalDataDao. The context,
 * formBinder and isDictMode fields are shared across calls, so bind must run before any dialog can
 * be shown.
 */
package com.aldelin.sgcp.util.binding.controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.annotation.TypeList;
import com.aldelin.sgcp.util.form.ControlBinder;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser;
import com.aldelin.sgcp.util.form.config.AttrParser.FieldInfo;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Tagged with the control type "optional".
 */
@TypeList(type = "optional")
public class OptionViewBinder implements ControlBinder {
    /**
     * Set by showSelectDialog from the type of the first item and read later by the item listener.
     * An empty item list leaves the previous value in place.
     */
    boolean isDictMode = false;
    /**
     * Both fields are filled in bind, and every other method relies on them.
     */
    Context context;
    FormBinder formBinder;

    @Override
    public void bind(final FieldInfo fieldInfo, final View view, final Object controlAttr, final FormBinder formBinder) {
        this.formBinder = formBinder;
        context = view.getContext();

        // The non-resolved data is the option source, the same one used by the dialog and the
        // lookups. Without it the view is disabled.
        if (this.formBinder.getData(fieldInfo, false) == null) {
            view.setEnabled(false);
        }
        // The resolved data is the field's current value. When it is null, the text stays null and
        // no request parameter is added.
        Object obj = this.formBinder.getData(fieldInfo, true);
        String value = null;

        if (obj != null) {
            value = this.resolveDisplayText(obj, fieldInfo, view, controlAttr);
        }
        AttrParser.applyAttributes(fieldInfo, view, controlAttr);
        if (view instanceof InputView) {
            ((InputView) view).setText(value);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else {
            // Fallback for other views that expose a public setText(CharSequence). Any failure is
            // swallowed and the view keeps its old text.
            try {
                Method setText = view.getClass().getMethod("setText", CharSequence.class);
                setText.invoke(view, value);
            } catch (Exception e) {
                NullConsumer.consume(e);
            }
        }
        setClickListener(view, fieldInfo);
    }

    /**
     * Accepts only PropertyDictSimple, NameValuePair or String. Any other type returns "" and adds
     * no parameter.
     */
    private String resolveDisplayText(Object data, FieldInfo fieldInfo, final View view, final Object ctrlAttr) {
        String value = null;
        String displayText = "";
        if (data instanceof PropertyDictSimple) {
            PropertyDictSimple simpleDict = (PropertyDictSimple) data;
            displayText = simpleDict.getDisplayName();
            // The numeric id becomes the parameter value, e.g. id 12 gives "12".
            value = simpleDict.getId() + "";
            if (!ToastUtil.isNotEmpty(displayText)) {
                // The lookup may return "" after starting a server fetch, whose callback later
                // writes the name straight into the view.
                displayText = findDisplayNameById(fieldInfo, simpleDict.getId(), view, ctrlAttr);
            }
        } else if (data instanceof NameValuePair) {
            NameValuePair nameValuePair = (NameValuePair) data;

            value = nameValuePair.getName();
            // The key "-100" means the pair's value is sent itself. For example, ("-100", "Other")
            // sends "Other" and shows "Other".
            if (value.equals("-100")) {
                value = nameValuePair.getValue();
            }
            displayText = nameValuePair.getValue();
            if (!ToastUtil.isNotEmpty(displayText)) {
                // The lookup uses the original name, not the possibly replaced value.
                displayText = findValueByName(fieldInfo, nameValuePair.getName());
            }
        } else if (data instanceof String) {
            value = data.toString();
            displayText = value;
        }
        // A parameter is added only when the field has a parameter name and a value was found.
        if (ToastUtil.isNotEmpty(fieldInfo.paramName) && value != null) {
            formBinder.addRequestParameter(fieldInfo.paramName, value);
        }
        return displayText;
    }

    /**
     * Returns "" both when no match exists and when an asynchronous fetch was started. In the
     * second case the matching name reaches the view only through the response callback.
     */
    private String findDisplayNameById(final FieldInfo fieldInfo, final long id, final View view, final Object ctrlAttr) {
        NullConsumer.consume("looking for the property name");
        Object source = formBinder.getData(fieldInfo, false);
        if (source instanceof String) {
            final String domains = source.toString();
            List<PropertyDict> list = ToastUtil.parseDictionary(domains);
            // No local entries for these domains, so they are requested from the server by domain
            // names and the method returns at once.
            if (list.size() <= 0) {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("domainNames", domains));
                UploadTask task = new UploadTask(context,
                        HttpClientManager.peekInstance().getHttpClient(),
                        context.getString(R.string.action_dicts),
                        params,
                        null,
                        false,
                        true,
                        new ResponseListener() {
                            @Override
                            public void onFail(String response, int... events) {
                            }

                            @Override
                            public void onReceive(String response, int... events) {
                                try {
                                    Gson gson = new Gson();
                                    // The response is a JSON array of PropertyDict, which is
                                    // iterated as PropertyDictSimple below.
                                    List<PropertyDict> tempList = gson.fromJson(response, new TypeToken<List<PropertyDict>>() {
                                    }.getType());
                                    if (tempList.size() > 0) {
                                        // The fetched entries are saved under the same domain
                                        // string.
                                        new LocalDataDao(context).saveDictionary(tempList, domains);
                                        if (tempList.size() > 0) {
                                            for (PropertyDictSimple dict : tempList) {
                                                // On a matching id this repeats the bind steps:
                                                // apply attributes, set the text, install the click
                                                // listener.
                                                if (dict.getId() == id) {
                                                    String dictName = dict.getDisplayName();
                                                    AttrParser.applyAttributes(fieldInfo, view, ctrlAttr);
                                                    if (view instanceof InputView) {
                                                        ((InputView) view).setText(dictName);
                                                    } else if (view instanceof TextView) {
                                                        ((TextView) view).setText(dictName);
                                                    } else {
                                                        try {
                                                            Method setText = view.getClass().getMethod("setText", CharSequence.class);
                                                            setText.invoke(view, dictName);
                                                        } catch (Exception e) {
                                                            NullConsumer.consume(e);
                                                        }
                                                    }
                                                    setClickListener(view, fieldInfo);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A parse failure only shows a toast, and onFail does nothing,
                                    // so the view stays blank.
                                    Toast.makeText(context, context.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new int[]{0});
                HttpClientManager.getInstance(context).execRequestWithProgress(task);
                return "";
            } else {
                // Only the first element's type is checked before the scan.
                if (list.size() > 0 && list.get(0) instanceof PropertyDictSimple) {
                    for (PropertyDictSimple ndv : list) {
                        if (ndv.getId() == id)
                            return ndv.getDisplayName();
                    }
                }
            }
        }
        // As above, only the first element is type-checked, but every element is cast.
        if (source != null && source instanceof List) {
            List<Object> list = (List<Object>) source;
            if (list.size() > 0 && list.get(0) instanceof PropertyDictSimple) {
                for (Object obj : list) {
                    PropertyDictSimple ndv = (PropertyDictSimple) obj;
                    if (ndv.getId() == id) {
                        return ndv.getDisplayName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Only a List whose first element is a NameValuePair is searched. A String source or a null
     * name yields "".
     */
    private String findValueByName(FieldInfo fieldInfo, String name) {
        if (name == null) {
            return "";
        }
        Object source = formBinder.getData(fieldInfo, false);
        if (source != null && source instanceof List) {
            List<Object> list = (List<Object>) source;
            if (list.size() > 0 && list.get(0) instanceof NameValuePair) {
                for (Object obj : list) {
                    NameValuePair pair = (NameValuePair) obj;
                    if (name.equals(pair.getName())) {
                        return pair.getValue();
                    }
                }
            }
        }
        return "";
    }

    private void setClickListener(final View view, final FieldInfo fieldInfo) {
        // The option data is read again on every click, so changes made to the form data after
        // bind are seen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(fieldInfo, v);
            }
        });
    }

    /**
     * A String source may need a server fetch, and then the dialog opens only after a non-empty
     * response. Any other source must be a List, or a toast is shown.
     */
    private void showOptionDialog(final FieldInfo fieldInfo, final View v) {
        Object data = formBinder.getData(fieldInfo, false);
        if (data == null) {
            Toast.makeText(context, "Can not find data set for the optional dialog", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Object> list = new ArrayList<Object>();
        if (data instanceof String) {
            final String domains = data.toString();
            list.addAll(ToastUtil.parseDictionary(domains));
            // Nothing parsed locally, so the domains are requested and the method returns without
            // showing a dialog now.
            if (list.size() <= 0) {
                List<BasicNameValuePair> domainParams = new ArrayList<BasicNameValuePair>();
                domainParams.add(new BasicNameValuePair("domainNames", domains));
                UploadTask task = new UploadTask(context, HttpClientManager.peekInstance().getHttpClient(),
                        context.getString(R.string.action_dicts), domainParams, null, false, true,
                        new ResponseListener() {

                            @Override
                            public void onFail(String response, int... events) {
                            }

                            @Override
                            public void onReceive(String response, int... events) {
                                try {
                                    List<Object> tempList = new ArrayList<Object>();
                                    Gson gson = new Gson();
                                    List<PropertyDict> dicts = (List<PropertyDict>) gson.fromJson(response, new TypeToken<List<PropertyDict>>() {
                                    }.getType());
                                    // The entries are copied into a List<Object> so they fit
                                    // showSelectDialog's parameter.
                                    tempList.addAll(dicts);
                                    if (tempList.size() > 0) {
                                        new LocalDataDao(context).saveDictionary(dicts, domains);
                                        showSelectDialog(tempList, fieldInfo, v, context.getString(R.string.please_selecter));
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(context, context.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }, new int[]{0});
                HttpClientManager.getInstance(context).execRequestWithProgress(task);
                return;

            }
        } else {
            try {
                // A non-List source fails this cast and falls into the toast branch.
                list = (List<Object>) data;
            } catch (Exception ex) {
                Toast.makeText(context, context.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        showSelectDialog(list, fieldInfo, v, context.getString(R.string.please_selecter));
    }

    /**
     * The labels come from the display names in dictionary mode, or from the pair values
     * otherwise. Their positions match the positions in items.
     */
    private void showSelectDialog(final List<Object> items, final FieldInfo fieldInfo, final View view, String msg) {
        final String paramName = fieldInfo.paramName;
        final String fieldName = fieldInfo.fieldName;
        // With an empty list isDictMode keeps its earlier value, but the empty label array then
        // ends the method before any dialog is built.
        if (items.size() > 0) {
            if (items.get(0) instanceof PropertyDictSimple) {
                isDictMode = true;
            } else if (items.get(0) instanceof NameValuePair) {
                isDictMode = false;
            } else {
                // Item types are checked only at index 0.
                throw new IllegalArgumentException("The optional dialog only support NameValuePair and PropertyDictSimple object");
            }
        }
        final String[] arrays = isDictMode ? toDisplayNames(items) : extractValues(items);
        if (arrays.length == 0)
            return;

        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(msg);
        builder.enableCloseIcon();
        // fieldInfo.multiple is passed through to the dialog builder.
        builder.setItems(arrays, fieldInfo.multiple, new DialogBuilder.ItemClickListener() {

            @Override
            public boolean onItemChosen(AdapterView<?> parent, View itemView, int position, boolean isCancled) {
                String key = null;
                String text = "";
                String requestValue;
                // On cancel, key stays null, the view text becomes "" and the parameter is set to
                // "". The listener then receives a null key and "".
                if (!isCancled) {
                    Object item = items.get(position);
                    key = !isDictMode ? ((NameValuePair) item).getName() : (((PropertyDictSimple) item).getId() + "");
                    text = !isDictMode ? ((NameValuePair) item).getValue() : ((PropertyDictSimple) item).getDisplayName();
                    // Same "-100" rule as in resolveDisplayText: the text is sent instead of the
                    // key.
                    requestValue = key.equals("-100") ? text : key;
                } else {
                    requestValue = "";
                }
                // The text is written to the bound view, not to the clicked list item
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                } else {
                    try {
                        // Unlike bind, this fallback looks only for a setText(String) declared on
                        // the view's own class, and a failure is rethrown.
                        Method method = view.getClass().getDeclaredMethod("setText", String.class);
                        method.setAccessible(true);
                        method.invoke(view, text);
                    } catch (Exception e) {
                        throw new RuntimeException("The custom view must implement the setText(String text) method");
                    }
                }

                // The parameter is written even on cancel, which clears the earlier choice.
                formBinder.addRequestParameter(paramName, requestValue);
                if (formBinder.getOnOptionClickListener() != null) {
                    formBinder.getOnOptionClickListener().onOptionClick(fieldName, position, key, text);
                }
                return false;
            }
        });
        builder.show2();
    }

    /**
     * Casts every item, so the list must hold only PropertyDictSimple.
     */
    public String[] toDisplayNames(List<Object> items) {
        String[] arrays = new String[items.size()];
        for (int i = 0; i < arrays.length; i++) {
            arrays[i] = ((PropertyDictSimple) items.get(i)).getDisplayName();
        }
        return arrays;
    }

    /**
     * Casts every item to NameValuePair and labels it with getValue().
     */
    private String[] extractValues(List<Object> items) {
        String[] arrays = new String[items.size()];
        for (int i = 0; i < arrays.length; i++) {
            arrays[i] = ((NameValuePair) items.get(i)).getValue();
        }
        return arrays;
    }

    /**
     * Called after each choice with the field name, item position, chosen key (id or pair name)
     * and display text. A cancel passes a null key and empty text.
     */
    public interface OptionClickListener {
        public void onOptionClick(String fieldName, int position, String value, String text);
    }
}
