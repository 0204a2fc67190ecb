/*
 * Manages where local and remote video is drawn during a call: one big view, one small floating
 * view, and a scrollable row holding one view per user. The other methods use the room, the
 * context and the containers, so setRtcSession and attachActivity have to run first.
 * updateUserList builds the first ordering and layout. After that, addUsers, removeUser and
 * onStreamAdded move video views between the local sender and each remote puller's sink as members
 * come and go. The shared layoutMode field records which layout is active, and the add and remove
 * paths switch it when the member count crosses two.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.rtc.sdk.media.RtcVideoView;
import com.aldelin.rtc.sdk.media.LocalMediaSource;
import com.aldelin.rtc.sdk.media.StreamPuller;
import com.aldelin.rtc.sdk.media.PushSession;
import com.aldelin.rtc.sdk.media.RemoteVideoStream;
import com.aldelin.rtc.sdk.media.RtcPeer;
import com.aldelin.rtc.sdk.media.preset.VideoParams;
import com.aldelin.rtc.sdk.media.preset.VideoPreset;
import com.aldelin.voip.prefs.SettingsStore;
import com.aldelin.voip.widget.VideoCallStyleItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.webrtc.SurfaceViewRenderer;

/**
 * 介绍：管理界面的音视频渲染
 */
public class CallRenderController {

  /**
   * Holds the big render item and is also the anchor the popup menu is shown at.
   */
  private FrameLayout bigRenderContainer;
  private FrameLayout smallRenderContainer;

  /**
   * Shows the caller, or self when no other user is the caller; the per-user state setters compare
   * its info by reference.
   */
  private BigRenderItem bigItem;

  /**
   * Ordered members as built by updateUserList: self first, then the caller, then the others;
   * removeUser promotes index 0 to the big view.
   */
  private final ArrayList<VoipUserStatusInfo> userStatusList = new ArrayList<>();
  /**
   * Keyed by userId; a later put for the same id replaces the earlier item.
   */
  private final ConcurrentMap<String, UserRenderItem> renderItemMap =
      new ConcurrentHashMap<>();/*用户渲染对象列表*/

  private SmallRenderItem smallItem;

  private Context context;
  private ViewGroup scrollContainer;
  private LinearLayout renderContainer;

  /**
   * updateUserList sets this from the list size and addUsers and removeUser change it;
   * onStreamAdded reads it to choose which views receive a new stream.
   */
  private int layoutMode = 1;//1:容器，2：小浮窗

  private int screenWidth;
  private int screenHeight;

  private Room rtcSession;  /*实时通信对象*/

  private String selfUserId;
  private CallActionPopup popupMenu;

  /**
   * Shared by the small item and every row item; an open popup is dismissed first so it can be
   * re-shown with the newly clicked member's info.
   */
  VideoCallStyleItemView.OnMoreButtonClickListener styleItemListener = (model) -> {
    if (popupMenu.isShowing()) {
      popupMenu.dismiss();
    }
    popupMenu.setInfo(model);
    popupMenu.showAt(bigRenderContainer);
  };

  /**
   * Detaches the small view from whatever feeds it: the local sender when it showed self,
   * otherwise that member's puller sink. The source is found through smallItem.info, which is read
   * before clear and unbind run.
   */
  private void clearSmallRender() {
    if (smallItem.info != null) {
      if (smallItem.info.isSelf) {/*小浮窗为本人*/
        if (rtcSession.getMediaSession().getSender() != null) {
          rtcSession.getMediaSession().getSender().removeRenderer(smallItem.getVideoView());
        }
      } else {/*小浮窗为其他人*/
        StreamPuller streamPuller = rtcSession.getStream(smallItem.info.userId);
        if (streamPuller != null && streamPuller.getSink() != null) {
          streamPuller.getSink().removeRenderer(smallItem.getVideoView(), true);
        }
      }
    }
    smallItem.clear();
    smallItem.unbind();
    smallRenderContainer.removeAllViews();
    smallRenderContainer.setVisibility(View.GONE);
  }

  /**
   * Caches the default display size in pixels; attachActivity calls it once it has a context.
   */
  private void updateScreenSize() {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    screenWidth = wm.getDefaultDisplay().getWidth();
    screenHeight = wm.getDefaultDisplay().getHeight();
  }

  /**
   * Reorders the given list in place and rebuilds the layout. Example: [A, self, B as caller]
   * becomes [self, B, A], and three users select the scrolling container. With two or fewer users
   * the big/small layout is used instead.
   */
  public void updateUserList(List<VoipUserStatusInfo> userList) {/*初始化用户列表*/
    // Only the status list is cleared; renderItemMap keeps earlier items until the same userId is
    // put again.
    userStatusList.clear();
    ArrayList<SurfaceViewRenderer> renderers = new ArrayList<>();

    VoipUserStatusInfo selfUserInfo = null;
    VoipUserStatusInfo callerUserInfo = null;
    if (userList != null && userList.size() > 0) {
      ArrayList<VoipUserStatusInfo> others = new ArrayList<>();
      for (int i = 0; i < userList.size(); ++i) {
        VoipUserStatusInfo userInfo = userList.get(i);
        if (userInfo.isSelf) {  /*本人信息*/
          selfUserInfo = userInfo;
        }
        if (userInfo.isCaller) {/*呼叫人信息*/
          callerUserInfo = userInfo;
        }
        // A user who is both self and caller is only placed as self.
        if (userInfo.isSelf == false && userInfo.isCaller == false) {
          others.add(userInfo);/*其他人信息*/
        }
      }
      // The caller's list is changed in place and ends up holding the reordered members.
      userList.clear();
      userList.addAll(others);
      if (selfUserInfo != null) {
        userList.add(0, selfUserInfo);
      }
      // When self is absent and there are no others, the list is still empty here, so a lone
      // caller is not added back.
      if (callerUserInfo != null && !callerUserInfo.isSelf && userList.size() > 0) {
        userList.add(1, callerUserInfo);
      }
      userStatusList.addAll(userList);

      for (VoipUserStatusInfo item : userStatusList) {/*遍历所有用户列表，初始化音视频流对象*/
        UserRenderItem renderItem = createRenderItem(item);
        renderItemMap.put(item.userId, renderItem);
      }

      if (callerUserInfo != null) {  /*有呼叫人*/
        bigItem.setInfo(callerUserInfo); /*主界面显示呼叫人*/
      } else { /*无呼叫人（本人为呼叫人）*/
        bigItem.setInfo(selfUserInfo); /*主界面显示本人*/
      }
/**************************************************************************************************/
      if (userList.size() <= 2) {   /*用户组数为2，展示本人和对方*/
        // In the two-person layout the small window shows whichever of the two is not the caller.
        // Example: with [self, caller] self goes small and the caller fills the big view.
        layoutMode = 2;
        VoipUserStatusInfo userInfo1 = userList.get(0);
        if (userList.size() == 1) {  /*本人*/
          clearSmallRender();/*手机上显示了本人，不需要小浮窗显示本人*/
        } else {
          VoipUserStatusInfo userInfo2 = userList.get(1);
          if (userInfo2.isCaller) {
            smallItem.setInfo(userInfo1);
          } else {
            smallItem.setInfo(userInfo2);
          }
          smallRenderContainer.removeAllViews();
          smallRenderContainer.addView(smallItem.getView());
          smallRenderContainer.setVisibility(View.VISIBLE);
        }
        renderContainer.removeAllViews();
        scrollContainer.setVisibility(View.INVISIBLE);
        // The local sender gets one renderer: the big view when self is shown large, otherwise the
        // small view, which in this branch holds self.
        if (callerUserInfo == null || callerUserInfo.isSelf) {
          renderers.add(getBigVideoView());
        } else {
          renderers.add(getSmallVideoView());
        }
      } else {/*组呼人数为3及3以上*/
        // Container mode: the row items are added in list order, so self's row comes first.
        layoutMode = 1;
        for (VoipUserStatusInfo item : userList) {
          RenderItem renderItem = renderItemMap.get(item.userId);
          if (renderItem != null) {
            renderContainer.addView(renderItem.getView());
          }
        }
        scrollContainer.setVisibility(View.VISIBLE);
        // Self's row item receives local video in this mode; the big view is added as well when
        // self is the user shown large.
        renderers.add(getUserVideoView(selfUserInfo.userId));
        if (callerUserInfo == null || callerUserInfo.isSelf) {  //视频渲染器中有主界面
          renderers.add(getBigVideoView());
        }
      }
    }

    // Replaces the sender's renderer set with the list built above; a null or empty userList
    // leaves the sender with no renderers.
    PushSession oldSession = rtcSession.getMediaSession();
    if (oldSession != null && oldSession.getSender() != null) {
      oldSession.getSender().removeAllRenderers(true);/*删除所有显示渲染器*/
      oldSession.getSender().addRenderers(renderers);/*渲染列表中增加渲染器*/
    }

    if (selfUserInfo != null) {
      // STATE_PLAY is one of the two states hasActiveRemoteUser counts as active.
      setUserUiState(selfUserInfo.userId, VoipUserStatusInfo.UIState.STATE_PLAY);
    }
  }

  /**
   * Drops a member's render item, status and stream, then repairs the layout. If the caller left,
   * the first remaining member takes the big view. With two members left the small window is
   * rebuilt, and with one left it is cleared.
   */
  public void removeUser(String userId) {
    VoipUserStatusInfo currentCaller = null;
    VoipUserStatusInfo currentTalking = null;
    RenderItem renderItem = null;
    /************************************用户列表中去除指定用户**************************************/
    if (renderItemMap.containsKey(userId)) {
      renderItem = renderItemMap.remove(userId);
      if (renderItem != null) {
        VoipUserStatusInfo userInfo = renderItem.info;
        // ArrayList.remove matches by equals against the info held in the removed render item.
        userStatusList.remove(userInfo);
        if (userInfo != null && userInfo.isCaller) {
          currentCaller = userInfo;
        }
        renderContainer.removeView(renderItem.getView());
        renderItem.release();

        rtcSession.removeStream(userInfo.userId);
      }
    }
    /********************************************************************************************/
    //如果退出的用户是呼叫人，则列表中的第一个用户显示到主窗口
    if (currentCaller != null && userStatusList.size() > 0) {
      currentTalking = userStatusList.get(0);
      bigItem.clear();
      //旧的渲染解绑
      StreamPuller streamPuller = rtcSession.getStream(currentTalking.userId);
      if (streamPuller != null && streamPuller.getSink() != null) {
        streamPuller.getSink().removeRenderer(bigItem.getVideoView());
      }
      bigItem.setInfo(currentTalking); //设置主窗口
      //新的渲染绑定到主窗口显示
      bigItem.getVideoView().setZOrderMediaOverlay(false);
      bigItem.getVideoView().setScalingType(RtcVideoView.ScaleType.SCALE_ASPECT_FILL);
      if (rtcSession.getMediaSession().getSender() != null) {
        rtcSession.getMediaSession().getSender().addRenderer(getBigVideoView());
      }
    }
    /*************************************2人视图*******************************************/
    if (userStatusList.size() == 2) {
      layoutMode = 2;
      smallItem.clear();
      VoipUserStatusInfo userInfo1 = null;
      VoipUserStatusInfo userInfo2 = null;
      for (Map.Entry<String, UserRenderItem> obj : renderItemMap.entrySet()) {
        RenderItem item = obj.getValue();
        if (item.info != null && item.info.isSelf) {  //本人
          userInfo1 = item.info;
          //自己，先移除本人的渲染器
          if (rtcSession.getMediaSession().getSender() != null) {
            rtcSession.getMediaSession().getSender().removeRenderer(item.getVideoView(), true);
          }
        }

        if (item.info != null && !item.info.isSelf) {   //他人
          userInfo2 = item.info;
          //他人，先移除他人的渲染器
          StreamPuller streamPuller = rtcSession.getStream(userInfo2.userId);
          if (streamPuller != null && streamPuller.getSink() != null) {
            streamPuller.getSink().removeRenderer(item.getVideoView(), true);
          }
        }
      }

      // The other member goes small unless they are the caller, in which case self goes small.
      // removeAllRenderers also drops any other view bound to that source. Example: self and
      // caller B remain, so only the small view keeps self's local video.
      if (userInfo2 != null && !userInfo2.isCaller) {  //他人非呼叫人
        StreamPuller streamPuller = rtcSession.getStream(userInfo2.userId);//然后添加渲染器到小浮窗
        if (streamPuller != null && streamPuller.getSink() != null) {
          streamPuller.getSink().removeAllRenderers(true);
          streamPuller.getSink().addRenderer(smallItem.getVideoView());
        }
        smallItem.setInfo(userInfo2);//设置小浮窗对象的用户信息为他人
      } else { //否则显示自己
        if (rtcSession.getMediaSession().getSender() != null) {//先移除渲染器
          rtcSession.getMediaSession().getSender().removeAllRenderers(true);
          rtcSession.getMediaSession().getSender().addRenderer(smallItem.getVideoView());
        }//然后添加渲染器到小浮窗
        smallItem.setInfo(userInfo1);//设置小浮窗对象的用户信息为本人
      }
      smallRenderContainer.removeAllViews();
      smallRenderContainer.addView(smallItem.getView());
      smallRenderContainer.setVisibility(View.VISIBLE);
      renderContainer.removeAllViews();
      scrollContainer.setVisibility(View.INVISIBLE);
    } else if (userStatusList.size() == 1) {
      // Only self remains, so the floating window has nothing left to show.
      clearSmallRender();
    }
  }

  /**
   * 开始本地音视频流
   */
  public void startLocalStream() {
    // Any failure, including a malformed resolution string, is caught and logged here and not
    // rethrown.
    try {
      // The resolution chosen in the VoIP settings ("720x1280": width x height) is the one captured.
      String resolution = SettingsStore.getInstance(context).getString(VoipConstant.RESOLUTION);
      if (!TextUtils.isEmpty(resolution)) {
        // A value with no 'x' gives a single element, so reading size[1] throws and control lands
        // in the catch block.
        String[] size = resolution.split("x");
        // Writes the shared static SdkConfig.settings rather than a setting held by this
        // controller.
        SdkConfig.settings.videoQuality = new VideoPreset(new VideoParams(Integer.parseInt(size[0]),
            Integer.parseInt(size[1]), VideoParams.FpsRange.HIGH_RANGE));
      }
      LocalMediaSource localMediaSource = new LocalMediaSource(context);/*本地音视频*/
      PushSession pushSession = new PushSession(context); /*推流*/
      pushSession.setSender(localMediaSource);
      // The push session is connected before being bound to the room; the room session itself only
      // starts in startPublishing.
      pushSession.connect();
      rtcSession.bindMediaSession(pushSession);
    } catch (Exception ex) {
      Log.e("CallRenderController", "startLocalStream failed", ex);
    }
  }

  /**
   * 开始推送本地音视频流
   */
  public void startPublishing() {
    // Only starts the room session; local capture and the push session come from startLocalStream.
    rtcSession.startSession();
  }

  /**
   * Casts the context to Activity for findViewById. It looks up the four containers, creates the
   * big and small items, and builds the popup whose action codes lead to subscribe calls or
   * CallActivity member changes.
   */
  public void attachActivity(Context context, boolean hasPermission) {
    this.context = context;
    updateScreenSize();

    Activity activity = (Activity) context;

    scrollContainer = activity.findViewById(R.id.call_render_scroll_container);
    // Setting a listener, even an empty one, makes the view clickable, so it consumes taps.
    scrollContainer.setOnClickListener(v -> {

    });

    renderContainer = activity.findViewById(R.id.call_render_container); /*调度中用户的渲染列表*/

    bigRenderContainer = activity.findViewById(R.id.call_big_render_container);/*组呼界面的大渲染view*/
    smallRenderContainer = activity.findViewById(R.id.call_small_render_container);
    smallRenderContainer.setOnClickListener(v -> {

    });
    // The small window stays hidden until a two-person layout fills it.
    smallRenderContainer.setVisibility(View.GONE);
      /*本地大的渲染参数*/
    bigItem = new BigRenderItem(context);
    bigItem.getVideoView().setZOrderMediaOverlay(false);/*当显示RtcVideoView时，这一步不要忘了*/
    bigItem.getVideoView().setScalingType(RtcVideoView.ScaleType.SCALE_ASPECT_FILL);
    bigRenderContainer.addView(bigItem.getView());

    // Not added to any container here; updateUserList, addUsers and removeUser attach it when a
    // two-person layout needs it.
    smallItem = new SmallRenderItem(context);
    smallItem.setMoreListener(styleItemListener);

    popupMenu = new CallActionPopup(context, (model, action) -> {
      switch (action) { /*0表示取消点击，1表示切换查看视频，2表示切换语音，3表示在容器中看，4表示在小浮窗中看，5:表示踢用户出会议*/
        case 1: /*切换查看视频*/
          if (rtcSession != null && model != null) {
            // Sends the inverse of the member's current enableVideo flag as the first argument,
            // with the second fixed to true.
            rtcSession.subscribeWithOptions(!model.enableVideo, true, new String[]{model.userId});
          }
          break;
        case 2:/*切换语音*/
          if (rtcSession != null && model != null) {
            // Sends the inverse of enableMicphone as the second argument, with the first fixed to
            // true.
            rtcSession.subscribeWithOptions(true, !model.enableMicphone, new String[]{model.userId});
          }
          break;
        case 3:  /*在容器中查看*/
          if (rtcSession != null && model != null) {
            rtcSession.subscribe(new String[]{model.userId});
          }
          break;
        case 4:   /*在小浮窗中查看*/
          // Acts only when the context is a CallActivity; otherwise the choice has no effect.
          if (rtcSession != null && model != null && context instanceof CallActivity) {
            ((CallActivity) context).addMemberStatus(model);
          }
          break;
        case 5: /*踢用户退出会议*/
          if (rtcSession != null && model != null && context instanceof CallActivity) {
            ((CallActivity) context).removeMemberStatus(model);
          }
          break;
        case 0:
          break;
      }
    });
  }

  /**
   * Read by onStreamAdded in container mode, where a stream from this id also feeds the big view.
   */
  public void setSelfUserId(String selfUserId) {
    this.selfUserId = selfUserId;
  }

  /**
   * Appends members and their render items, then wires their video. In two-person mode, passing
   * two members switches to the container and re-attaches everyone; otherwise the newcomer goes to
   * the small window. In container mode each newcomer's row is appended.
   */
  public void addUsers(List<VoipUserStatusInfo> addList) {
    if (addList == null || addList.isEmpty()) {
      return;
    }
    // Snapshot taken before the append so members already present can be told apart from those in
    // addList.
    ArrayList<VoipUserStatusInfo> oldList = new ArrayList<>(userStatusList);
    userStatusList.addAll(addList);
    /**************加入会议列表中****************************/
    for (VoipUserStatusInfo item : addList) {/*加入新成员视频渲染器*/
      UserRenderItem renderItem = createRenderItem(item);
      renderItemMap.put(item.userId, renderItem);
    }
    /******************************************************/
    if (layoutMode == 2) {  /*双人模式*/
      // Example: self and B are in two-person mode and C joins, giving size 3. The small window is
      // torn down and self, B and C each get a row item.
      if (userStatusList.size() > 2) {
        layoutMode = 1;/*成员大于2，换成容器模式*/
        clearSmallRender();
        renderContainer.removeAllViews();

        for (VoipUserStatusInfo item : oldList) {  /*已经存在的成员*/
          RenderItem renderItem = renderItemMap.get(item.userId);
          if (renderItem != null) {
            // Self's row is added to the sender without clearing the sender's other renderers.
            if (item.isSelf) {  /*本人*/
              if (rtcSession.getMediaSession().getSender() != null) {
                rtcSession.getMediaSession().getSender().addRenderer(renderItem.getVideoView());
              }
            } else {
              StreamPuller streamPuller = rtcSession.getStream(item.userId);
              if (streamPuller != null && streamPuller.getSink() != null) {
                streamPuller.getSink().addRenderer(renderItem.getVideoView());/*对于远端流，新增渲染器*/
              }
            }
            renderContainer.addView(renderItem.getView());
          }
        }
        for (VoipUserStatusInfo item : addList) { /*新加入的成员*/
          RenderItem renderItem = renderItemMap.get(item.userId);
          if (renderItem != null) {
            StreamPuller streamPuller = rtcSession.getStream(item.userId);/*拉流对象。远端流，渲染放到sink中*/
            if (streamPuller != null && streamPuller.getSink() != null) {
              // Each newcomer's sink is cleared first so its video shows only in its own row.
              streamPuller.getSink().removeAllRenderers(true);
              streamPuller.getSink().addRenderer(renderItem.getVideoView()); /*新增加远端流渲染器*/
            }
            renderContainer.addView(renderItem.getView());
          }
        }
        scrollContainer.setVisibility(View.VISIBLE);
      } else {
        // Only the first entry of addList is placed in the small window.
        VoipUserStatusInfo userInfo = addList.get(0);
        smallItem.clear();
        StreamPuller streamPuller = rtcSession.getStream(userInfo.userId);/*拉流对象。远端流，渲染放到sink中*/
        if (streamPuller != null && streamPuller.getSink() != null) {
          streamPuller.getSink().removeAllRenderers(true);
          streamPuller.getSink().addRenderer(smallItem.getVideoView()); /*新增加远端流渲染器*/
        }
        smallItem.setInfo(userInfo);
        smallRenderContainer.removeAllViews();
        smallRenderContainer.addView(smallItem.getView());
        smallRenderContainer.setVisibility(View.VISIBLE);
        renderContainer.removeAllViews();
        scrollContainer.setVisibility(View.INVISIBLE);
      }
    } else {
      for (VoipUserStatusInfo item : addList) {
        RenderItem renderItem = renderItemMap.get(item.userId);
        if (renderItem != null) {
          StreamPuller streamPuller = rtcSession.getStream(item.userId);/*拉流对象。远端流，渲染放到sink中*/
          if (streamPuller != null && streamPuller.getSink() != null) {
            streamPuller.getSink().removeAllRenderers(true);
            streamPuller.getSink().addRenderer(renderItem.getVideoView());/*新增加远端流渲染器*/
          }
          renderContainer.addView(renderItem.getView());
        }
      }
    }
  }

  /**
   * Returns false for an empty list or for one that holds only self.
   */
  public boolean hasActiveRemoteUser() {
    for (VoipUserStatusInfo item : userStatusList) {
      if (item.isSelf) continue;
      // Any remote user in STATE_JOIN or STATE_PLAY counts as active; self is ignored.
      if (item.uiState == VoipUserStatusInfo.UIState.STATE_JOIN || item.uiState == VoipUserStatusInfo.UIState.STATE_PLAY) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each item gets the shared more-button listener, so the popup opens with that member's info.
   */
  private UserRenderItem createRenderItem(VoipUserStatusInfo info) {
    UserRenderItem render = new UserRenderItem(context);
    render.setMoreListener(styleItemListener);
    render.setInfo(info);

    return render;
  }

  /**
   * Updates the row item, then refreshes the big or small item if it holds the same info object;
   * the match is by reference (==), not by userId.
   */
  public void setUserVideoState(String userId, boolean enabled) {
    if (userId == null) {
      return;
    }
    if (renderItemMap.containsKey(userId)) {
      UserRenderItem renderItem = renderItemMap.get(userId);
      if (renderItem == null) {
        return;
      }
      renderItem.setVideoState(enabled);
      if (renderItem.info != null && renderItem.info == bigItem.info) {
        bigItem.refresh();
      }
      if (renderItem.info != null && renderItem.info == smallItem.info) {
        smallItem.refresh();
      }
    }
  }

  /**
   * Returns null when the user has no render item in the map.
   */
  public RtcVideoView getUserVideoView(String userId) {
    if (renderItemMap.containsKey(userId)) {
      UserRenderItem renderItem = renderItemMap.get(userId);
      if (renderItem != null) {
        return renderItem.getVideoView();
      }
    }
    return null;
  }

  /**
   * Returns null only before attachActivity has created the small item.
   */
  public RtcVideoView getSmallVideoView() {
    RenderItem renderItem = smallItem;
    if (renderItem != null) {
      return renderItem.getVideoView();
    }
    return null;
  }

  /**
   * Linear search of the status list; the first entry with an equal userId wins.
   */
  public VoipUserStatusInfo findUserStatus(String userId) {
    if (userId == null) {
      return null;
    }
    for (VoipUserStatusInfo item : userStatusList) {
      if (userId.equals(item.userId)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Same flow as setUserVideoState, applied to the UI state value.
   */
  public void setUserUiState(String userId, int uiState) {
    if (userId == null) {
      return;
    }
    if (renderItemMap.containsKey(userId)) {
      UserRenderItem renderItem = renderItemMap.get(userId);
      if (renderItem == null) {
        return;
      }
      renderItem.setUiState(uiState);
      if (renderItem.info != null && renderItem.info == bigItem.info) {
        bigItem.refresh();
      }
      if (renderItem.info != null && renderItem.info == smallItem.info) {
        smallItem.refresh();
      }
    }
  }

  /**
   * Same flow as setUserVideoState, applied to the audio flag.
   */
  public void setUserAudioState(String userId, boolean enabled) {
    if (userId == null) {
      return;
    }
    if (renderItemMap.containsKey(userId)) {
      UserRenderItem renderItem = renderItemMap.get(userId);
      if (renderItem == null) {
        return;
      }
      renderItem.setAudioState(enabled);
      if (renderItem.info != null && renderItem.info == bigItem.info) {
        bigItem.refresh();
      }
      if (renderItem.info != null && renderItem.info == smallItem.info) {
        smallItem.refresh();
      }
    }
  }

  public RtcVideoView getBigVideoView() {
    RenderItem renderItem = bigItem;
    if (renderItem != null) {
      return renderItem.getVideoView();
    }
    return null;
  }

  /**
   * Creates and starts a puller for a newly publishing remote member, with target views chosen by
   * layout. It skips members that already have a stream, are not publishing, have no URL, or are
   * the signed-in SDK account.
   */
  public void onStreamAdded(final Room.Member member) {/*远端流加入会议*/
    //该远端流已经存在，则不再处理
    RtcVideoView videoView = getUserVideoView(member.memberId);
    if (rtcSession.hasStream(member.memberId)) {
      return;
    }

    if (member.publishState == null || member.publishState.publishing == false) {
      return;
    }
    if (TextUtils.isEmpty(member.streamUrl) || member.memberId.equals(SdkConfig.account.getUserId())) {
      return;
    }
    StreamPuller streamPuller = null;
    // In two-person mode a puller is made only when the member is shown small or big. Otherwise no
    // stream is registered, so hasStream stays false and a later call can still add one.
    if (layoutMode == 2) {
      if (smallItem.info != null && member.memberId.equals(smallItem.info.userId)) {
        smallItem.clear();
        streamPuller = createRendererPlayer(smallItem.getVideoView(), member.streamUrl);
      } else if (bigItem.info != null && member.memberId.equals(bigItem.info.userId)) { //渲染主窗口
        streamPuller = createRendererPlayer(bigItem.getVideoView(), member.streamUrl);
      }
    } else {
      if (member.memberId.equals(selfUserId)) {
        ArrayList<SurfaceViewRenderer> videoViews = new ArrayList<>();
        videoViews.add(videoView);
        videoViews.add(getBigVideoView());
        streamPuller = createMultiRendererPlayer(videoViews, member.streamUrl, true);
      } else {
        ArrayList<SurfaceViewRenderer> videoViews = new ArrayList<>();
        videoViews.add(videoView);
        streamPuller = createMultiRendererPlayer(videoViews, member.streamUrl, true);
      }
    }

    if (streamPuller != null) {
      streamPuller.addMediaStateListener(new RtcPeer.MediaStateListener() {
        @Override
        public void onConnected() {
          // View.postDelayed runs the update on the UI thread, 500 ms after the connection is
          // reported.
          renderContainer.postDelayed(() -> {  /*内部类引用外部成员，如果外部成员为final则使用如下方法引用*/
            setUserUiState(member.memberId, VoipUserStatusInfo.UIState.STATE_PLAY);
          }, 500L);
        }

        @Override
        public void onDisconnected() {

        }
      });
      // The puller is registered and started at once.
      rtcSession.putStream(member.memberId, streamPuller);//拉流对象，渲染放到sink中
      // resumeStream is keyed by the same memberId just used for putStream.
      rtcSession.resumeStream(member.memberId);
    }
  }

  /**
   * Wraps a single view in a list and always receives audio.
   */
  private StreamPuller createRendererPlayer(SurfaceViewRenderer renderer, String streamUrl) {
    ArrayList<SurfaceViewRenderer> videoViews = new ArrayList<>();
    videoViews.add(renderer);

    return createMultiRendererPlayer(videoViews, streamUrl, true);
  }

  //创建绑定多个渲染器的拉流对象
  private StreamPuller createMultiRendererPlayer(List<SurfaceViewRenderer> renderers, String url, boolean receiveAudio) {
    // Each puller gets its own new sink, and the renderers are attached to it before the URL is
    // set.
    RemoteVideoStream sink = new RemoteVideoStream(context);/*远端流作为sink*/
    sink.addRenderers(renderers);             /*加载渲染器（远端流作为sink，放到渲染器上）*/
    StreamPuller player = new StreamPuller(context);
    player.setStreamUrl(url);
    player.setSink(sink);/*设置远端流sink对象*/
    player.setReceiveAudio(receiveAudio);

    return player;
  }

  /**
   * Needed before updateUserList and the stream methods, which use rtcSession without a null
   * check; only the popup actions test it for null.
   */
  public void setRtcSession(Room rtcSession) {/*加入并设置实时通信对象*/
    this.rtcSession = rtcSession;
  }
}
