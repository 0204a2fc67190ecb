package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ModuleXmlReader;
import com.aldelin.sgcp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 互动模块入口的Fragment界面
 *
 */

public class InteractionFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private ModuleAdapter adapter;
    private List<Moudle> modules = new ArrayList<Moudle>();


    //解析XML，把Module实例加载进内存
    private void loadModules() {
        try {
            ModuleXmlReader reader = new ModuleXmlReader(getResources().openRawResource(R.raw.news_moudles));
            Document doc = reader.parse();
            NodeList list = doc.getElementsByTagName("Module");
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                 if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String permission = e.getAttribute("permission");
                    // Only modules whose permission attribute is exactly "access" are kept. DOM
                    // returns an empty string, not null, for an absent attribute, so modules
                    // without one are dropped too.
                    if (permission != null && !permission.equals("access")) {
                        continue;
                    }
                    Moudle moudle = new Moudle();
                    String name = e.getAttribute("name");
                    String cls = e.getAttribute("class");
                    String symbol = e.getAttribute("icon");
                    String path = e.getAttribute("path");

                    Class<?> mClass = null;
                    // The literal text "null" or an empty class attribute means the module has no
                    // target activity, and mClass stays null.
                    if (!cls.equals("null") && ToastUtil.isNotEmpty(cls)) {
                        mClass = Class.forName(cls);
                    }
                    moudle.setIconRes(ToastUtil.getDrawableId(symbol));
                    moudle.setName(name);
                    moudle.setPath(path);
                    if (mClass != null) {
                        moudle.setClass(mClass);
                    }
                    modules.add(moudle);
                }
            }
        } catch (Exception e) {
            // Any exception, including an unknown class name, stops parsing at that element.
            // Modules added before it stay in the list.
            e.printStackTrace();
        }
    }

    public void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.getMsgNum");
        getActivity().registerReceiver(msgReceiver, filter);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the rows so the badge at position 0 reads CommonVariable.msgNum again.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Registering here pairs with the unregister in onDestroy, so the receiver lives for the whole
     * attached lifetime.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerMsgReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        /*在Fragment创建开始前  先初始化Module*/
        loadModules();

        rootView = inflater.inflate(R.layout.fragment_interaction, null);

        adapter = new ModuleAdapter(getActivity());

        listView = (ListView) rootView.findViewById(R.id.interaction_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The click position indexes modules directly, so rows follow the XML order of
                // permitted modules.
                Intent intent = new Intent(getActivity(), modules.get(position).getmClass());
                intent.putExtra("name", modules.get(position).getName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    /*加载listview中item条目的适配器*/
    private class ModuleAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        class ViewHolder {

            ImageView picture;
            TextView name;
            TextView news;
        }

        public ModuleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public Object getItem(int position) {
            return modules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_interaction_item, null);

                /*实现listview中，item条目的水平居中，水平居中后，每个item的宽度变为总宽度的90%*/
                float dp = 0.05f;
                int pixe = ToastUtil.getScreenSize()[0];
                // Adding 0.5 before the cast rounds to the nearest pixel. A 1080 px width gives 54
                // px on each side, which leaves 972 px, or 90%.
                int border = (int) (pixe * dp + 0.5f);
                convertView.setPadding(border, 0, border, 0);

                holder = new ViewHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.interaction_item_picture);
                holder.name = (TextView) convertView.findViewById(R.id.interaction_item_name);
                holder.news = (TextView) convertView.findViewById(R.id.interaction_item_news);

                // The holder is stored on the recycled row so later calls skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.picture.setImageResource(modules.get(position).getIconRes());
            holder.name.setText(modules.get(position).getName());

            /*设置item条目中显示的消息数量*/
            if(position == 0){ //position为0，表示listview中第一个组件
                GetMsgNum getMsgNum = CommonVariable.msgNum;
                if(getMsgNum != null && getMsgNum.getPersonnelMessageNum() > 0) {
                    holder.news.setVisibility(View.VISIBLE);
                    holder.news.setText(CommonVariable.msgNum.getPersonnelMessageNum()+"");
                }else {
                    holder.news.setVisibility(View.GONE);
                }
            }else {
                holder.news.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
