/*
 * Shows a paged list of mood logs and their comments, loading each page with a blocking POST and
 * binding each log to a row with title, date, place, content and an HTML comment preview.
 * getNextPage fills the shared params map, points the reused request at the url given through
 * setUrl, and parses the body according to listType. getView uses the same listType to decide
 * which row controls appear, so setListType and setUrl belong before the first page is loaded.
 * Edit, delete and comment taps go through ActionClickListener. It checks a local permission, then
 * calls the MoodLogActionListener, queues a delete request, or opens the comment screen.
 */
package com.aldelin.sgcp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MoodCommentActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.db.PermissionDao;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class MoodLogAdapter extends PagedAdapter<PeopleLog> {

    /**
     * Receives row taps and edit taps. Both click paths call it directly, so it has to be set
     * through setMoodLogOnClickListener before rows can be tapped.
     */
    private MoodLogActionListener listener;
    private Context context;
    /**
     * 1 is the own-log list with edit and delete, 4 is the comment-record list with no actions,
     * and any other value shows a comment button. getNextPage and getView both branch on it.
     */
    private int listType = 1;
    /**
     * Publish dates are shown as day only, without a time part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public UploadTask request;
    private String url;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Holds the most recently parsed page; getNextPage returns this field rather than a local.
     */
    private GridPage<PeopleLog> page;

    public interface MoodLogActionListener {
        void onItemClick(long id);

        void onEditClick(long id);
    }

    /**
     * Used by paging requests. The delete handler builds its own map with logIds, so the paging
     * keys are not sent with a delete.
     */
    public HashMap<String, String> params;

    public MoodLogAdapter(PullToRefreshListView listView) {
        super(listView);

        // This one UploadTask is reused: getNextPage re-targets it through updateRequest before
        // sending. The delete confirmation uses its own UploadTask.
        request = new UploadTask(context, HttpClientManager
                .peekInstance().getHttpClient(), url, null, null,
                false, true, null, -1);
        params = new HashMap<String, String>();
        context = mListView.getContext();

    }

    public void setMoodLogOnClickListener(MoodLogActionListener listener) {
        this.listener = listener;
    }

    private class MoodLogViewHolder {
        TextView titleView, timeView, placeView, contentView;
        TextView commentView, moreView;

        public void clear() {
            titleView.setText(null);
            contentView.setText(null);
            timeView.setText(null);
            placeView.setText(null);
            commentView.setText(null);
        }
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataSource.get(position).getId();
    }

    @Override
    public GridPage<PeopleLog> getNextPage(int pageNo) {
        // Each page is sorted by id in descending order, so higher ids come first; the page number
        // is sent as a decimal string.
        params.put("page", pageNo + "");
        params.put("sidx", "id");
        params.put("sord", "desc");

        request.updateRequest(
                url, RequestParams.toNameValuePairs(params), false,
                true, null, -1);
        // executePost returns the body directly, so getNextPage waits for the response before
        // parsing.
        String bodyString = request.executePost();
        switch (listType) {
            // Types 1 and 2 parse the same way into PeopleLog rows; they differ only in how
            // getView draws them.
            case 1:
                try {
                    page = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                            .create()
                            .fromJson(
                                    bodyString,
                                    new TypeToken<GridPage<PeopleLog>>() {
                                    }.getType());
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast(R.string.error_msg_invalid, false);
                }
                break;
            case 2:
                try {
                    page = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                            .create()
                            .fromJson(
                                    bodyString,
                                    new TypeToken<GridPage<PeopleLog>>() {
                                    }.getType());
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast(R.string.error_msg_invalid, false);
                }
                break;
            // The comment-record list receives CommentLog rows. Each is turned into its embedded
            // PeopleLog so the normal row layout can show it: the comment text becomes the
            // contents, the belonger becomes the place line, the comment time becomes the date,
            // and the id becomes the log id so taps and getItemId refer to the commented log.
            case 4:
                try {
                    GridPage<CommentLog> commentPage = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd").create()
                            .fromJson(bodyString,
                                    new TypeToken<GridPage<CommentLog>>() {
                                    }.getType());
                    page = new GridPage<PeopleLog>();
                    // The loop guard checks for null rows on every pass, so a response without
                    // rows yields an empty page that carries only the copied counts.
                    for (int i = 0; commentPage.getRows() != null && i < commentPage.getRows().size(); i++) {
                        CommentLog ml = commentPage.getRows().get(i);
                        ml.getPeopleLog().setContents(ml.getComments());
                        ml.getPeopleLog().setAddress(
                                ml.getPeopleLog().getBelonger());
                        ml.getPeopleLog().setPublishDate(ml.getCommentTime());
                        ml.getPeopleLog().setId(ml.getLogId());
                        page.getRows().add(ml.getPeopleLog());
                    }

                    // The page number comes from the argument, while records and total are copied
                    // from the comment page.
                    page.setPage(pageNo);
                    page.setRecords(commentPage.getRecords());
                    page.setTotal(commentPage.getTotal());
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast(R.string.error_msg_invalid, false);
                }
                break;
            default:
                break;
        }
        return page;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemPosition = position;
        // Final so that the click listeners created below keep this row's log even after the view
        // is recycled.
        final PeopleLog item = (PeopleLog) getItem(position);
        MoodLogViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_moodlog_item, parent, false);
            holder = new MoodLogViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.moodlog_title);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.moodlog_time);
            holder.placeView = (TextView) convertView
                    .findViewById(R.id.moodlog_place);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.moodlog_content);
            holder.commentView = (TextView) convertView
                    .findViewById(R.id.moodlog_comment_textview);
            holder.moreView = (TextView) convertView
                    .findViewById(R.id.moodlog_comment_more);

            convertView.setTag(holder);
        } else {
            holder = (MoodLogViewHolder) convertView.getTag();
            // Empties the recycled row's text fields before they are filled for the new item.
            holder.clear();
        }

        // 每次绑定时重新设置，避免复用的行打开旧条目
        convertView.findViewById(R.id.moodlog_item_bg)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item.getId());
                    }
                });

        // The tag carries this row's comment TextView, so the click handler can reach it from the
        // clicked view alone.
        holder.moreView.setTag(holder.commentView);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView moreView = ((TextView) v);
                TextView commentView = ((TextView) v.getTag());
                // If the label is neither toggle text, maxLines stays 0 and commentHtml stops
                // before the first comment, leaving only the icon and count header.
                int maxLines = 0;
                if (moreView.getText().toString().equals("更多")) {
                    maxLines = -1; // 更多，表示展开所有评论
                    moreView.setText("收起");
                } else if (moreView.getText().toString().equals("收起")) {
                    maxLines = 2; // 收起，表示只显示前两条评论
                    moreView.setText("更多");
                }
                // Re-renders the comment block with the new limit; imageGetter supplies the icon
                // for the img tag.
                commentView.setText(Html.fromHtml(
                        commentHtml(item, maxLines), imageGetter, null));
            }

        });

        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContents());
        holder.timeView.setText(dateFormat.format(item.getPublishDate()));
        holder.placeView.setText(item.getAddress());

        View hiddenLine = convertView.findViewById(R.id.hidden_divider_line);
        View action = convertView.findViewById(R.id.moodlog_layout);
        View divider = convertView.findViewById(R.id.moodlog_line);
        // 点评记录列表中不显示点评和编辑功能
        if (listType == 4) {
            divider.setVisibility(View.GONE);
            action.setVisibility(View.GONE);
            hiddenLine.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);
            // Returning here skips the comment block and buttons, so the comment text stays empty
            // after clear.
            return convertView;
        }
        // Visibility is set on every bind rather than left to the layout's defaults.
        divider.setVisibility(View.VISIBLE);
        action.setVisibility(View.VISIBLE);
        hiddenLine.setVisibility(View.VISIBLE);

        // The preview shows at most two comments; the more toggle expands to all of them.
        holder.commentView.setText(Html.fromHtml(commentPreviewHtml(item),
                imageGetter, null));

        SelectorDrawableTextView editBtn = (SelectorDrawableTextView) convertView
                .findViewById(R.id.moodlog_edit);
        SelectorDrawableTextView deleteBtn = (SelectorDrawableTextView) convertView
                .findViewById(R.id.moodlog_delete);
        SelectorDrawableTextView commentBtn = (SelectorDrawableTextView) convertView
                .findViewById(R.id.moodlog_comment);

        // 7777 means edit and 8888 means delete; ActionClickListener switches on these codes.
        if (listType == 1) {
            editBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(new ActionClickListener(itemPosition,
                    7777));
            deleteBtn.setOnClickListener(new ActionClickListener(itemPosition,
                    8888));
            commentBtn.setVisibility(View.GONE);
        } else {
            editBtn.setVisibility(View.GONE);
            // INVISIBLE keeps the delete button's space in the row, whereas GONE on edit removes
            // it.
            deleteBtn.setVisibility(View.INVISIBLE);
            commentBtn.setEnabled(true);
            commentBtn.setText(R.string.comment);
            PeopleLog temp = (PeopleLog) getItem(position);
            // A user cannot comment on their own log: the button stays visible but is disabled and
            // relabelled.
            if (temp.getCreateUser().equals(ToastUtil.getCurrentUserName())) {
                commentBtn.setEnabled(false);
                commentBtn.setText(R.string.moodlog_cannot_comment);
            }
            commentBtn.setVisibility(View.VISIBLE);
            commentBtn.setOnClickListener(new ActionClickListener(itemPosition,
                    9999));
        }

        // Editing is allowed only while a log has no comments. The more toggle appears only above
        // two comments, because the preview already shows two. For example, with 3 comments edit
        // is disabled and more is visible, while with 2 comments both are shown in full and more
        // is hidden.
        if (item.getCommentNums() < 1) {
            editBtn.setText("修改");
            editBtn.setEnabled(true);
            holder.moreView.setVisibility(View.GONE);
        } else {
            editBtn.setText("无法修改");
            editBtn.setEnabled(false);
            if (item.getCommentNums() > 2) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private String commentPreviewHtml(PeopleLog log) {
        return commentHtml(log, 2);
    }

    /**
     * Builds an icon, a blue header and up to maxLines lines of "user说: text", where -1 means no
     * limit. With commentNums 5 and maxLines 2, the result is the header "全部5条点评" plus the first
     * two comments.
     */
    private String commentHtml(PeopleLog log, int maxLines) {
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<img src='mobile_comment_press'/>");
        if (log.getCommentNums() < 1) {
            html.append(" <font color='blue'>暂无点评</font>");
        } else {
            html.append(" <font color='blue'>全部").append(log.getCommentNums())
                    .append("条点评</font>").append("<br>");
            List<CommentLog> comments = log.getComments();
            // The loop is bounded by the list size, not by commentNums, so a shorter list is
            // rendered in full; a null list gives only the header.
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    if (maxLines != -1 && i >= maxLines) {
                        break;
                    }
                    CommentLog c = comments.get(i);
                    html.append("<b>").append(c.getCommentUser())
                            .append("说: </b>").append(c.getComments())
                            .append("<br>");
                }
            }
        }

        return html.toString();
    }

    /**
     * Ignores the source name and returns the comment icon for every img tag. Bounds are set to
     * the intrinsic size because Html draws an ImageGetter drawable within its bounds.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.mobile_comment_press);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }

    };

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Holds the row position captured at bind time and an action code that selects edit, delete or
     * comment.
     */
    private class ActionClickListener implements View.OnClickListener {

        int position = -1;
        int resId = -1;

        public ActionClickListener(int position, int resId) {
            this.position = position;
            this.resId = resId;
        }

        @Override
        public void onClick(View v) {
            // A PermissionDao is opened for each click and closed on every exit: in each early
            // return and after the switch.
            PermissionDao permission = new PermissionDao(context);
            switch (resId) {
                case 7777:
                    if (!permission.hasPermission("updateMyPeopleLog")) {
                        ToastUtil.showToast("无修改权限", false);
                        permission.close();
                        return;
                    }
                    listener.onEditClick(MoodLogAdapter.this.getItemId(position));
                    break;

                case 8888:

                    if (!(permission.hasPermission("deleteMyPeopleLog"))) {
                        ToastUtil.showToast("无删除权限", false);
                        permission.close();
                        return;
                    }
                    // Deletion needs confirmation; only the positive button removes the row and
                    // sends the request.
                    dialogBuilder = new AlertDialog.Builder(context)
                            .setTitle(R.string.tip)
                            .setMessage(R.string.if_delete)
                            .setPositiveButton(R.string.canfirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is removed locally and the list refreshed
                                            // before the server request is queued, so the list
                                            // changes without waiting for a response.
                                            PeopleLog temp = mDataSource
                                                    .get(position);
                                            long id = temp.getId();
                                            mDataSource.remove(position);
                                            notifyDataSetChanged();

                                            // logIds carries the single log id as a decimal
                                            // string.
                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("logIds", id + "");
                                            UploadTask request = new UploadTask(context, HttpClientManager
                                                    .peekInstance().getHttpClient(),
                                                    context.getString(R.string.action_moodlog_delete),
                                                    null, null, false, true, null, -1);
                                            // A separate request is targeted at the delete
                                            // action with 8888 as its code, then queued through
                                            // addRequest rather than executed in place.
                                            request.updateRequest(
                                                    context.getString(R.string.action_moodlog_delete),
                                                    RequestParams.toNameValuePairs(params), false, true,
                                                    new ResponseListener() {
                                                        @Override
                                                        public void onFail(String msg, int... responseCode) {
                                                            ToastUtil.showToast(msg, false);
                                                        }

                                                        @Override
                                                        public void onReceive(String body, int... responseCode) {
                                                        }
                                                    }, 8888);

                                            HttpClientManager.peekInstance()
                                                    .addRequest(request);

                                        }
                                    }).setNegativeButton(R.string.cancel, null);
                    dialogBuilder.show();

                    break;

                case 9999:

                    if (!permission.hasPermission("commentMyPeopleLog")) {
                        ToastUtil.showToast("无点评权限", false);
                        permission.close();
                        return;
                    }
                    // Opens MoodCommentActivity with the log id and title.
                    // FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once the user leaves
                    // it.
                    PeopleLog temp = (PeopleLog) getItem(position);
                    Intent intent = new Intent(context,
                            MoodCommentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("logId", getItemId(position));
                    intent.putExtra("title", temp.getTitle());
                    context.startActivity(intent);
                    break;
            }
            permission.close();
        }

    }

}
