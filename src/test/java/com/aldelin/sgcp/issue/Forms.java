package com.aldelin.sgcp.issue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.Screens;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Helpers of the issue form tests (DraftEditFragment, IssueHandleFragment): read and fill the form's
 * InputViews and pick an item of the list dialog a field opens.
 */
public class Forms {

	/**
	 * A mounted card, as on the device. StoragePaths fixes the app's folders on the card the first time it
	 * is loaded (once per process), so the recordings folder is made again where it points when an earlier
	 * test's temporary card is gone.
	 */
	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File recordings = new File(StoragePaths.RECORDING_CACHE_DIR);
		if (recordings.getPath().startsWith(System.getProperty("java.io.tmpdir"))) {
			recordings.mkdirs();
		}
	}

	static String text(Activity screen, int id) {
		return ((InputView) screen.findViewById(id)).getContent();
	}

	static void type(Activity screen, int id, String text) {
		((InputView) screen.findViewById(id)).getEditText().setText(text);
	}

	/** Taps a field that opens a list dialog (its items may come from the server) and picks the item. */
	static void choose(Activity screen, int id, String item) {
		View field = screen.findViewById(id);
		choose(field instanceof InputView ? ((InputView) field).getEditText() : field, item);
	}

	/** Taps a view that opens a list dialog and picks the item. */
	public static void choose(View view, String item) {
		int open = DialogBuilder.getOpenDialogs().size();
		view.performClick();
		Screens.waitUntil(() -> DialogBuilder.getOpenDialogs().size() > open);
		Dialog dialog = DialogBuilder.getOpenDialogs().get(DialogBuilder.getOpenDialogs().size() - 1);
		ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < items.getCount(); i++) {
			TextView row = find(items.getAdapter().getView(i, null, items), TextView.class);
			if (item.equals(row.getText().toString())) {
				items.performItemClick(row, i, i);
				Screens.idle(100);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Taps the item of a two-list picker dialog (unselected items on one side), then closes the dialog. */
	public static void pick(Dialog picker, String item) {
		ListView items = picker.findViewById(R.id.unselected_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			Button row = (Button) items.getAdapter().getView(i, null, items);
			if (item.equals(row.getText().toString())) {
				row.performClick();
			}
		}
		picker.dismiss();
		Screens.idle(100);
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
