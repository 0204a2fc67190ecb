/*
 * Lets the user pick several dictionary options for a button. loadDictionary fetches the options
 * from the server, parses the JSON page and opens a dialog with two lists. The full option list
 * and the picked list are backed by two OptionAdapter instances that share one selection list, so
 * a tap in either list changes both views. Dismissing the dialog does three things: it stores the
 * selection as the button's tag, swaps the button's background and rebuilds the comma-joined
 * string that getSelectedValues returns. clearSelection undoes all three.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectHelper {

	private Context context;
	/**
	 * Comma-joined values of the last committed selection. It is null before any dialog is
	 * dismissed and after clearSelection, and an empty string when the committed selection is
	 * empty.
	 */
	private String selectedValues;
	/**
	 * Both adapters are replaced each time a dialog opens, and refreshAdapters uses whichever pair
	 * was built last.
	 */
	private OptionAdapter selectedAdapter;
	private OptionAdapter unselectedAdapter;
	/**
	 * Static, so every helper instance shares it. When set, it receives the selection size after
	 * each tap.
	 */
	private static SelectionListener selectionListener;

	public MultiSelectHelper(Context context) {
		this.context = context;
	}

	/**
	 * Refresh both selected and unselected option list
	 */
	private void refreshAdapters() {
		// Both lists must redraw because a tap changes the shared selection, which drives both the
		// highlight in the full list and the rows of the picked list.
		unselectedAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	/**
	 * Show multi-selection dialog
	 * 
	 * @param targetButton
	 * @param itemAry
	 * @param dialogTitle
	 */
	private void showSelectionDialog(final Button targetButton,
			ArrayList<AutoCompleteData> itemAry, String dialogTitle) {
		// Working copy of the selection. Taps edit only this list, and the button's tag is
		// replaced with it only when the dialog is dismissed.
		final ArrayList<AutoCompleteData> selectedItems = new ArrayList<AutoCompleteData>();

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_layout_mulit, null);
		final ListView unselectedList = (ListView) contentView
				.findViewById(R.id.unselected_listview);
		final ListView selectedList = (ListView) contentView
				.findViewById(R.id.selected_listview);

		// If last selection exists
		if (targetButton.getTag() != null) {
			// This class only ever sets the tag to a selection list or to null. Copying it lets
			// the dialog open with the previous picks.
			selectedItems.addAll((ArrayList<AutoCompleteData>) targetButton
					.getTag());
		}
		// The full list runs in add mode and reads selectedItems only to highlight picks. The
		// picked list uses selectedItems as both its rows and its selection, so a tap there
		// removes by row position.
		unselectedAdapter = new OptionAdapter(itemAry, false, selectedItems);
		unselectedList.setAdapter(unselectedAdapter);
		selectedAdapter = new OptionAdapter(selectedItems, true, selectedItems);
		selectedList.setAdapter(selectedAdapter);

		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setTitle(dialogTitle);
		dialogBuilder.enableCloseIcon();
		dialogBuilder.setContentPadding((int) context.getResources()
				.getDimension(R.dimen.widget_medium));
		dialogBuilder.setCustomView(contentView);
		// Dialog height is half the value at index 1 of ToastUtil.getScreenSize().
		dialogBuilder
				.setHeight(ToastUtil.getScreenSize()[1].intValue() / 2);
		DialogWindow dialogWindow = dialogBuilder.build();
		// Every dismissal commits the working copy, whatever closed the dialog, so no path keeps
		// the old tag.
		dialogWindow
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The background marks whether anything was picked: the multi drawable for
						// one or more items, the none drawable for an empty selection.
						if (selectedItems.size() > 0) {
							targetButton
									.setBackgroundResource(R.drawable.issue_button_seletor_multi);
						} else {
							targetButton
									.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
						}

						targetButton.setTag(selectedItems);
						setSelectedValues(selectedItems);
					}
				});
		dialogWindow.show();
	}

	/**
	 * Joins each item's value with a trailing comma, then drops the last comma. Values 3 and 7
	 * give "3,7," and then "3,7". An empty list leaves the builder empty, so the result is an
	 * empty string rather than null.
	 */
	public void setSelectedValues(ArrayList<AutoCompleteData> items) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			stringBuilder.append(items.get(i).getValue() + ",");
		}
		if (stringBuilder.length() > 0)
			stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
		selectedValues = stringBuilder.toString();
	}

	public String getSelectedValues() {
		return selectedValues;
	}

	/**
	 * Load multi-selection data
	 * 
	 * @param targetButton
	 *            button being clicked
	 * @param reqBody
	 *            request parameters
	 * @param dialogTitle
	 *            title of selection dialog
	 * @param noDataResId
	 *            string resource ID passed to the request task
	 */
	public void loadDictionary(final Button targetButton,
			List<BasicNameValuePair> reqBody, final String dialogTitle,
			int noDataResId) {
		// The string for noDataResId is resolved here and handed to UploadTask. The listener below
		// turns the reply into the dialog.
		UploadTask uploadTask = new UploadTask(context, HttpClientManager.peekInstance()
				.getHttpClient(), context.getString(noDataResId), reqBody, null, false,
				true, new ResponseListener() {
					@Override
					public void onFail(String responseBody, int... args) {
						// A request failure and any parse or dialog error below both end in the
						// same dict_none_error toast.
						Toast.makeText(context,
								context.getString(R.string.dict_none_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onReceive(String responseBody, int... args) {
						try {
							// The reply must parse as a GridPage of AutoCompleteData, and its rows
							// become the full option list.
							GridPage<AutoCompleteData> responseData = new Gson()
									.fromJson(responseBody,
											new TypeToken<GridPage<AutoCompleteData>>() {
											}.getType());
							// The rows are cast to ArrayList, so any other List type throws
							// ClassCastException, which the catch below turns into the error
							// toast.
							ArrayList<AutoCompleteData> itemAry = (ArrayList<AutoCompleteData>) responseData
									.getRows();
							showSelectionDialog(targetButton, itemAry,
									dialogTitle);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context,
									context.getString(R.string.dict_none_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new int[] { 0 });
		HttpClientManager.getInstance(context).execRequestWithProgress(
				uploadTask);
	}

	/**
	 * Receives the selection size after each tap in the dialog.
	 */
	public interface SelectionListener {
		public void onSelectionCountChanged(int count);
	}

	/**
	 * Adapter for one of the two dialog lists. removeMode chooses whether a tap removes that row
	 * from the shared selection or adds the tapped option to it.
	 */
	@SuppressWarnings("unchecked")
	private class OptionAdapter extends BaseAdapter {

		private ArrayList<AutoCompleteData> items = new ArrayList<AutoCompleteData>();
		private ArrayList<AutoCompleteData> selectedItems = new ArrayList<AutoCompleteData>();
		private boolean removeMode;

		public OptionAdapter(ArrayList<AutoCompleteData> items,
				boolean removeMode, ArrayList<AutoCompleteData> selectedItem) {
			// Lists are kept by reference, so in remove mode items and selectedItems are the same
			// list.
			this.items = items;
			this.removeMode = removeMode;
			this.selectedItems = selectedItem;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row position comes back from the tag set in getView. It is unboxed to int,
				// so remove below takes an index, not an object.
				int index = Integer.valueOf(view.getTag().toString());

				if (removeMode) {
					selectedItems.remove(index);
				} else {
					// An option already in the selection, judged by equals, is not added again, so
					// repeat taps cause no duplicates.
					if (!selectedItems.contains(items.get(index))) {
						selectedItems.add(items.get(index));
					}
				}

				if (selectionListener != null) {
					selectionListener.onSelectionCountChanged(selectedItems
							.size());
				}

				refreshAdapters();
			}
		};

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int paramInt) {
			// Returns the position itself rather than the option at that position.
			return paramInt;
		}

		@Override
		/**
		 * Set dynamic background color for selected and unselected items
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new Button is built on every call; convertView is ignored.
			Button button = new Button(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) context
							.getResources()
							.getDimension(R.dimen.abc_action_bar_default_height));
			button.setLayoutParams(params);
			button.setGravity(Gravity.CENTER);
			String value = items.get(position).getLabel();
			button.setTextColor(Color.BLACK);
			button.setText(value);
			// Text size is text_large in pixels divided by CommonVariable.DENSITY, truncated to
			// int.
			button.setTextSize((int) (context.getResources().getDimension(
					R.dimen.text_large) / CommonVariable.DENSITY));
			button.setTag(position);
			button.setOnClickListener(itemClickListener);

			// Set background color appropriately
			if (removeMode) {
				// Items in the selected list
				button.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				// Picked-list rows are white with blue text, overriding the black text color set
				// above.
				button.setTextColor(context.getResources().getColor(
						R.color.sgcp_issue_blue));
			} else {
				// Indicate the selected items
				if (selectedItems.contains(items.get(position))) {
					// Full-list rows use the pressed color while their option is in the selection.
					button.setBackgroundColor(context.getResources().getColor(
							R.color.sgcp_dialog_multi_press));
				} else {
					button.setBackgroundColor(context.getResources().getColor(
							R.color.sgcp_dialog_multi_normal));
				}
			}

			return button;
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}
	}

	/**
	 * Resets the button to the none background and clears its tag, so the next dialog opens with
	 * nothing picked; getSelectedValues then returns null.
	 */
	public void clearSelection(View targetButton) {
		targetButton
				.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
		targetButton.setTag(null);
		this.selectedValues = null;
	}
}
