/*
 * A search screen with a search box and a type selector in a custom action bar, and a results list
 * below. One click listener serves both action bar controls. The search button hands a non-empty
 * keyword to the adapter and makes it clear and reload. The selector opens a popup list of search
 * types, and picking a row sets the adapter's type, the box hint and the selector label, so the
 * next search uses that type.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.adapter.SearchResultAdapter;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

public class SearchResultActivity extends AppCompatActivity {
    private EditText searchBox;
    private TextView selectorView;
    private PullToRefreshListView resultList;
    private SearchResultAdapter resultAdapter;
    /**
     * This listener owns the popup and its row listener, so the popup field persists between
     * clicks and the selector can tell whether a popup is already open.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view,
                                    int position, long id) {
                // Row positions follow the popupwindow_items array: 0 all, 1 population, 2 house,
                // 3 issue, 4 service record, 5 mood log. All and population share the people hint.
                // A position outside 0..5 leaves the type and hint unchanged.
                switch (position) {
                    case 0:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.ALL;
                        searchBox.setHint(R.string.search_people_hint);
                        break;
                    case 1:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.POPULATION;
                        searchBox.setHint(R.string.search_people_hint);
                        break;
                    case 2:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.HOUSE;
                        searchBox.setHint(R.string.search_house_hint);
                        break;
                    case 3:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.ISSUE;
                        searchBox.setHint(R.string.search_issue_hint);
                        break;
                    case 4:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.SERVICERECORD;
                        searchBox.setHint(R.string.search_servicerecord_hint);
                        break;
                    case 5:
                        resultAdapter.searchType = SearchResultAdapter.SearchType.MOODLOG;
                        searchBox.setHint(R.string.search_log_hint);
                        break;
                }
                // The label comes from the same array that fills the popup, so the text shown
                // matches the row that was picked.
                selectorView.setText(getResources().getStringArray(R.array.popupwindow_items)[position]);
                popupWindow.dismiss();
            }
        };
        private PopupWindow popupWindow;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gosearch) {
                String key = searchBox.getText().toString();
                // An empty keyword does nothing. Otherwise the keyword is set before the items are
                // cleared and the adapter is reset, so the reload uses the new keyword.
                if (ToastUtil.isNotEmpty(key)) {
                    resultAdapter.setKeyword(key);
                    resultAdapter.clearItems();
                    resultAdapter.resetAdapterAndRefresh();
                }
            }
            if (v.getId() == R.id.search_selector) {
                // A second tap while the popup is open is ignored rather than opening another
                // popup on top.
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                android.view.View view = LayoutInflater.from(SearchResultActivity.this)
                        .inflate(R.layout.popupwindow_search_result_selector,
                                null);
                // A fresh popup and list are built each time it opens. The width is a third of
                // getScreenSize()[0], for example 360 when that value is 1080.
                popupWindow = new PopupWindow(SearchResultActivity.this);
                popupWindow.setContentView(view);
                popupWindow.setWidth(ToastUtil.getScreenSize()[0] / 3);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(v);
                ListView popupList = (ListView) view.findViewById(R.id.search_popupwindow_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getBaseContext(), R.layout.simple_textview_for_listview,
                        getBaseContext().getResources().getStringArray(
                                R.array.popupwindow_items));
                popupList.setAdapter(adapter);
                popupList.setOnItemClickListener(itemListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated against the content view only to get layout parameters.
        // attachToRoot is false because the view goes into the action bar, not the page.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_search_layout, (android.view.ViewGroup) findViewById(android.R.id.content), false);
        setContentView(R.layout.activity_search_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
        // The mask 10 covers show-title (8) and show-home (2); setting neither hides both, leaving
        // only the custom search view.
        actionBar.setDisplayOptions(0, 10);
        searchBox = (EditText) view.findViewById(R.id.search_box);
        // The box width is capped at getScreenSize()[0] divided by 2.3 and truncated, so 1080
        // gives 469.
        searchBox.setMaxWidth((int) (ToastUtil.getScreenSize()[0] / 2.3));

        resultList = (PullToRefreshListView) findViewById(R.id.search_listview);
        resultList.getRefreshableView().setCacheColorHint(getResources().getColor(R.color.transparent));
        // Pull-to-refresh is turned off here, so new results come from the search button's reset.
        resultList.setPullToRefreshEnabled(false);
        resultList.getRefreshableView()
                .setDivider(getResources().getDrawable(R.color.sgcp_gray));
        resultAdapter = new SearchResultAdapter(resultList);
        resultList.getRefreshableView().setAdapter(resultAdapter);
        ((Button) view.findViewById(R.id.gosearch)).setOnClickListener(clickListener);
        selectorView = (TextView) view.findViewById(R.id.search_selector);
        selectorView.setOnClickListener(clickListener);
    }
}
