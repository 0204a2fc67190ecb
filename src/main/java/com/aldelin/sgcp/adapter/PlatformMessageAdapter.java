/*
 * Lists platform messages a page at a time, fetching each page with a GET built from baseUrl, the
 * page number and an optional messageTypes filter, and parsing the JSON into a GridPage. getView
 * fills a row with title, content, a month-and-day send date, sender, an attachment icon and an
 * unread dot. Tapping a row replaces the content frame with MessageDetailFragment, passing the
 * whole list and the tapped position. readOnly both hides the unread dot and is passed on to the
 * detail screen.
 */
package com.aldelin.sgcp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageDetailFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PlatformMessageAdapter extends PagedAdapter<PlatformMessage> {

    /**
     * Shared across calls and reassigned on every getView to the holder of the row being bound.
     */
    private MessageViewHolder holder = null;

    private Context context;
    private String baseUrl = "";
    private boolean readOnly;
    /**
     * When null, the type filter is left out of the request URL.
     */
    private String messageTypes = null;

    public PlatformMessageAdapter(PullToRefreshListView listView) {
        super(listView);
        context = mListView.getContext();
    }

    @Override
    public int getCount() {
        if (mDataSource == null) {
            return 0;
        } else {
            return mDataSource.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, not any id of the message.
        return position;
    }

    @Override
    public GridPage<PlatformMessage> getNextPage(int page) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        // For page 3 with messageTypes "1,2", the URL becomes
        // baseUrl?page=3&messageTypes=1,2&sidx=id&sord=desc.
        String typeUrl = (messageTypes == null) ? "" : "&messageTypes=" + messageTypes;
        // The cast requires the list view's context to be an Activity.
        UploadTask request = new UploadTask((Activity) context, HttpClientManager.peekInstance()
                .getHttpClient(), baseUrl + "?page=" + page + typeUrl + "&sidx=id&sord=desc", null, null,
                false, false, null, 0);
        String bodyString = request.executeGet();

        GridPage<PlatformMessage> platformMessagePage = null;

        // Any exception while parsing is printed and null is returned in place of a page.
        try {
            platformMessagePage = gson.fromJson(bodyString,
                    new TypeToken<GridPage<PlatformMessage>>() {

                    }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformMessagePage;

    }

    private class MessageViewHolder {
        private TextView titleView, timeView, senderView, detailView;
        private ImageView dotView, attachmentView, starView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_receive_message_item, null);

            holder = new MessageViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.msg_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.msg_time);
            holder.senderView = (TextView) convertView.findViewById(R.id.msg_sender);
            holder.detailView = (TextView) convertView.findViewById(R.id.msg_detail);
            holder.dotView = (ImageView) convertView.findViewById(R.id.img_dot);
            holder.attachmentView = (ImageView) convertView.findViewById(R.id.img_attachment);
            holder.starView = (ImageView) convertView.findViewById(R.id.img_star);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        holder.titleView.setText(mDataSource.get(position).getTitle());
        holder.detailView.setText(mDataSource.get(position).getContent());
        holder.timeView.setText("");

        if (mDataSource.get(position).getSendDateStr() != null
                && mDataSource.get(position).getSendDateStr().trim().length() > 0) {

            try {
                // parse sets the formatter's own calendar, which is read back below. MONTH is
                // zero-based, so +1 turns index 2 into 3月. Unparseable text leaves the time empty
                // as set above.
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ft.parse(mDataSource.get(position).getSendDateStr());
                Calendar calendar = ft.getCalendar();
                holder.timeView.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日");

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        holder.senderView.setText(mDataSource.get(position).getSenderName());

        if (mDataSource.get(position).getHasAttachFiles()) {
            holder.attachmentView.setVisibility(View.VISIBLE);
        }
        else {
            holder.attachmentView.setVisibility(View.GONE);
        }

        // A read state of 0 shows the unread dot; INVISIBLE keeps its space in the row.
        if (mDataSource.get(position).getReadState() == 0) {
            holder.dotView.setVisibility(View.VISIBLE);

        } else {
            holder.dotView.setVisibility(View.INVISIBLE);
        }
        // Read-only lists hide the dot whatever the read state.
        if (readOnly) {
            holder.dotView.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                Fragment fragment = new MessageDetailFragment();
                Bundle args = new Bundle();
                // The cast requires mDataSource to be an ArrayList at runtime. The full list and
                // position let the detail screen start at the tapped message.
                args.putSerializable("platformMessages", (ArrayList<PlatformMessage>) mDataSource);
                args.putInt("currentPosition", position);
                args.putBoolean("listType", readOnly);
                fragment.setArguments(args);

                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        });

        return convertView;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setMessageTypes(String messageTypes) {
        this.messageTypes = messageTypes;
    }

    public void setReadOnly(boolean isread) {
        this.readOnly = isread;
    }
}
