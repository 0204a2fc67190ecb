/*
 * Feeds an expandable list in which each group is a name and each child is a contact row with
 * avatar, name, online status and a first-letter header. In Select mode it also tracks checks:
 * selectedContacts holds the chosen contacts across all groups, while checkedChildren holds
 * positions for only the group last passed to setSelectedGroup, which rebuilds it together with
 * the letter index. Avatars come from a local folder or are downloaded by a background task that
 * redraws the list once a file exists. Tapping a contact opens a dialog to call, text or start a
 * video meeting.
 */
package com.aldelin.sgcp.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactsFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.AttachmentHelper;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.voip.VoipClientManager;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ContactListAdapter extends BaseExpandableListAdapter {
    /**
     * Contacts checked in Select mode, spanning all groups. It stays null outside Select mode
     * unless setSelectedContacts supplies a list.
     */
    private ArrayList<ContactMobileManage> selectedContacts;
    private List<String> groupNames;
    /**
     * Holds the children of each group, index-aligned with groupNames.
     */
    private List<ArrayList<ContactMobileManage>> childItems;
    private Context context;
    /**
     * Maps a first letter to the index of the first child with that letter in the selected group.
     * buildLetterIndex fills it and getLetterPosition reads it.
     */
    private Map<String, Object> letterIndex;
    /**
     * Holds -1 until setSelectedGroup runs. getGroupView compares it with each group position to
     * decide whether checkedChildren applies to that row.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private Action action;
    /**
     * Keyed by child position within the selected group only, not by group. It is created only in
     * Select mode.
     */
    private SparseBooleanArray checkedChildren;
    /**
     * Check flag per group position. A tap on the group row toggles it, and it is also set when
     * every child of a group is checked.
     */
    private SparseBooleanArray checkedGroups;
    private OnGroupCheckListener listener;

    /**
     * The action decides whether the selection structures exist. With any action other than Select
     * they stay null and every Select branch below is skipped.
     */
    public ContactListAdapter(Context context, List<String> groupNames, List<ArrayList<ContactMobileManage>> childItems, Action action) {
        super();
        this.context = context;
        this.groupNames = groupNames;
        this.childItems = childItems;
        this.action = action;
        letterIndex = new HashMap<String, Object>();
        if (action == Action.Select) {
            checkedChildren = new SparseBooleanArray();
            selectedContacts = new ArrayList<ContactMobileManage>();
            checkedGroups = new SparseBooleanArray();
        }
    }

    /**
     * Index-aligned with getChildView, which reads the same element for the row it binds.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one contact row and reuses the holder of a recycled view. Avatar, check state, status,
     * click handler and header are all set again on every call because a recycled row still
     * carries the previous contact's state.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ContactMobileManage contact = childItems.get(groupPosition).get(
                childPosition);
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_contact_item, parent, false);
            // Left and right padding is 5% of ToastUtil.getScreenSize()[0], rounded to the nearest
            // pixel. For example, 1080 gives 1080*0.05+0.5 = 54.5, which the cast turns into 54.
            convertView.setPadding(
                    (int) (ToastUtil.getScreenSize()[0] * 0.05f + 0.5f), 0,
                    (int) (ToastUtil.getScreenSize()[0] * 0.05f + 0.5f), 0);
            holder = new ContactViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.contants_profile_picture);
            holder.nameView = (TextView) convertView.findViewById(R.id.contacts_item_nick);
            holder.letterView = (TextView) convertView.findViewById(R.id.contacts_item_catalog);
            holder.divider = convertView.findViewById(R.id.contacts_item_catalog_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_check);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            // The check box is made visible only when the row is first inflated; recycled rows
            // keep the visibility they already have.
            if (action == Action.Select) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        convertView.setEnabled(true);
        // The avatar path is the image name appended to ContactsFragment.TAG. It is used only if
        // it canonicalises inside that base folder, so a name such as ../x falls back to the
        // default picture.
        if (contact.getImgName() != null
                && isInsideAvatarFolder(new File(ContactsFragment.TAG + contact.getImgName()))) {
            String path = ContactsFragment.TAG + contact.getImgName();
            File f1 = new File(path);
            if (f1.exists()) {
                // Tagging the view with its path lets the load callback find this row by tag. A
                // row since rebound to another contact no longer matches, so the callback skips
                // it.
                holder.avatar .setTag(path);
               // A non-null return is shown at once. On null the placeholder is shown, and the
               // callback, when it brings a bitmap, sets it on whichever view is still tagged with
               // this path.
               Bitmap bitmap= BitmapLoader.getInstance().loadBitmap(path, null, new BitmapLoader.BitmapLoadCallback() {
                   @Override
                   public void onBitmapLoaded(Bitmap bitmap, String imagePath) {
                       ImageView imageView = (ImageView) parent.findViewWithTag(imagePath);
                       if(bitmap != null && imageView != null) {
                           imageView.setImageBitmap(bitmap);
                       }
                   }
               });
               if(bitmap!=null){
                   holder.avatar.setImageBitmap(bitmap);
               }else{

                   holder.avatar.setImageResource(R.drawable.contacts_profile_picture);
               }
            } else {
                // Clearing the tag stops a late load callback for an earlier contact from landing
                // on this recycled row.
                holder.avatar.setTag(null);
                holder.avatar.setImageResource(R.drawable.contacts_profile_picture);
                // The task downloads into the same path. Once the file exists the whole list is
                // redrawn, and the next bind takes the branch above.
                new ContactImageTask().execute(contact.getHeaderUrl(),contact.getImgName());
            }
        } else {
            holder.avatar.setTag(null);
            holder.avatar.setImageResource(R.drawable.contacts_profile_picture);
        }
        if (action == Action.Select) {
            // The new listener replaces the old one before the setChecked call below, so the stale
            // listener of a recycled row never fires. If that call changes the box, this listener
            // sees a value equal to the stored flag, and the guards make it a no-op.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {//判断该项是否已被勾选
                        // The lookup is by child position only, so it reflects the group last
                        // passed to setSelectedGroup.
                        if (!checkedChildren.get(childPosition, false)) {
                            selectedContacts.add(childItems.get(groupPosition).get(childPosition));
                            checkedChildren.put(childPosition, true);
                            // The group counts as full when no false entry exists and the entry
                            // count equals the group size. For example, a group of 3 with
                            // positions 0, 1 and 2 all true is marked checked. Group rows are
                            // redrawn only in that case.
                            if (checkedChildren.indexOfValue(false) < 0 && childItems.get(groupPosition).size() == checkedChildren.size()) {
                                checkedGroups.put(groupPosition, true);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (checkedChildren.get(childPosition, false)) {
                            selectedContacts.remove(childItems.get(groupPosition).get(childPosition));
                            checkedChildren.put(childPosition, false);
                            // Unchecking clears the group flag only when every position already
                            // has an entry. The size test counts entries and does not read their
                            // values.
                            if (childItems.get(groupPosition).size() == checkedChildren.size()) {
                                checkedGroups.put(groupPosition, false);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            // This restores this position's stored state on a recycled row; an absent entry reads
            // as unchecked.
            holder.checkBox.setChecked(checkedChildren.get(childPosition, false));
        }

        holder.nameView.setText(contact.getName());

        // A login status of "2" shows as online; any other value, null included, shows as offline.
        if ("2".equals(contact.getLoginStatus())) {
            holder.statusView.setText("在线");
            holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.holo_blue_light));
        } else {
            holder.statusView.setText("离线");
            holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.TransparentBlack));
        }
        // A fresh listener on each bind captures this row's contact, so a recycled row never opens
        // the previous contact's dialog.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty number shows a toast instead of the dialog.
                if (contact.getMobileNumber() != null && !contact.getMobileNumber().equals("")) {
                    showContactDialog(contact);
                } else {
                    ToastUtil.show("该用户未设置联系方式!", false);
                }
            }
        });//点击列表项进行显示联系方式,拨打电话，发送短信

        // The letter must be non-null for children after the first, because equals is called on
        // it.
        String firstZm = contact.getFirstZm();

        // A header shows on the first child and wherever the letter differs from the previous
        // child. For example, letters A, A, B show headers on rows 0 and 2.
        if (childPosition == 0) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(firstZm);
        } else if (firstZm.equals(childItems.get(groupPosition).get(childPosition - 1).getFirstZm())) {
            holder.divider.setVisibility(View.GONE);
            holder.letterView.setVisibility(View.GONE);

        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(firstZm);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This returns 0 only when the whole outer list is null.
        return null == childItems ? 0 : childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return null == groupNames ? 0 : groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates a new row on every call without using convertView, so each group row is built fresh
     * with the current expand and check state.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(
                R.layout.expandablelistview_group_item_layout, null);
        TextView orgName = (TextView) convertView.findViewById(R.id.contacts_org);
        LinearLayout contactsOrgLayout = (LinearLayout) convertView.findViewById(
                R.id.layout_contacts_org_check);
        ImageView checkedState = (ImageView) convertView.findViewById(R.id.checked_state);
        if (isExpanded) {
            orgName.setCompoundDrawablesWithIntrinsicBounds(context
                    .getResources().getDrawable(R.drawable.expandable_selected), null, null, null);
        } else {
            orgName.setCompoundDrawablesWithIntrinsicBounds(context
                    .getResources().getDrawable(R.drawable.expandable_normal), null, null, null);
        }
        orgName.setText(groupNames.get(groupPosition));
        if (action == Action.Select) {
            contactsOrgLayout.setVisibility(View.VISIBLE);
            // Toggles the stored flag and reports the new value to the listener. The row's image
            // is not changed here; it changes on the next getGroupView call.
            contactsOrgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkedGroups.get(groupPosition, false)) {
                        checkedGroups.put(groupPosition, false);
                    } else {
                        checkedGroups.put(groupPosition, true);
                    }
                    if (listener != null) {
                        listener.onGroupChecked(checkedGroups.get(groupPosition, false), groupPosition);
                    }
                }
            });
            // The stored flag picks the icon first; the block below can then override it for the
            // selected group.
            if (checkedGroups.get(groupPosition, false)) {
                checkedState.setImageResource(R.drawable.contact_checked);
            } else {
                checkedState.setImageResource(R.drawable.contact_check_normal);
            }
            // For the selected group, whose children checkedChildren holds, the stored flag is
            // overridden when every child is checked. A group with no children is never marked
            // checked this way.
            if (groupPosition == selectedGroup && childItems.get(groupPosition).size() > 0 && childItems.get(groupPosition).size() == checkedChildren.size() && checkedChildren.indexOfValue(false) < 0) {
                checkedState.setImageResource(R.drawable.contact_checked);
                checkedGroups.put(groupPosition, true);
            }
        } else {
            contactsOrgLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rebuilds the letter index for one group and keeps the first index seen for each letter. For
     * example, letters A, A, B give A->0 and B->2. In Select mode it then rebuilds checkedChildren
     * for the same group.
     */
    private void buildLetterIndex(int groupPosition) {
        letterIndex.clear();
        // A null group leaves the index empty and also skips the checked-children sync.
        if (childItems.get(groupPosition) == null) {
            return;
        }
        for (int i = 0; i < childItems.get(groupPosition).size(); i++) {
            String zm = childItems.get(groupPosition).get(i).getFirstZm();
            if (!letterIndex.containsKey(zm)) {
                letterIndex.put(zm, i);
            }
        }

        if (action == Action.Select) {
            syncCheckedChildren(groupPosition);
        }
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    /**
     * This returns the adapter's own list reference, so callers see and change the same selection
     * the check boxes update.
     */
    public ArrayList<ContactMobileManage> getSelectedContacts() {
        return selectedContacts;
    }

    public List<ArrayList<ContactMobileManage>> getChildItems() {
        return childItems;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Rows handle taps through the listener set in getChildView rather than through the list's
     * child-click handling.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /*** 显示联系方式 **/
    private void showContactDialog(final ContactMobileManage contact) {
        final String phoneNumber = contact.getMobileNumber();
        DialogBuilder builder = new DialogBuilder(context);
        builder.enableCloseIcon();
        builder.setTitleRes(R.string.operation);
        builder.setItemList(context.getResources().getStringArray(R.array.contact_phone),
                new DialogBuilder.ItemClickListener() {

                    @Override
                    public boolean onItemChosen(AdapterView<?> adapter, View view,
                                                int position, boolean byUser) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:
                                // The call is started only inside the subscriber, after the grant
                                // result arrives; a denial shows a toast instead.
                                RxPermissions.getInstance(context)
                                        .request(Manifest.permission.CALL_PHONE)
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean granted) {
                                                if (granted) {//申请权限通过
                                                    intent.setAction(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse("tel:" + phoneNumber));
                                                    context.startActivity(intent);
                                                } else {//申请权限失败
                                                    ToastUtil.show("未获取到拨打电话的权限", false);
                                                }
                                            }
                                        });
                                break;
                            case 1:
                                intent.setAction(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("smsto:" + phoneNumber));
                                context.startActivity(intent);
                                break;
                            case 2:

                                // Checks run in order: the contact needs a user id, must not be
                                // the current user, and the push SDK and VoIP client must be
                                // logged in. Each failed check shows its own toast instead of
                                // calling.
                                if (TextUtils.isEmpty(contact.getFromUserId())) {
                                    ToastUtil.show("该账号不是有效的系统用户，无法进行视频通话！", false);
                                } else if (CommonVariable.currentUser != null && !contact.getFromUserId().equals(String.valueOf(CommonVariable.currentUser.getId()))) {

                                    if (MsgPushManager.getInstance() == null
                                            || MsgPushManager.getInstance().getMsgConfig() == null
                                            || MsgPushManager.getInstance().getUserInfo() == null
                                            || TextUtils.isEmpty(MsgPushManager.getInstance().getUserName())
                                            || !VoipClientManager.isLogin()) {
                                        ToastUtil.show("用户未登录视频通话", false);
                                    } else {
                                        List<CallMessageInfo.Member> members = new ArrayList<>();
                                        // The member list holds only the tapped contact,
                                        // identified by its user id and name.
                                        members.add(new CallMessageInfo.Member(String.valueOf(contact.getFromUserId()), contact.getName()));
                                        VoipClientManager.startVideoMeeting(context,members,false);
                                    }
                                } else {
                                    ToastUtil.show("自己不可以呼叫自己！", false);
                                }

                                break;
                            default:
                                break;

                        }
                        return false;
                    }
                });
        builder.show2();
    }

    /**
     * Stores the group and rebuilds the letter index and, in Select mode, checkedChildren for it.
     * This must run before that group's check boxes are used, since they read checkedChildren by
     * position.
     */
    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
        buildLetterIndex(selectedGroup);
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    /**
     * Swaps in a new child list and redraws. checkedChildren and the letter index keep their old
     * positions until setSelectedGroup runs again.
     */
    public void replaceChildren(int groupPosition, ArrayList<ContactMobileManage> childItems) {
        this.childItems.set(groupPosition, childItems);
        notifyDataSetChanged();
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    /**
     * Sets true at each position whose contact id matches a selected contact, comparing ids as
     * strings. For example, selected ids 7 and 9 against group ids 5, 7, 9 give true at positions
     * 1 and 2. Unmatched positions are left absent rather than set false, and a null
     * selectedContacts becomes an empty list.
     */
    public void syncCheckedChildren(int groupPosition) {
        checkedChildren.clear();
        if (selectedContacts != null) {
            for (ContactMobileManage selectedContact : selectedContacts) {
                for (int i = 0; i < childItems.get(groupPosition).size(); i++) {
                    // Both ids must be non-null because toString is called on each.
                    if (selectedContact.getId().toString().equals(childItems.get(groupPosition).get(i).getId().toString())) {
                        checkedChildren.put(i, true);
                    }
                }
            }
        } else {
            selectedContacts = new ArrayList<ContactMobileManage>();
        }
    }

    /**
     * The new list becomes the one the check listeners add to and remove from. checkedChildren
     * changes only on the next syncCheckedChildren or setSelectedGroup call.
     */
    public void setSelectedContacts(ArrayList<ContactMobileManage> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    private class ContactViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView letterView;
        TextView statusView;
        View divider;
        CheckBox checkBox;
    }

    //获取真实头像
    private class ContactImageTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... values) {
            String headerUrl = values[0];
            if(headerUrl==null|| values[0].equals("")){
                return null;
            }else{
                // The folder check is repeated here because this task writes the file under a name
                // supplied by its caller.
                if (values[1] == null || !isInsideAvatarFolder(new File(ContactsFragment.TAG + values[1]))) {
                    return null;
                }
                InputStream is = null;
                try {
                    is = AttachmentHelper.openUrlStream(values[0]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
                if(is==null){
                    return null;
                }


                File f = new File(ContactsFragment.TAG  + values[1]);
                FileOutputStream fos = null;
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];

                int len = -1;
                try {
                    fos = new FileOutputStream(f);
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } catch (FileNotFoundException e) {
                    // When the file cannot be opened for writing, the File is still returned;
                    // onPostExecute checks exists() before redrawing.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write failure deletes the partial file and returns null, so no
                    // redraw follows.
                    f.delete();
                    f = null;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return f;
            }
        }


        @Override
        protected void onPostExecute(File result) {
            // Redrawing lets getChildView find the new file and load it from disk.
            if (result != null && result.exists()) {
                ContactListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Decides whether a file's canonical path lies under the avatar folder. When TAG ends with a
     * separator, TAG itself is the folder; otherwise TAG is treated as a file-name prefix and its
     * parent directory is used. The trailing separator added below stops a sibling such as
     * /avatars2/x from matching /avatars.
     */
    private static boolean isInsideAvatarFolder(File file) {
        String base = ContactsFragment.TAG;
        File baseDir = base.endsWith(File.separator)
                ? new File(base)
                : new File(base).getAbsoluteFile().getParentFile();
        if (baseDir == null) {
            return false;
        }
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve "..", so a name that climbs out of the folder fails this
            // prefix test.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the first child index for a letter in the selected group, or -1 when the letter has
     * no entry, for example before setSelectedGroup has run.
     */
    public int getLetterPosition(String zm) {
        if (letterIndex.containsKey(zm)) {
            return (Integer) letterIndex.get(zm);
        }
        return -1;
    }

    public void setOnGroupCheckListener(OnGroupCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Positions refer to the selected group only, and the live array is returned.
     */
    public SparseBooleanArray getCheckedChildren() {
        return checkedChildren;
    }

    /**
     * Called after a group row toggles its flag, with the new flag and the group position.
     */
    public interface OnGroupCheckListener {
        void onGroupChecked(boolean isChecked, int groupPosition);
    }

}
