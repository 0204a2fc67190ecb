/*
 * Builds a paged launcher of modules. loadModules reads Module entries from a raw XML resource,
 * drops those PermissionDao denies, and fills moudles and pageCount. onCreateView attaches a
 * ViewPager whose pages are three-column grids of up to twelve modules, plus a row of dots that
 * updateNavigator redraws on each page change. Tapping a cell maps it back to its module and
 * starts that module's activity with its path, when a class was resolved.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.ModuleXmlReader;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.db.PermissionDao;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeFragment extends Fragment {
	private ViewPager pager;
	private LinearLayout navigator;
	private Context context;
	private int pageCount;
	/**
	 * Filled once in onCreate; each page and its click handler index into it as page times twelve
	 * plus the cell position.
	 */
	private List<Moudle> moudles = new ArrayList<Moudle>();

	/**
	 * An exception stops reading at that point, and the modules already added are kept.
	 */
	private void loadModules() {
		try {
			ModuleXmlReader reader = new ModuleXmlReader(getResources()
					.openRawResource(R.raw.moudles));
			Document config = reader.getDocument();
			NodeList nodeList = config.getElementsByTagName("Module");
			PermissionDao permissionDao = new PermissionDao(getActivity());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element module = (Element) node;
					// A module with a permission attribute is skipped when hasPermission returns
					// false for it.
					String per = module.getAttribute("permission");
					if (per != null) {
						if (!permissionDao.hasPermission(per)) {
							continue;
						}
					}
					Moudle moudle = new Moudle();
					String name = module.getAttribute("name");
					String className = module.getAttribute("class");
					String iconData = module.getAttribute("icon");
					String path = module.getAttribute("path");
					Class<?> clazz = null;
					// The literal text "null" in the class attribute marks a module with no
					// activity; it is still shown but does nothing when tapped.
					if (!className.equals("null")&&Utils.classExists(className)) {
						clazz = Class.forName(className);
					}
					// The grid adapter leaves a cell without name or image when this id is -1.
					int iconRes = Utils.getDrawableId(iconData);
					moudle.setIconRes(iconRes);
					moudle.setName(name);
					moudle.setPath(path);
					if (clazz != null) {
						moudle.setClass(clazz);
					}
					moudles.add(moudle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Twelve modules per page. For example, 13 modules give 2 pages, 12 give 1 page, and 0
		// give 1 page. This also runs after an exception.
		pageCount = Math.max(1, (moudles.size() + 11) / 12);
	}

	/**
	 * Modules load before any view exists, so pageCount is ready when the pager adapter first asks
	 * for its count.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		loadModules();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		pager = (ViewPager) rootView.findViewById(R.id.home_moudles);
		pager.setAdapter(new MoudlePagerAdapter());
		navigator = (LinearLayout) rootView.findViewById(R.id.navigatororder);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				updateNavigator(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// The dots for the first page are drawn directly here instead of waiting for the page
		// listener.
		pager.setCurrentItem(0);
		updateNavigator(0);
		return rootView;
	}

	/**
	 * Rebuilds every dot on each call, one per page, giving only the dot at position the pressed
	 * image; a position outside 0 to pageCount-1 leaves all dots plain.
	 */
	public void updateNavigator(int position) {
		navigator.removeAllViews();
		for (int index = 0; index < pageCount; index++) {
			ImageView imageView = new ImageView(context);
			imageView.setPadding(6, 0, 6, 0);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setImageResource(R.drawable.navigator_default);
			if (index == position) {
				imageView.setImageResource(R.drawable.navigator_press);
			}
			navigator.addView(imageView);
		}
	}

	private class MoudlePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page's grid is both the added view and the key object, which is what
			// isViewFromObject compares.
			container.removeView((View) object);
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return pageCount;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, final int page) {
			// A new grid and adapter are built each time a page is instantiated.
			GridView moudleGrid = new GridView(context);
			moudleGrid.setVerticalScrollBarEnabled(false);
			moudleGrid.setSelector(new ColorDrawable(0));
			moudleGrid.setAdapter(new MoudleGridAdapter(context, moudles, page));
			int count = (12);
			// The square root of 12 truncates to 3, giving 3 columns by 4 rows per page, the same
			// split used for cell sizes in MoudleGridAdapter.
			moudleGrid.setNumColumns((int) Math.sqrt(count));
			moudleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Converts the cell index to an index in moudles. Example: page 1, cell 2
					// gives 1*12+2 = 14.
					position = (page * 3 * 4) + position;
					if (moudles.get(position).getmClass() == null) {
						return;
					}
					Intent intent = new Intent(getActivity(), moudles
							.get(position).getmClass());
					intent.putExtra("path", moudles.get(position).getPath());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			container.addView(moudleGrid, 0);
			return moudleGrid;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {

		}
	}

	public class MoudleGridAdapter extends BaseAdapter {
		private Context context;

		class ViewHolder {
			TextView nameView;
			ImageView icon;
		}

		private int pageSize = 0;
		private List<Moudle> items;
		private Integer[] iconResIds = null;
		private String[] names = null;

		/**
		 * Copies one page's slice of Moudles. Example: with 13 modules, page 0 takes indices 0 to
		 * 11 and page 1 takes only index 12.
		 */
		public MoudleGridAdapter(Context context, List<Moudle> Moudles, int page) {
			this.pageSize = 12;
			this.context = context;
			items = new ArrayList<Moudle>();
			for (int i = page * this.pageSize; i < Moudles.size()
					&& i < ((page + 1) * this.pageSize); i++) {
				items.add(Moudles.get(i));
			}
			iconResIds = new Integer[items.size()];
			names = new String[items.size()];
			// Entries whose icon id is -1 stay null in both arrays.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getIconRes() != -1) {
					names[i] = items.get(i).getName();
					iconResIds[i] = items.get(i).getIconRes();
				}
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_home_moudle_item, parent, false);
				// A cell is a third of the screen width wide and a quarter of the height left
				// after the status bar and two action-bar heights tall; sizes are set only on
				// inflation, and recycled views keep them.
				convertView.setLayoutParams(new GridView.LayoutParams(
						Utils.getScreenSize()[0] / 3,
						(Utils.getScreenSize()[1] - Utils.getStatusBarHeight() - Utils
								.getActionBarHeight() * 2) / 4));
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.moudle_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.moudle_name);
				// The icon is a square whose side is the screen height divided by 8.5.
				holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (Utils.getScreenSize()[1] / 8.5),
						(int) (Utils.getScreenSize()[1] / 8.5)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null id becomes 0, which clears the image rather than keeping a recycled cell's
			// previous icon.
			holder.icon.setImageResource(iconResIds[position] != null ? iconResIds[position] : 0);
			holder.nameView.setText(names[position]);
			return convertView;
		}
	}

}
