/*
 * Builds a bottom popup that offers sharing buttons and an optional paged grid of caller-supplied
 * operations, all configured through a SharePopupBuilder. build() picks a constructor: the base
 * one inflates the layout, wires the fixed buttons and copies the builder's flags and data through
 * applyBuilder, and the operations one then sizes the pager and splits the list into eight-item
 * grid pages. Clicks go through onClick to Umeng share actions, photo editor activities or
 * listeners. reportShare sends events keyed on typeId, and the popup dismisses after each action.
 */
package com.lanvitor.sharelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvitor.base.util.DisplayUtils;
import com.lanvitor.base.util.StringUtils;
import com.lanvitor.fengche.lib.pic.model.photoshare.SelectCarPhotoToShareModel;
import com.lanvitor.fengche.lib.pic.presenter.ninephoto.NinePhotoActivity;
import com.lanvitor.fengche.lib.pic.presenter.selectcar.SelectCarPhotoToShareActivity;
import com.lanvitor.sharelibrary.util.ShareHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享弹窗, 使用构建器模式 {@link SharePopupBuilder} 来使部分功能可选，可根据需要选择显示哪些模块 <br>
 * 使用方法：<br>
 * <code>
 * SharePopupWindow popup = new SharePopupWindow.SharePopupBuilder(this)
 * .setCircleTargetUrl(key.getTargetUrl())
 * .setFriendTargetUrl(key.getTargetUrl())
 * .setShareText(key.getShareText())
 * .setShareImage(key.getShareImage())
 * //可配置分享样式，见SharePopupWindow.SharePopupBuilder
 * .build();
 * </code>
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
  /**
   * Cast to Activity for share actions and the install check, so the WeChat buttons need an
   * Activity here; openPhotoEditor alone handles other contexts by adding FLAG_ACTIVITY_NEW_TASK.
   */
  protected Context mContext;
  View wxCircleView;
  View wxView;
  View cheniuView;
  View photoBeautifyView;
  View photoNineView;

  private View shareLayout;
  private ViewPager optionPager;
  private String circleTargetUrl;
  private String friendTargetUrl;
  private UMImage shareImage;
  private String shareText;
  private String mTitle;
  private String typeId;
  private String carId;
  private View popupView;
  private DismissListener dismissListener;
  private PhotoSelectListener photoSelectListener;
  private SelectCarPhotoToShareModel carModel;
  /**
   * Replaced by the builder's list in applyBuilder, then by the constructor argument; grid clicks
   * index into it by position, so it must stay the list the pages were built from.
   */
  private List<Operation> operations = new ArrayList<>();
  private OptionPagerAdapter pagerAdapter;
  /**
   * Grid pages in order; page i shows operations 8*i through 8*i+7.
   */
  private List<View> pageViews = new ArrayList<>();
  RelativeLayout.LayoutParams popLayoutParams;
  /**
   * Notified only by the two WeChat share flows; the cheniu and photo paths never call it.
   */
  private ResultCallback shareCallback;
  public SharePopupBuilder builder;
  private String source;
  private ShareRecordListener recordListener;
  protected LayoutInflater inflater;

  /**
   * Internal keys that choose the editor screen in openPhotoEditor; listeners instead receive the
   * separate strings meitu and duotu.
   */
  private final String beautifyType = "meitu";
  private final String nineType = "nine";

  /**
   * 私有构造器
   */
  private SharePopupWindow(@NonNull Context context, SharePopupBuilder builder) {
    super(context);
    mContext = context;
    this.builder = builder;

    inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null parent; the popup's own size comes from the setWidth and setHeight
    // calls below.
    popupView = inflater.inflate(R.layout.shlib_operation_popwindow, null);
    setContentView(popupView);

    View popLayout = popupView.findViewById(R.id.pop_layout);

    popLayoutParams = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();

    popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);

    shareLayout = popupView.findViewById(R.id.share_layout);
    optionPager = (ViewPager) popupView.findViewById(R.id.pager_opts);

    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // Focusable lets the popup receive key events such as back, besides touches.
    setFocusable(true);

    // The entrance animation goes only on the content panel, while the translucent background set
    // next covers the whole popup.
    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shlib_anim_in);
    popLayout.setAnimation(animation);
    setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.trans_cover)));
    // Handles touches that reach the root: a release above the top of pop_layout, which is the
    // translucent cover area, dismisses, and returning true consumes every such event.
    popupView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        int height = popupView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < height) {
            dismiss();
          }
        }
        return true;
      }
    });

    // Buttons must be bound before applyBuilder, whose visibility setters dereference these view
    // fields.
    bindShareButtons(shareLayout);
    applyBuilder(builder);
  }

  /**
   * Looks up the five fixed buttons inside the share layout and routes all their clicks to
   * onClick.
   */
  private void bindShareButtons(View view) {
    photoBeautifyView = view.findViewById(R.id.photo_beautify);
    photoBeautifyView.setOnClickListener(this);

    photoNineView = view.findViewById(R.id.photo_nine);
    photoNineView.setOnClickListener(this);

    wxView = view.findViewById(R.id.wx);
    wxView.setOnClickListener(this);

    wxCircleView = view.findViewById(R.id.wxc);
    wxCircleView.setOnClickListener(this);

    cheniuView = view.findViewById(R.id.cheniu);
    cheniuView.setOnClickListener(this);
  }

  /**
   * Every flag is applied explicitly, so a section whose flag the builder never set to true is
   * hidden (boolean fields default to false). Reference fields are copied as they are, nulls
   * included.
   */
  public void applyBuilder(SharePopupBuilder builder) {
    setShareLayoutVisible(builder.shareLayoutVisible);

    setPagerVisible(builder.pagerVisible);
    setWxCircleVisible(builder.wxCircleVisible);
    setWxVisible(builder.wxVisible);
    setCheniuVisible(builder.cheniuVisible);
    setBeautifyVisible(builder.beautifyVisible);
    setNineVisible(builder.nineVisible);

    circleTargetUrl = builder.circleTargetUrl;
    friendTargetUrl = builder.friendTargetUrl;
    shareImage = builder.shareImage;
    typeId = builder.typeId;
    mTitle = builder.mTitle;
    shareText = builder.shareText;
    source = builder.source;
    photoSelectListener = builder.photoSelectListener;
    carModel = builder.carModel;
    dismissListener = builder.dismissListener;
    shareCallback = builder.shareCallback;
    // Null when build() chose the base constructor, since that path is taken only when the
    // builder's list is null.
    operations = builder.operations;
    recordListener = builder.recordListener;
    // carId is taken only when non-empty, so an empty builder value keeps the current one.
    if (!TextUtils.isEmpty(builder.carId)) carId = builder.carId;
  }

  /**
   * 条带选项弹窗构造器 <br>
   * 将给定的列表动态地创建分页的view，每页8个view，每行4个
   */
  private SharePopupWindow(Context context, List<Operation> operations, SharePopupBuilder builder) {
    // Runs the base constructor first, so the pager and button views exist, then overrides
    // operations; an empty list leaves the pager with no adapter and default height.
    this(context, builder);
    this.operations = operations;
    if (this.operations.size() > 0) {
      ViewGroup.LayoutParams params = optionPager.getLayoutParams();
      // More than four operations need a second row of the four-column grid, so the pager gets the
      // taller height; e.g. 5 operations give 236dp, 4 give 136dp.
      if (this.operations.size() > 4) {
        params.height = DisplayUtils.dip2px(context, 236);
      } else {
        params.height = DisplayUtils.dip2px(context, 136);
      }
      // The params object was edited in place, so requestLayout is needed for the new height to
      // take effect.
      optionPager.requestLayout();
      buildPages();
      pagerAdapter = new OptionPagerAdapter(pageViews);
      optionPager.setAdapter(pagerAdapter);
    }
  }

  //创建多个分页
  private void buildPages() {
    // Clearing first lets a rebuild start from an empty page list.
    pageViews.clear();
    List<Operation> operations = new ArrayList<>();
    int pageIndex = 0;
    for (int index = 0; index < this.operations.size(); index++) {
      operations.add(this.operations.get(index));
      // index % 8 == 7 closes a page after its eighth item; e.g. with 11 operations, index 7
      // closes page 0 holding indices 0 to 7, and a fresh list starts so each grid owns its own
      // sublist.
      if (index % 8 == 7) {
        GridView gridView = createGridPage(operations, pageIndex++);
        pageViews.add(gridView);
        operations = new ArrayList<>();
      }
    }
    // Flushes a partial last page, such as the three leftovers of 11; when the count is an exact
    // multiple of 8 the list is empty here and no blank page is added.
    if (operations.size() > 0) {
      GridView gridView = createGridPage(operations, pageIndex++);
      pageViews.add(gridView);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_cancel) {
      dismiss();
    } else {

      // Every click except cancel notifies the dismiss listener first, even before the WeChat
      // install check; cancel goes straight to dismiss without it.
      notifyDismiss();
      if (id == R.id.wx) {
        // Without WeChat installed, a toast is shown and the popup closes without sharing or
        // reporting.
        if (!isWeixinInstalled((Activity) mContext)) {
          Toast.makeText(mContext, "您还没有安装微信", Toast.LENGTH_SHORT).show();
          dismiss();
        } else {
          // The channel event is logged before the share starts, whatever the share's later
          // result.
          ShareHelper.shareByType(mContext, "cn_share_channel_friend", source);
          shareToWeChat();
          dismiss();
        }
      } else if (id == R.id.wxc) {
        if (!isWeixinInstalled((Activity) mContext)) {
          Toast.makeText(mContext, "您还没有安装微信", Toast.LENGTH_SHORT).show();
          dismiss();
        } else {
          ShareHelper.shareByType(mContext, "cn_share_channel_circle", source);
          shareToWeChatCircle();
          dismiss();
        }
      } else if (id == R.id.cheniu) {
        // This button shares nothing itself: it logs the channel, reports with platform CHENIU,
        // notifies the record listener, then closes.
        ShareHelper.shareByType(mContext, "cn_share_channel_cnfriend", source);
        reportShare("CHENIU");
        recordShare();
        dismiss();
      } else if (id == R.id.photo_beautify || id == R.id.photo_nine) {

        // A car model takes precedence: with one set, the editor activity opens and the photo
        // select listener is never called; with neither set, the click only closes the popup.
        if (carModel != null) {
          if (id == R.id.photo_beautify) {
            openPhotoEditor(beautifyType, carModel);
          } else {
            openPhotoEditor(nineType, carModel);
          }
        } else if (photoSelectListener != null) {
          // An empty ShareExtras instance is passed because the interface declares no members.
          ShareExtras extras = new ShareExtras() {
          };
          if (id == R.id.photo_beautify) {
            photoSelectListener.onPhotoSelected("meitu", extras);
          } else {
            photoSelectListener.onPhotoSelected("duotu", extras);
          }
        }

        dismiss();
      }
    }
  }

  private boolean isWeixinInstalled(Activity activity) {
    // Asks Umeng's share API whether the WeChat client is installed on the device.
    return UMShareAPI.get(mContext).isInstall(activity, SHARE_MEDIA.WEIXIN);
  }

  /**
   * 创建网格分页，每排4个，最多2排
   */
  private GridView createGridPage(List<Operation> operations, final int index) {
    GridView gridView = new GridView(mContext);
    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gridView.setVerticalSpacing(DisplayUtils.dip2px(mContext, 16));
    gridView.setPadding(getHorizontalSpacing(), DisplayUtils.dip2px(mContext, 20), getHorizontalSpacing(), 0);
    gridView.setNumColumns(4);
    gridView.setAdapter(new OperationGridAdapter(mContext, operations));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Operation operation = SharePopupWindow.this.operations.get(index * 8 + position);
        // The operation runs before the popup closes.
        operation.perform();
        dismiss();
      }
    });
    return gridView;
  }

  private int getHorizontalSpacing() {
    // Subtracts four 60dp item widths from the screen width and divides the rest by ten; e.g. a
    // 1080px screen at density 3 gives (1080 - 720) / 10 = 36px, used as both side paddings of
    // each grid page.
    return (DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dip2px(mContext, 60) * 4) / 10;
  }

  private void setShareLayoutVisible(boolean visible) {
    if (visible) {
      shareLayout.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so a hidden section frees its space and the panel shrinks; the
      // sibling setters below follow the same pattern.
      shareLayout.setVisibility(View.GONE);
    }
  }

  private void setPagerVisible(boolean pagerVisible) {
    if (pagerVisible) {
      optionPager.setVisibility(View.VISIBLE);
    } else {
      optionPager.setVisibility(View.GONE);
    }
  }

  private void setWxCircleVisible(boolean wxCircleVisible) {
    if (wxCircleVisible) {
      wxCircleView.setVisibility(View.VISIBLE);
    } else {
      wxCircleView.setVisibility(View.GONE);
    }
  }

  private void setWxVisible(boolean wxVisible) {
    if (wxVisible) {
      wxView.setVisibility(View.VISIBLE);
    } else {
      wxView.setVisibility(View.GONE);
    }
  }

  private void setCheniuVisible(boolean cheniuVisible) {
    if (cheniuVisible) {
      cheniuView.setVisibility(View.VISIBLE);
    } else {
      cheniuView.setVisibility(View.GONE);
    }
  }

  private void setNineVisible(boolean nineVisible) {
    if (nineVisible) {
      photoNineView.setVisibility(View.VISIBLE);
    } else {
      photoNineView.setVisibility(View.GONE);
    }
  }

  /**
   * Only calls the listener, skipping a null one; it does not close the popup, which onClick does
   * separately through dismiss.
   */
  public void notifyDismiss() {
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  public void setBeautifyVisible(boolean beautifyVisible) {
    if (beautifyVisible) {
      photoBeautifyView.setVisibility(View.VISIBLE);
    } else {
      photoBeautifyView.setVisibility(View.GONE);
    }
  }

  private void openPhotoEditor(String type, SelectCarPhotoToShareModel carModel) {
    if (carModel == null) {
      Toast.makeText(mContext, "数据为空", Toast.LENGTH_SHORT).show();
    } else {
      Intent intent = new Intent();
      // Read before any rewrite, so the channel tag is appended to the image URL the model held on
      // entry.
      String imgUrl = carModel.getCarSourceImg();
      // The beautify path also sends a SHAREAUTO event with platform Meitu and carId, independent
      // of the popup's typeId.
      if (beautifyType.equals(type)) {
        ShareHelper.shareByType(mContext, "cn_share_channel_meitu", source);
        Map<String, String> map = new HashMap<>();
        map.put("typeId", "CHENIU_MAICHE_WEIXIN_SHAREAUTO");
        map.put("carId", carId);
        map.put("sharePlatform", "Meitu");
        ShareHelper.shareWithParams(mContext, map, "CHENIU_MAICHE_WEIXIN_SHAREAUTO");
        // Mutates the caller's model so the editor receives an image URL tagged mt for this
        // channel; the nine-photo path below tags it dt.
        carModel.setCarSourceImg(ShareHelper.appendShareChannel(imgUrl, "mt"));
        intent.setClass(mContext, SelectCarPhotoToShareActivity.class);
        intent.putExtra("car_model", carModel);
      } else if (nineType.equals(type)) {
        ShareHelper.shareByType(mContext, "cn_share_channel_duotu", source);
        carModel.setCarSourceImg(ShareHelper.appendShareChannel(imgUrl, "dt"));
        intent.setClass(mContext, NinePhotoActivity.class);
        intent.putExtra("car_model", carModel);
      }
      // Closes the popup before the next screen starts.
      dismiss();

      // 如果mContext不是Activity(例如是ApplicationContext),则需要设置FLAG_ACTIVITY_NEW_TASK
      if ((mContext instanceof Activity) == false) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      mContext.startActivity(intent);
    }
  }

  /**
   * 友盟分享给微信好友
   */
  private void shareToWeChat() {
    // ShareAction needs an Activity, hence the cast. Success reports with platform WeChat and
    // fires onSuccess, an error fires only onFailure with no report, and a cancel only shows a
    // toast, so the callback hears nothing.
    new ShareAction((Activity) mContext).
        setPlatform(SHARE_MEDIA.WEIXIN)
        .withText(shareText)
        .withTargetUrl(friendTargetUrl)
        .withTitle(mTitle)
        .withMedia(shareImage)
        .setCallback(new UMShareListener() {
          @Override public void onResult(SHARE_MEDIA share_media) {
            reportShare("WeChat");
            if (shareCallback != null) {
              shareCallback.onSuccess();
            }
          }

          @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareCallback != null) {
              shareCallback.onFailure();
            }
          }

          @Override public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
          }
        }).share();
  }

  /**
   * 友盟分享到朋友圈
   */
  private void shareToWeChatCircle() {
    // Same flow as shareToWeChat but with the circle URL and platform Friends reported on success.
    new ShareAction((Activity) mContext).
        setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
        .withText(shareText)
        .withTargetUrl(circleTargetUrl)
        .withTitle(mTitle)
        .withMedia(shareImage)
        .setCallback(new UMShareListener() {
          @Override public void onResult(SHARE_MEDIA share_media) {
            reportShare("Friends");
            if (shareCallback != null) {
              shareCallback.onSuccess();
            }
          }

          @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareCallback != null) {
              shareCallback.onFailure();
            }
          }

          @Override public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
          }
        }).share();
  }

  /**
   * 按typeId上报分享事件
   *
   * @param platform 分享平台
   */
  public void reportShare(String platform) {
    // Only four typeId values produce an event; any other value, null included, reports nothing,
    // since equals on the literal returns false.
    if ("CHENIU_MAICHE_WEIXIN_SHARESTORE".equals(typeId)) {
      Map<String, String> map = new HashMap<>();
      map.put("typeId", typeId);
      map.put("sharePlatform", platform);
      ShareHelper.shareWithParams(mContext, map, typeId);

    } else if ("CHENIU_MAICHE_WEIXIN_SHAREAUTO".equals(typeId)) {
      Map<String, String> map = new HashMap<>();
      map.put("typeId", typeId);
      // This branch stores the platform under the key platform, while the other branches use
      // sharePlatform.
      map.put("platform", platform);
      // carId is added only when set, so the event may carry no carId.
      if (carId != null) {
        map.put("carId", carId);
      }
      ShareHelper.shareWithParams(mContext, map, typeId);
    } else if ("CHENIU_CHEYUAN_CARDETAIL_SHAREALL".equals(typeId)) {
      Map<String, String> map = new HashMap<>();
      if (!StringUtils.isEmpty(typeId)) {
        map.put("typeId", typeId);
      }
      if (carId != null) {
        map.put("carId", carId);
      }
      map.put("sharePlatform", platform);
      ShareHelper.shareWithParams(mContext, map, typeId);
    } else if ("CHENIU_MY_LIANMENG_FENXIANG".equals(typeId)) {
      Map<String, String> map = new HashMap<>();
      if (!StringUtils.isEmpty(typeId)) {
        map.put("typeId", typeId);
      }
      if (carId != null) {
        map.put("carId", carId);
      }
      map.put("sharePlatform", platform);
      ShareHelper.shareWithParams(mContext, map, typeId);
    }
  }

  /**
   * 通知分享记录监听器
   */
  private void recordShare() {
    if (recordListener != null) {
      // Passes the car id, possibly null, and the fixed type string 1.
      recordListener.onShareRecorded(carId, String.valueOf(1));
    }
  }

  /**
   * Member-less type passed to PhotoSelectListener; onClick sends an empty anonymous instance.
   */
  public interface ShareExtras {
  }

  /**
   * Fired from onClick before a button action, not on window dismissal; cancel, outside taps and
   * grid items do not trigger it.
   */
  public interface DismissListener {
    void onDismiss();
  }

  /**
   * Called only when no car model is set, with type meitu for the beautify button or duotu for the
   * nine-photo button.
   */
  public interface PhotoSelectListener {
    void onPhotoSelected(String type, ShareExtras shareExtras);
  }

  public interface ShareRecordListener {
    void onShareRecorded(String carId, String type);
  }

  /**
   * Holds every setting until build(); visibility flags default to false, so each section stays
   * hidden unless its setter gets true. The same instance is kept on the popup as its builder
   * field.
   */
  public static final class SharePopupBuilder {
    public Context mContext;
    public String friendTargetUrl;
    public String circleTargetUrl;
    public String shareText;
    public UMImage shareImage;
    public String mTitle;
    public String typeId;
    public String carId;
    public String source;
    public boolean wxVisible;
    public boolean wxCircleVisible;
    public boolean cheniuVisible;
    public boolean beautifyVisible;
    public boolean nineVisible;
    public boolean shareLayoutVisible;
    public boolean pagerVisible;
    private SelectCarPhotoToShareModel carModel;
    private PhotoSelectListener photoSelectListener;
    private DismissListener dismissListener;
    private List<Operation> operations;
    private ResultCallback shareCallback;
    private ShareRecordListener recordListener;

    /**
     * Although marked nullable, the popup calls getSystemService on this context during build(),
     * so it must be non-null.
     */
    public SharePopupBuilder(@Nullable Context context) {
      mContext = context;
    }

    /**
     * A non-null operations list, even an empty one, selects the paged constructor; null selects
     * the base one.
     */
    public SharePopupWindow build() {
      return operations != null ?
          new SharePopupWindow(mContext, operations, this) :
          new SharePopupWindow(mContext, this);
    }

    public SharePopupBuilder setTitle(@Nullable String title) {
      mTitle = title;
      return this;
    }

    public SharePopupBuilder setShareImage(@Nullable UMImage shareImage) {
      this.shareImage = shareImage;
      return this;
    }

    public SharePopupBuilder setFriendTargetUrl(@Nullable String friendTargetUrl) {
      this.friendTargetUrl = friendTargetUrl;
      return this;
    }

    public SharePopupBuilder setCircleTargetUrl(@Nullable String circleTargetUrl) {
      this.circleTargetUrl = circleTargetUrl;
      return this;
    }

    public SharePopupBuilder setShareText(@Nullable String shareText) {
      this.shareText = shareText;
      return this;
    }

    public SharePopupBuilder setWxVisible(boolean wxVisible) {
      this.wxVisible = wxVisible;
      return this;
    }

    public SharePopupBuilder setWxCircleVisible(boolean wxCircleVisible) {
      this.wxCircleVisible = wxCircleVisible;
      return this;
    }

    public SharePopupBuilder setShareLayoutVisible(boolean visible) {
      shareLayoutVisible = visible;
      return this;
    }

    public SharePopupBuilder setPagerVisible(boolean visible) {
      pagerVisible = visible;
      return this;
    }

    public SharePopupBuilder setSource(String s) {
      source = s;
      return this;
    }

    /**
     * Must equal one of the literals checked in reportShare for share events to be sent.
     */
    public SharePopupBuilder setTypeId(String typeId) {
      this.typeId = typeId;

      return this;
    }

    public SharePopupBuilder setCheniuVisible(boolean cheniuVisible) {
      this.cheniuVisible = cheniuVisible;
      return this;
    }

    public SharePopupBuilder setBeautifyVisible(boolean beautifyVisible) {
      this.beautifyVisible = beautifyVisible;
      return this;
    }

    public SharePopupBuilder setNineVisible(boolean nineVisible) {
      this.nineVisible = nineVisible;
      return this;
    }

    /**
     * An empty value is ignored by applyBuilder, and null skips the carId entries in reports.
     */
    public SharePopupBuilder setCarId(String carId) {
      this.carId = carId;
      return this;
    }

    /**
     * When set, the beautify and nine buttons open editor screens instead of calling the photo
     * select listener, and openPhotoEditor rewrites this model's image URL.
     */
    public SharePopupBuilder setCarModel(SelectCarPhotoToShareModel carModel) {
      this.carModel = carModel;
      return this;
    }

    public SharePopupBuilder setPhotoSelectListener(PhotoSelectListener photoSelectListener) {
      this.photoSelectListener = photoSelectListener;
      return this;
    }

    public SharePopupBuilder setDismissListener(DismissListener dismissListener) {
      this.dismissListener = dismissListener;
      return this;
    }

    public SharePopupBuilder setOperations(List<Operation> operations) {
      // The list is kept as given, and grid clicks look items up by position in it, so its order
      // must match the pages built from it.
      this.operations = operations;
      return this;
    }

    public SharePopupBuilder setShareCallback(ResultCallback shareCallback) {
      this.shareCallback = shareCallback;
      return this;
    }

    public SharePopupBuilder setRecordListener(ShareRecordListener recordListener) {
      this.recordListener = recordListener;
      return this;
    }
  }
}
