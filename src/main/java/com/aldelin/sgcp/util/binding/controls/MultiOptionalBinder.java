/*
 * Binds a multi-select form field. At bind time an existing list of PropertyDictSimple becomes the
 * control's tag, and its ids are sent as a comma-joined request parameter. A click loads the
 * options, either from a dictionary domain name (local first, otherwise fetched, cached, then
 * shown) or from a supplied list, and opens a two-list dialog. Tapping a left item adds it to one
 * shared selection, and tapping a right item removes it, with both adapters refreshed together. On
 * dismiss the selection becomes the tag, the background shows whether anything is chosen, and the
 * id parameter is rewritten.
 */
package com.aldelin.sgcp.util.binding.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.annotation.TypeList;
import com.aldelin.sgcp.util.form.ControlBinder;
import com.aldelin.sgcp.util.form.FormBinder;
import com.aldelin.sgcp.util.form.config.AttrParser.FieldInfo;
import com.aldelin.sgcp.util.db.LocalDataDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选控件：数据源为String时按字典域名从本地数据库取，本地没有则从服务端获取；
 * 数据源为ArrayList<PropertyDictSimple>时直接作为可选项
 */
@TypeList(type = "multi_optional")
public class MultiOptionalBinder implements ControlBinder {
	private Context context;
	/**
	 * Both adapters are replaced each time a dialog opens and share one selection list;
	 * showSelectDialog sets both before any item click can call refreshAdapters.
	 */
	private OptionAdapter unselectedAdapter;
	private OptionAdapter selectedAdapter;
	private FieldInfo currentField;
	/**
	 * Static, so one listener set through setSelectionListener applies to every instance; while a
	 * current field is set, returning false from isMultiSelectEnabled blocks every add and remove.
	 */
	private static SelectionListener selectionListener;

	public static interface SelectionListener {
		public boolean isMultiSelectEnabled();

		public void onSelectionChanged(int countSelected, FieldInfo field,
				ArrayList<PropertyDictSimple> data);
	}

	/**
	 * Renders one option list as buttons: in the readOnly list a tap removes the item from the
	 * selection, and in the other list a tap adds it.
	 */
	private class OptionAdapter extends BaseAdapter {
		private ArrayList<PropertyDictSimple> items = new ArrayList<PropertyDictSimple>();
		private boolean readOnly;
		private ArrayList<PropertyDictSimple> selectedItems = new ArrayList<PropertyDictSimple>();

		public OptionAdapter(ArrayList<PropertyDictSimple> items, boolean readOnly,
				ArrayList<PropertyDictSimple> selectedItems) {
			this.items = items;
			this.readOnly = readOnly;
			this.selectedItems = selectedItems;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View btn) {
				// The position stored as the tag in getView identifies the tapped item; in the
				// read-only list items and selectedItems are the same list, so the index removes
				// exactly the shown entry.
				int index = Integer.valueOf(btn.getTag().toString());
				// 实现多选和单选的功能
				if (selectionListener != null && currentField != null) {
					// Here the selection changes only while isMultiSelectEnabled returns true;
					// otherwise the tap just fires the callback and refreshes.
					if (selectionListener.isMultiSelectEnabled()) {
						if (readOnly) {
							selectedItems.remove(index);
						} else {
							// contains uses the items' equals, so an option already chosen is not
							// added a second time.
							if (!selectedItems.contains(items.get(index))) {
								selectedItems.add(items.get(index));
							}
						}
					}
				} else {
					if (readOnly) {
						selectedItems.remove(index);
					} else {
						if (!selectedItems.contains(items.get(index))) {
							selectedItems.add(items.get(index));
						}
					}
				}
				// The callback receives the live selection list, the same object the adapters keep
				// editing.
				if (selectionListener != null) {
					selectionListener.onSelectionChanged(selectedItems.size(), currentField,
							selectedItems);
				}
				refreshAdapters();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new Button is built on every call, so each row's colors are recomputed from the
			// current selection.
			Button button = new Button(context);
			button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context
					.getResources().getDimension(R.dimen.abc_action_bar_default_height)));
			button.setGravity(Gravity.CENTER);
			String text = items.get(position).getDisplayName();
			button.setTextColor(Color.BLACK);
			button.setText(text);
			// The dimension comes back in pixels, and dividing by CommonVariable.DENSITY scales it
			// back toward the unit that setTextSize uses by default.
			button.setTextSize((int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
			button.setTag(position);
			button.setOnClickListener(itemClickListener);
			// 表现的颜色
			if (readOnly) {
				button.setBackgroundColor(context.getResources().getColor(R.color.white));
				button.setTextColor(context.getResources().getColor(R.color.sgcp_issue_blue));
			} else if (selectedItems.contains(items.get(position))) {
				button.setBackgroundColor(context.getResources().getColor(
						R.color.sgcp_dialog_multi_press));
			} else {
				button.setBackgroundColor(context.getResources().getColor(
						R.color.sgcp_dialog_multi_normal));
			}
			return button;
		}

	}

	private void refreshAdapters() {
		unselectedAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	// 弹窗关闭后用于提交所选项的请求参数
	FormBinder requestParams;

	@Override
	public void bind(final FieldInfo field, View controlTarget, Object arg, final FormBinder binder) {
		// Kept in a field so that the dismiss listener, which runs later, updates the same binder.
		requestParams = binder;
		this.context = controlTarget.getContext();
		// Two values are read: data must be a list to show a preselection, and forefull is the
		// option source later passed to loadOptions.
		final Object data = binder.getData(field, true);
		final Object forefull = binder.getData(field, false);
		if (data != null) {
			// Binding goes on if either value is a list; non-null data that fails both checks
			// stops here, before any click listener is attached.
			if (data instanceof ArrayList || forefull instanceof ArrayList) {
				if (controlTarget instanceof Button) {
					controlTarget.setTag(data);

					// Example: items named A and B with ids 1 and 2 send "1,2" under the field
					// key, plus a "separator" parameter of ",".
					if (field.key.length() != 0 && splitDisplayAndIds(data) != null) {
						binder.addRequestParameter(field.key, splitDisplayAndIds(data)[1]);
						binder.addRequestParameter("separator", ",");
					}

				}

			} else {
				NullConsumer.consume(field.label + "控件插入的数据源类型不符合规则");
				return;
			}
		}
		View input = controlTarget;
		// For an InputView the click is taken on its inner EditText, which then becomes the dialog
		// target and carries the selection tag.
		if (controlTarget instanceof InputView) {
			input = ((InputView) controlTarget).getEditText();
		}
		input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View btnDropdownList) {
				NullConsumer.consume(btnDropdownList.getTag());
				loadOptions(field, btnDropdownList, forefull);
			}
		});
	}

	// 从给定的原始数据中 解析后返回[0]为Display列表,[1]为Id列表，以逗号分隔
	private String[] splitDisplayAndIds(Object raw) {
		// Returns null for null, non-list or empty input; otherwise each PropertyDictSimple adds
		// its name and id followed by a comma and the last comma is cut, so [A/1, B/2] gives
		// {"A,B", "1,2"}, and items of other types are skipped.
		if (raw == null) {
			return null;
		}
		StringBuffer displayNames = new StringBuffer();
		StringBuffer ids = new StringBuffer();
		if (!(raw instanceof List)) {
			return null;
		}
		List list = (List) raw;
		if (list.size() <= 0) {
			return null;
		}
		for (Object item : list) {
			if (item instanceof PropertyDictSimple) {
				PropertyDictSimple simple = (PropertyDictSimple) item;
				displayNames.append(simple.getDisplayName() + ",");
				ids.append(simple.getId() + ",");
			}
		}
		String displayText = displayNames.toString();
		String idText = ids.toString();
		return new String[] { displayText.substring(0, displayText.length() - 1),
				idText.substring(0, idText.length() - 1) };
	}

	private void showSelectDialog(final FieldInfo field, final View target,
			ArrayList<PropertyDictSimple> options, String title) {
		// The selection starts as a copy of the target's tag list, and the tag itself is replaced
		// only on dismiss.
		final ArrayList<PropertyDictSimple> selected = new ArrayList<PropertyDictSimple>();
		// Sets currentField so the adapters' click handler has a field to check and report.
		currentField = field;
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_layout_mulit_horizontal, null);
		ListView unselectedList = (ListView) content.findViewById(R.id.unselected_listview);
		ListView selectedList = (ListView) content.findViewById(R.id.selected_listview);
		if (target.getTag() instanceof ArrayList) {
			selected.addAll((ArrayList) target.getTag());
		}
		unselectedAdapter = new OptionAdapter(options, false, selected);
		unselectedList.setAdapter(unselectedAdapter);
		// The selected adapter displays the very list it edits, so a remove by position always
		// matches the row that was tapped.
		selectedAdapter = new OptionAdapter(selected, true, selected);
		selectedList.setAdapter(selectedAdapter);
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(title);
		builder.applyDefaults();
		builder.setTitleHeight((int) context.getResources().getDimension(R.dimen.widget_medium));
		builder.setContentView(content);
		// 弹窗高度为屏幕高度的一半
		builder.setHeight(ToastUtil.getScreenSize()[1].intValue() / 2);
		DialogWindow dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// On dismiss the tag always becomes the new list. With nothing selected, the
				// parameter is sent empty.
				if (selected.size() > 0) {
					target.setBackgroundResource(R.drawable.issue_button_seletor_multi);
				} else {
					target.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
				}
				target.setTag(selected);
				if (field.key.length() != 0) {
					requestParams.addRequestParameter(field.key, selected.size() > 0 ? splitDisplayAndIds(selected)[1] : "");
				}
			}
		});
		dialog.show();
	}

	/**
	 * A String source is a dictionary domain name: local results open the dialog at once, and only
	 * an empty local result starts a server request, which returns early because the dialog then
	 * opens from the response callback.
	 */
	private void loadOptions(final FieldInfo field, final View target, Object source) {
		ArrayList options = new ArrayList<>();
		if (source instanceof String) {
			final String domainName = source.toString();
			options.addAll(ToastUtil.queryDicts(domainName));
			// 本地没有字典数据时从服务端获取并保存到本地
			if (options.size() <= 0) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("domainNames", domainName));
				UploadTask task = new UploadTask(context,
						HttpClientManager.peekInstance().getHttpClient(), context.getString(R.string.action_dicts),
						params, null, false, true, new ResponseListener() {
					@Override
					public void onFail(String response, int... codes) {
						Toast.makeText(context, context.getString(R.string.dict_none_error), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onReceive(String response, int... codes) {
						try {
							ArrayList dicts = new ArrayList<>();
							// Any parse or cast failure falls into the catch and shows a
							// conversion toast; an empty result saves nothing and opens no dialog.
							List parsed = (List) new Gson().fromJson(response,
									new TypeToken<List<PropertyDict>>() {}.getType());
							dicts.addAll(parsed);
							if (dicts.size() > 0) {
								new LocalDataDao(context).saveDictionary(parsed, domainName);
								showSelectDialog(field, target, dicts, context.getString(R.string.please_selecter));
							}
						} catch (Exception e) {
							Toast.makeText(context, context.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT).show();
						}
					}
				}, new int[] { 0 });
				HttpClientManager.getInstance(context).addRequest(task);
				return;
			}
		} else {
			// Any source that is not a String must be an ArrayList; otherwise the click opens no
			// dialog.
			if (!(source instanceof ArrayList)) {
				NullConsumer.consume(field.label + "控件插入的选择数据源类型不符合规则");
				return;
			}
			try {
				options.addAll((ArrayList) source);
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.dict_convert_error), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		showSelectDialog(field, target, options, context.getString(R.string.please_selecter));
	}

	/**
	 * Replaces the shared static listener for all instances; passing null brings back
	 * unconditional adding and removing.
	 */
	public static void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
}
