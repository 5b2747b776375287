/*
 * Main weather screen: hosts a pager of saved cities, a right-side drawer, a background view with
 * a blurred mask, and an embedded FlutterFragment that receives the selected city's data.
 * MainViewModel LiveData drives the screen: city lists go to setCityList, refresh events to
 * onRefreshStateChanged, background sources to onBackgroundChanged and font tags to onTagChanged.
 * A city code from an incoming intent is applied at once when the city is already listed, or is
 * kept in pendingCityCode until setCityList runs. A drawer item click only records pendingNavId
 * and closes the drawer; onDrawerClosed then opens the page, and dispatchTouchEvent drops touches
 * until then. RxJava chains move slow work off the main thread: cache sizing and cleaning, daily
 * card statistics, blurring the background, and drawing a share snapshot that is handed to
 * ShareActivity as a BitmapCache key.
 */
package com.weibo.sinaweather.activity;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.player.view.BaseVideoView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.prefs.ConfigPrefs;
import com.weibo.sinaweather.prefs.FlutterListPrefs;
import com.weibo.sinaweather.util.BitmapCache;
import com.weibo.sinaweather.util.DeviceInfo;
import com.weibo.sinaweather.util.Navigator;
import com.weibo.sinaweather.util.RequestUtils;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.data.location.ResourceRepository;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.data.model2.LiveWeatherData;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.data.model2.NamedItem;
import com.weibo.sinaweather.data.model2.Tag;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.service.cache.CacheCleaner;
import com.weibo.sinaweather.service.cache.CacheSizeCalculator;
import com.weibo.sinaweather.service.route.Router;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.ui.BackgroundTextView;
import com.weibo.sinaweather.ui.BackgroundView;
import com.weibo.sinaweather.ui.CityIndicatorView;
import com.weibo.sinaweather.ui.LiveWeatherView;
import com.weibo.sinaweather.ui.MainPagerItemView;
import com.weibo.sinaweather.ui.MainWeatherContainer;
import com.weibo.sinaweather.ui.RefreshStatusView;
import com.weibo.sinaweather.ui.citymanage.CityPagerAdapter;
import com.weibo.sinaweather.viewModel.MainViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Acts as its own pager listener, its own click listener for the toolbar and drawer views, and as
 * the RefreshStatusProvider that hands out refreshStatusView.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RefreshStatusProvider {

   private CityIndicatorView cityIndicator;
   private RefreshStatusView refreshStatusView;
   private ViewPager viewPager;
   private View moreButton;
   private View shareButton;
   /**
    * Shows the blurred copy of the current background that loadBlurImage produces;
    * mainWeatherContainer toggles it through hideBlurMask and showBlurMask.
    */
   private ImageView blurMask;
   private BackgroundView background;
   private BackgroundTextView backgroundTextView;

   /**
    * Package-visible so the anonymous drawer listener and getNavBarHeight can reach it; the drawer
    * is opened and checked at GravityCompat.END.
    */
   DrawerLayout drawerLayout;
   private MainWeatherContainer mainWeatherContainer;
   private CityPagerAdapter pagerAdapter;
   /**
    * Added to main_container in onCreate; it receives each selected city through sendCityData and
    * the navigation bar height through setTopOffset.
    */
   private FlutterFragment weatherFragment;
   public MainViewModel mainViewModel;

   View backgroundPart;
   View contentPart;

   private Toolbar toolbar;

   /**
    * Holds a city code from an intent that could not be matched when it arrived; setCityList
    * consumes it and resets it to "".
    */
   private String pendingCityCode;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Window flags are set before setContentView: content is laid out behind a transparent
      // status bar, and on Android P and later also into the short-edge display cutout.
      final Window window = getWindow();
      if (window != null) {
         final WindowManager.LayoutParams lp = window.getAttributes();
         final View decorView = window.getDecorView();
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
         window.setStatusBarColor(Color.TRANSPARENT);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
         }
         // The LayoutParams object was read and changed above, so it has to be written back for
         // the cutout mode to take effect.
         window.setAttributes(lp);
      }

      // The layout must be inflated before any findViewById below, or every lookup returns null.
      setContentView(R.layout.activity_main);
      backgroundPart = findViewById(R.id.background_part);
      contentPart = findViewById(R.id.content_part);

      toolbar = findViewById(R.id.toolbar);

      FloatingActionButton fab = findViewById(R.id.shareBt);
      // The floating button and shareButton both end in shareScreenshot.
      fab.setOnClickListener(this::onShareClick);
      drawerLayout = findViewById(R.id.drawer_layout);
      drawerLayout.setScrimColor(Color.parseColor("#66000000"));
      drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
         @Override
         public final void onDrawerSlide(View drawerView, float slideOffset) {
            // The visible part of the drawer is the layout width minus the drawer's left edge. For
            // example, width 1080 and drawer left 780 give 300, so the content and background both
            // shift 300 px left and move together with the drawer.
            final float moveFactor = (drawerLayout.getWidth() - drawerView.getLeft());
            contentPart.setTranslationX(-moveFactor);
            backgroundPart.setTranslationX(-moveFactor);
         }

         @Override
         public final void onDrawerOpened(View drawerView) {
            // calculatingCacheSize is set true in onSubscribe and false in onComplete or onError,
            // so a second size calculation is not started while one is in progress.
            if (!calculatingCacheSize) {
               // CacheSizeCalculator runs on the io scheduler and the size is shown on the main
               // thread, so cacheSizeTv is only touched from the UI thread.
               Observable.create(new CacheSizeCalculator())
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Observer<Long>() {
                          @Override
                          public final void onSubscribe(Disposable disposable) {
                             calculatingCacheSize = true;
                          }

                          @Override
                          public final void onNext(Long value) {
                             String cacheSize;
                             long size = value;
                             // Bytes are scaled by 1024 at each step with one decimal. For
                             // example, 5,242,880 bytes is 5120 KB, which is above 1024, so it
                             // becomes 5.0 MB and is shown as "5.0M"; 512,000 bytes stays
                             // "500.0K". Exactly 1024 KB is not above the limit, so it shows
                             // "1024.0K".
                             float sizeInKb = size / 1024.0f;
                             if (sizeInKb > 1024) {
                                float sizeInMb = sizeInKb / 1024.0f;
                                if (sizeInMb > 1024) {
                                   float sizeInGb = sizeInMb / 1024.0f;
                                   cacheSize = new DecimalFormat("0.0").format(sizeInGb) + "G";
                                } else {
                                   cacheSize = new DecimalFormat("0.0").format(sizeInMb) + "M";
                                }
                             } else {
                                cacheSize = new DecimalFormat("0.0").format(sizeInKb) + "K";
                             }
                             cacheSizeTv.setText(cacheSize);
                          }

                          @Override
                          public final void onError(Throwable throwable) {
                             calculatingCacheSize = false;
                          }

                          @Override
                          public final void onComplete() {
                             calculatingCacheSize = false;
                          }
                       });

            }
         }

         @Override
         public final void onDrawerClosed(View drawerView) {
            // pendingNavId is set by onClick before drawerLayout.closeDrawers() is called; the
            // matching page is opened here and the id is reset to 0, which also lets touches
            // through again in dispatchTouchEvent.
            if (pendingNavId == cityManagementNav.getId()) {
               // Each branch logs its tracking event only now, after the drawer has fully closed.
               UmengTracker.trackEvent("S110009", "DEFAULT");
               Navigator.openCityManager(MainActivity.this);
            } else if (pendingNavId == cardManagementNav.getId()) {
               UmengTracker.trackEvent("S110012", "DEFAULT");
               // cityCode is the code stored by the last onPageSelected; it is null if no page has
               // been selected yet.
               Navigator.openCardManager(MainActivity.this, cityCode);
            } else if (pendingNavId == feedbackNav.getId()) {
               UmengTracker.trackEvent("S110012", "DEFAULT");

               // device info passed to the feedback page
               HashMap<String, String> reportParams = new HashMap<>();
               // These device values become query parameters of the feedback page URL.
               reportParams.put("device", DeviceInfo.getDeviceModel());
               reportParams.put("os_version", android.os.Build.VERSION.RELEASE);
               reportParams.put("app_version", "1.059");
               reportParams.put("uid", DeviceInfo.getAndroidId(MainActivity.this));

               // 反馈 url
               Uri uri = Uri.parse("https://forecast.example/app/overall/h5.php?id=508");
               // The query parameters already in the base URI are copied into reportParams;
               // HashMap.put replaces any key of the same name, so the URI's own value wins over
               // the device entry.
               Set<String> params = uri.getQueryParameterNames();
               if (params != null) {
                  for (String key : params) {
                     String value = uri.getQueryParameter(key);
                     reportParams.put(key, value);
                  }
               }

               Intent intent = new Intent(MainActivity.this, WebActivity.class);
               // WebActivity reads the final address from "web_uri" and its title from
               // "web_title".
               intent.putExtra("web_uri", RequestUtils.buildUrl(uri, reportParams));
               intent.putExtra("web_title", "意见反馈");
               startActivity(intent);
            } else if (pendingNavId == aboutNav.getId()) {
               UmengTracker.trackEvent("S110013", "DEFAULT");
               startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
            // Clearing the id after every close also ends the touch block in dispatchTouchEvent,
            // even when no item was chosen.
            pendingNavId = 0;
         }
      });

      cityIndicator = findViewById(R.id.city_indicator);
      refreshStatusView = findViewById(R.id.refresh_status);
      blurMask = findViewById(R.id.blur_mask);
      background = findViewById(R.id.main_background);
      backgroundTextView = findViewById(R.id.main_background_text_view);
      viewPager = findViewById(R.id.main_view_pager);
      moreButton = findViewById(R.id.bt_more);
      shareButton = findViewById(R.id.bt_share);

      // onClick tells these views apart by reference, so each one must be registered with this
      // same listener.
      cityIndicator.setOnClickListener(this);
      moreButton.setOnClickListener(this);
      shareButton.setOnClickListener(this);

      // Each time the background is ready, its overlay is blurred for blurMask; loadBlurImage
      // ignores a null overlay, so the null sources set below do no blur work.
      background.setOnBackgroundReadyListener(this::loadBlurImage);
      background.setBackgroundSource(null);
      backgroundTextView.setBackgroundSource(null);

      mainWeatherContainer = findViewById(R.id.main_container);
      // The container is given the share button and the blur mask with their hide and show
      // callbacks; it decides when to call them.
      mainWeatherContainer.addHideableView(
              new MainWeatherContainer.HideableView(shareButton, this::hideShareButton, this::showShareButton, false));
      mainWeatherContainer.addHideableView(
              new MainWeatherContainer.HideableView(blurMask, this::hideBlurMask, this::showBlurMask, false));

      // The drawer items are kept in fields because onClick and onDrawerClosed compare views and
      // view ids against them.
      cityManagementNav = findViewById(R.id.nav_city_management);
      cardManagementNav = findViewById(R.id.nav_card_management);
      clearCacheNav = findViewById(R.id.nav_clear_cache);
      cacheSizeTv = findViewById(R.id.cache_size_tv);
      feedbackNav = findViewById(R.id.nav_feedback);
      aboutNav = findViewById(R.id.nav_about);
      cityManagementNav.setOnClickListener(this);
      cardManagementNav.setOnClickListener(this);
      clearCacheNav.setOnClickListener(this);
      feedbackNav.setOnClickListener(this);
      aboutNav.setOnClickListener(this);
      // The weather fragment goes into the same container that holds the hideable views. The
      // container keeps references to the manager and fragment so it can work with the fragment
      // directly.
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      weatherFragment = new FlutterFragment();
      fragmentTransaction.add(R.id.main_container, weatherFragment);
      fragmentTransaction.commit();
      mainWeatherContainer.fragmentManager = fragmentManager;
      mainWeatherContainer.flutterFragment = weatherFragment;

      // ViewModelProviders scopes the view model to this activity, so it and its LiveData survive
      // configuration changes. Each observer is tied to this lifecycle and only gets values while
      // the activity is started.
      mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
      mainViewModel.getCityItems().observe(this, this::setCityList);
      mainViewModel.eventLive.observe(this, this::onRefreshStateChanged);
      MainViewModel backgroundViewModel = mainViewModel;
      // Links backgroundLive to the repository's backgroundData, creating that LiveData first if
      // needed. The view model and the repository then share one instance, so anything the
      // repository posts reaches onBackgroundChanged.
      if (backgroundViewModel.backgroundLive == null) {
         ResourceRepository repository = backgroundViewModel.resourceRepository;
         if (repository.backgroundData == null) {
            repository.backgroundData = new MutableLiveData<>();
         }
         backgroundViewModel.backgroundLive = repository.backgroundData;
      }
      backgroundViewModel.backgroundLive.observe(this, this::onBackgroundChanged);
      MainViewModel tagViewModel = mainViewModel;
      // Same lazy link for fonts: fontLive and the repository's fontData become one LiveData,
      // observed by onTagChanged.
      if (tagViewModel.fontLive == null) {
         ResourceRepository repository = tagViewModel.resourceRepository;
         if (repository.fontData == null) {
            repository.fontData = new MutableLiveData<>();
         }
         tagViewModel.fontLive = repository.fontData;
      }
      tagViewModel.fontLive.observe(this, this::onTagChanged);

      // The adapter is built over cityModels; setCityList later clears and refills that list and
      // then calls notifyDataSetChanged.
      pagerAdapter = new CityPagerAdapter(this, cityModels, mainViewModel, getLifecycle());
      // The activity is passed as the RefreshStatusProvider, so the adapter can reach
      // refreshStatusView through getRefreshStatusView.
      pagerAdapter.stateAssist = this;
      viewPager.setAdapter(pagerAdapter);
      // register as page change listener
      viewPager.addOnPageChangeListener(this);

      // At this point no city list has been delivered, because LiveData only dispatches once the
      // activity is started. A SWITCH_CITY code therefore normally ends up in pendingCityCode.
      handleIntent();

      // Every layout pass of the decor view checks again whether the navigation bar is shown.
      getWindow().getDecorView().addOnLayoutChangeListener(this::updateNavBarOffset);
   }

   /**
    * Only a change between hidden and shown is pushed to the fragment. For example, when a bar of
    * height 126 appears while navBarShown is false, setTopOffset(126) is called; later layouts
    * with the bar still present do nothing; once it disappears, setTopOffset(0) is sent.
    */
   private void updateNavBarOffset(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
      int navHeight = getNavBarHeight(drawerLayout);
      if (navHeight != 0) {
         if (!navBarShown) {
            weatherFragment.setTopOffset(navHeight);
         }
         navBarShown = true;
      } else {
         if (navBarShown) {
            weatherFragment.setTopOffset(navHeight);
         }
         navBarShown = false;
      }
   }

   private void onShareClick(View v) {
      shareScreenshot();
   }

   private void hideShareButton() {
      // The button is hidden but keeps its place in the layout.
      shareButton.setVisibility(View.INVISIBLE);
   }

   private void showShareButton() {
      shareButton.setVisibility(View.VISIBLE);
   }

   /**
    * INVISIBLE keeps the mask's layout space, the same as the share button.
    */
   private void hideBlurMask() {
      blurMask.setVisibility(View.INVISIBLE);
   }

   private void showBlurMask() {
      blurMask.setVisibility(View.VISIBLE);
   }

   /**
    * setIntent is required because handleIntent reads getIntent(), which would otherwise still
    * return the intent that first started the activity.
    */
   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
      handleIntent();
   }

   /**
    * Intents with a null or empty action, such as a plain launch, are ignored.
    */
   private void handleIntent() {
      Intent intent = getIntent();
      String action = intent.getAction();
      if (!TextUtils.isEmpty(action)) {
         // A city already in the list is shown at once; otherwise the code is stored and the jump
         // happens in setCityList once the city list has been delivered.
         if ("intent.sw.action.SWITCH_CITY".equals(action)) {
            String cityCode = intent.getStringExtra("intent.sw.extra.CITY_CODE");
            if (!TextUtils.isEmpty(cityCode)) {
               int index = findCityIndex(cityCode);
               if (index >= 0) {
                  viewPager.setCurrentItem(index);
               } else {
                  pendingCityCode = cityCode;
               }
            }
         } else if ("intent.sw.action.LAUNCH_FROM_PUSH".equals(action)) {
            String url = intent.getStringExtra("intent.sw.extra.ROUTER_URL");
            String cityCode = intent.getStringExtra("intent.sw.extra.CITY_CODE");
            // A missing push type reads as 0, so only an explicit type 3 adds the title extra
            // below.
            int pushType = intent.getIntExtra("intent.sw.extra.PUSH_TYPE", 0);
            // A push with a known city code moves the pager at once, or in setCityList when the
            // list has not arrived yet (cold start); an unknown code leaves the current page and
            // still follows the router URL.
            if (!TextUtils.isEmpty(cityCode)) {
               int index = findCityIndex(cityCode);
               if (index >= 0) {
                  viewPager.setCurrentItem(index);
               } else if (cityModels.isEmpty()) {
                  pendingCityCode = cityCode;
               }
            }
            // For every other push type the router gets null extras.
            Bundle extra = null;
            if (pushType == 3) {
               // 天气预警
               extra = new Bundle();
               extra.putString("web_title", "天气预警");
            }
            Router.getInstance();
            Router.fromUrl(url).setExtras(extra).dispatch(this);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // A value above zero means the navigation bar takes space at the bottom.
      int navHeight = getNavBarHeight(drawerLayout);
      // The offset is set here unconditionally, and navBarShown is kept in step so
      // updateNavBarOffset only reacts to later changes.
      navBarShown = navHeight > 0;

      weatherFragment.setTopOffset(navHeight);

      // Only a prepared video is resumed; onPause pauses it under the same check.
      View current = background.getCurrentView();
      if (current instanceof BaseVideoView) {
         BaseVideoView baseVideoView = (BaseVideoView) current;
         if (baseVideoView.isPrepared()) {
            baseVideoView.resume();
         }
      }

      // The statistics chain runs entirely on io threads. Each emitted card id is mapped to a
      // tracking event, and errors are dropped by ignoreStatisticsError.
      addDisposable(Observable.create((ObservableOnSubscribe<String>) this::uploadStatistics)
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .subscribe(MainActivity::reportWeatherStatistic, MainActivity::ignoreStatisticsError));
   }

   /**
    * Emits the saved card ids at most once per calendar day: nothing is emitted if the stored time
    * falls on the same day as now, or if now is not later than the stored time. For example, a
    * last upload at 23:50 and now at 00:10 the next day (GMT+8) count as different days, so every
    * card id is emitted.
    */
   private void uploadStatistics(ObservableEmitter<String> emitter) throws Exception {
      long lastSubmit = ConfigPrefs.getLong(this, "last_upload_statistic_time");
      long now = System.currentTimeMillis();
      if (now > lastSubmit) {
         boolean isSameDay = false;
         String timeZoneName = "";
         // Days are compared in the named zone, which falls back to GMT+8 when no name is given.
         TimeZone tz;
         if (!TextUtils.isEmpty(timeZoneName)) {
            tz = TimeZone.getTimeZone(timeZoneName);
         } else {
            tz = TimeZone.getTimeZone("GMT+8");
         }
         Calendar calendar1 = Calendar.getInstance(tz);
         calendar1.setTimeInMillis(lastSubmit);
         Calendar calendar2 = Calendar.getInstance(tz);
         calendar2.setTimeInMillis(now);
         // Two instants are on the same day only when year, month and day of month all match in
         // that zone.
         isSameDay = (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
                 && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
                 && (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));

         List<String> cardIdList;
         // The card list is read only when the day has changed; a null list emits nothing.
         if (!isSameDay
                 && (cardIdList =
                 FlutterListPrefs.getList(this, "flutter.sp_key_card_list", "")) !=
                 null) {
            for (String cardId : cardIdList) {
               emitter.onNext(cardId);
            }
         }
      }
      // The time is saved on every path that reaches here, including the same-day case, and only
      // then is the stream completed.
      ConfigPrefs.putLong(this, "last_upload_statistic_time", now);
      emitter.onComplete();
   }

   /**
    * Each known card title maps to its own tracking event id; any other id is skipped without an
    * event.
    */
   private static void reportWeatherStatistic(String cardId) throws Exception {
      if ("今明天气".equals(cardId)) {
         UmengTracker.trackEvent("S010401", "DEFAULT");
      } else if ("15日预报".equals(cardId)) {
         UmengTracker.trackEvent("S010403", "DEFAULT");
      } else if ("24小时预报".equals(cardId)) {
         UmengTracker.trackEvent("S010402", "DEFAULT");
      } else if ("空气质量".equals(cardId)) {
         UmengTracker.trackEvent("S010404", "DEFAULT");
      } else if ("生活指数".equals(cardId)) {
         UmengTracker.trackEvent("S010405", "DEFAULT");
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pausing only a prepared video matches the check in onResume.
      View current = background.getCurrentView();
      if (current instanceof BaseVideoView) {
         BaseVideoView baseVideoView = (BaseVideoView) current;
         if (baseVideoView.isPrepared()) {
            baseVideoView.pause();
         }
      }
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 101 returns a city index to show; a result without the extra selects page 0.
      switch (requestCode) {
         case 101:
            if (resultCode == Activity.RESULT_OK && data != null) {
               int index = data.getIntExtra("intent.sw.extra.CITY_INDEX", 0);
               viewPager.setCurrentItem(index);
            }
            break;
         case 201:
            if (weatherFragment != null) {
               // Guards against an index that does not exist, for example currentIndex 0 with an
               // empty city list.
               if (currentIndex >= cityModels.size()) {
                  return;
               }
               weatherFragment.sendCityData(cityModels.get(currentIndex));
            }
            break;
      }
   }

   @Override
   public void onBackPressed() {
      DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
      // Back first closes the open drawer.
      boolean drawerOpen = mDrawerLayout.isDrawerOpen(GravityCompat.END);

      if (drawerOpen) {
         mDrawerLayout.closeDrawers();
      } else {
         // With the drawer closed, moveTaskToBack sends the task to the background instead of
         // finishing the activity, so the screen is still there when the user returns.
         moveTaskToBack(false);
      }
   }


   /**
    * 0 means no drawer item is waiting. A non-zero value is the id of the clicked item; it blocks
    * touches in dispatchTouchEvent and is acted on in onDrawerClosed.
    */
   int pendingNavId = 0;

   /**
    * Drawer items only record their id and close the drawer; the page itself opens after the close
    * in onDrawerClosed. Other views act at once.
    */
   @Override
   public void onClick(View v) {
      if (v == cityIndicator) {
         UmengTracker.trackEvent("S110008", "DEFAULT");
         Navigator.openCityManager(this);
      } else if (v == moreButton) {
         UmengTracker.trackEvent("S110007", "DEFAULT");
         drawerLayout.openDrawer(GravityCompat.END);
      } else if (v == cityManagementNav) {
         pendingNavId = cityManagementNav.getId();
         drawerLayout.closeDrawers();
      } else if (v == cardManagementNav) {
         UmengTracker.trackEvent("S110201", "DEFAULT");
         pendingNavId = cardManagementNav.getId();
         drawerLayout.closeDrawers();
      } else if (v == feedbackNav) {
         pendingNavId = feedbackNav.getId();
         drawerLayout.closeDrawers();
      } else if (v == aboutNav) {
         pendingNavId = aboutNav.getId();
         drawerLayout.closeDrawers();
      } else if (v == clearCacheNav) {
         UmengTracker.trackEvent("S110010", "DEFAULT");
         // clearingCache is set in onSubscribe and cleared in onComplete or onError, so repeated
         // taps do not start a second clean while one is in progress.
         if (!clearingCache) {
            // The cleaner gets the application context, so it does not hold a reference to this
            // activity while it runs on the io scheduler.
            Observable.create(new CacheCleaner(SWApp.getAppContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                       @Override
                       public final void onSubscribe(Disposable disposable) {
                          clearingCache = true;
                       }

                       // Values emitted by the cleaner are not used; only completion updates the
                       // screen.
                       @Override
                       public final void onNext(Object value) {
                       }

                       @Override
                       public final void onError(Throwable throwable) {
                          clearingCache = false;
                       }

                       @Override
                       public final void onComplete() {
                          clearingCache = false;

                          // 更新界面
                          cacheSizeTv.setText("0.0K");
                          Toast.makeText(MainActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
                       }
                    });
         }
      } else if (v == shareButton) {
         shareScreenshot();
      }
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // While the weather fragment has no remaining height, a copy of each touch also goes to
      // backgroundTextView's gesture detector. A copy is used so the detector gets its own event,
      // and it is recycled right after.
      if (backgroundTextView != null && weatherFragment.getRemainingHeight() == 0) {
         MotionEvent copy = MotionEvent.obtain(ev);
         backgroundTextView.gestureDetector.onTouchEvent(copy);
         copy.recycle();
      }
      if (pendingNavId == 0) {
         return super.dispatchTouchEvent(ev);
      }

      // While a drawer item is waiting, every touch is swallowed, so nothing can be tapped between
      // the click and onDrawerClosed.
      return false;
   }

   @Override
   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   @Override
   public final void onPageSelected(int position) {
      cityIndicator.setCurrent(position);
      currentIndex = position;
      // The selected page is the one the refresh's answer rebuilds, also while the pager still
      // scrolls to it.
      pagerAdapter.selectedPosition = position;

      // The bound check keeps an index from the pager or a direct call from reading past
      // cityModels.
      if (position < cityModels.size()) {
         WeatherCache model = cityModels.get(position);
         cityCode = model.cityCode;
         cityName = model.cityName;
         MainViewModel viewModel = mainViewModel;
         LocationRepository repository = viewModel.repository;
         LocationRepository.OperationCallback callback = viewModel.cityChangeListener;
         if (model != null) {
            Long lastRefresh;
            // Auto-located cities keep their refresh time under the key "AUTOLOCATE" instead of
            // their city code.
            if (model.autoLocated) {
               lastRefresh = repository.lastRefreshTimes.get("AUTOLOCATE");
            } else {
               lastRefresh = repository.lastRefreshTimes.get(model.cityCode);
            }
            // refresh when the city was never refreshed or more than 15 minutes ago
            if (lastRefresh == null || System.currentTimeMillis() - lastRefresh > 900000L) {
               repository.refresh(callback, model);
            }
         }
         // The fragment gets the city data on every selection, whether or not a refresh was
         // started.
         weatherFragment.sendCityData(model);
      }
   }

   /**
    * cityName, currentIndex and cityCode are updated by onPageSelected; createSnapshot may also
    * fill cityName.
    */
   private String cityName;
   private int currentIndex;
   String cityCode;

   /**
    * "AUTOLOCATE" matches the first entry whose autoLocated flag is set; any other code matches
    * by cityCode. Returns -1 when nothing matches, including on an empty list.
    */
   private int findCityIndex(String code) {
      // For example, with [auto-located "A", "B"], the code "AUTOLOCATE" gives 0, "B" gives 1, and
      // "C" runs off the end and gives -1.
      int index = 0;
      for (; index < cityModels.size(); index++) {
         NamedItem model = cityModels.get(index);
         if (model.autoLocated) {
            if (code.equals("AUTOLOCATE")) {
               break;
            }
         }
         if (code.equals(model.cityCode)) {
            break;
         }
      }
      if (index == cityModels.size()) {
         index = -1;
      }
      return index;
   }

   @Override
   public final RefreshStatusView getRefreshStatusView() {
      return refreshStatusView;
   }

   /**
    * One list instance for the whole activity: setCityList clears and refills it, and the
    * indicator and adapter are given this same reference.
    */
   private List<WeatherCache> cityModels = new ArrayList<>();
   /**
    * Guard flags for the two drawer tasks; they are only set from Rx callbacks that run on the
    * main thread.
    */
   boolean calculatingCacheSize = false;
   boolean clearingCache = false;
   /**
    * Last known navigation bar state; onResume sets it and updateNavBarOffset uses it to spot
    * changes.
    */
   private boolean navBarShown;
   private View clearCacheNav;
   TextView cacheSizeTv;
   View cityManagementNav;
   View cardManagementNav;
   View feedbackNav;
   View aboutNav;

   /**
    * The list counts as changed only when its size, a code or an autoLocated flag differs; only
    * then is the adapter's selectedPosition reset to -1. A null list is treated as empty.
    */
   private void setCityList(List<WeatherCache> cities) {
      boolean changed = false;
      int originLength = cityModels.size();
      int length = cities != null ? cities.size() : 0;
      if (originLength != length) {
         changed = true;
      } else {
         for (int i = 0; i < originLength; i++) {
            // Only the city code and the autoLocated flag are compared at each position; other
            // fields may differ without the list counting as changed.
            if (!cityModels.get(i).cityCode.equals(cities.get(i).cityCode) ||
                    cityModels.get(i).autoLocated != cities.get(i).autoLocated) {
               changed = true;
               break;
            }
         }
      }

      // The stored list is replaced before the indicator and the adapter are told, so both read
      // the new contents.
      cityModels.clear();
      if (cities != null) {
         cityModels.addAll(cities);
      }
      cityIndicator.setCityModels(cityModels);
      if (changed) {
         pagerAdapter.selectedPosition = -1;
      }
      pagerAdapter.notifyDataSetChanged();

      // Without a pending code the pager stays on its current page. A pending code is used once
      // and cleared even when it is not found; for example, a missing "X" gives target -1 and the
      // method returns without moving.
      int target = viewPager.getCurrentItem();
      if (!TextUtils.isEmpty(pendingCityCode)) {
         target = findCityIndex(pendingCityCode);
         pendingCityCode = "";
      }
      if (target < 0) {
         return;
      }
      // setCurrentItem with the index already shown does not fire the page callback, so onPageSelected(target)
      // is called directly in that case to send the city data and check its refresh time.
      boolean manualCall = target == viewPager.getCurrentItem();
      viewPager.setCurrentItem(target);
      if (manualCall) {
         onPageSelected(target);
      }
      // The indicator is set here as well, because onPageSelected is skipped when setCurrentItem
      // changes the page without the page being selected again.
      cityIndicator.setCurrent(target);
   }

   /**
    * Mode THIRD shows the refreshing state. Any other mode carries the city name as payload, which
    * is used to find the page view with that tag. FIRST shows success and turns the view's refresh
    * on; every other mode shows failure and turns it off. A page that is not currently created is
    * skipped.
    */
   private void onRefreshStateChanged(Slot data) {
      if (data == null) {
         return;
      }
      if (data.mode == Slot.Mode.THIRD) {
         refreshStatusView.setStatus(RefreshStatusView.Status.Refreshing);
         refreshStatusView.postInvalidate();
      } else {
         String modelName = (String) data.payload;
         MainPagerItemView view = viewPager.findViewWithTag(modelName);
         if (data.mode == Slot.Mode.FIRST) {
            refreshStatusView.stopRefreshing();
            refreshStatusView.setStatus(RefreshStatusView.Status.Success);
            refreshStatusView.showSuccess();
            if (view != null) {
               view.setRefreshEnabled(true);
            }
         } else {
            refreshStatusView.stopRefreshing();
            refreshStatusView.setStatus(RefreshStatusView.Status.Fail);
            refreshStatusView.showFailure();
            if (view != null) {
               view.setRefreshEnabled(false);
            }
         }
      }
   }

   /**
    * The image view and the text view are given the same source, so their snapshots line up when
    * they are stacked in createSnapshot.
    */
   private void onBackgroundChanged(MapOverlay image) {
      background.setBackgroundSource(image);
      backgroundTextView.setBackgroundSource(image);
   }

   /**
    * The text view is refreshed only when the tag's title equals the fontType of the source it
    * currently shows.
    */
   private void onTagChanged(Tag tag) {
      if (tag != null) {
         if (backgroundTextView.source != null &&
                 backgroundTextView.source.fontType.equals(tag.title)) {
            backgroundTextView.refresh();
         }
      }
   }

   /**
    * Above API 23 the snapshot is drawn on an io thread; on older versions on the main thread. The
    * result always arrives on the main thread. When createSnapshot returns null, RxJava 2 rejects
    * the null value and onShareError shows the failure toast.
    */
   private void shareScreenshot() {
      addDisposable(Observable.just("")
              .map((Function<String, String>) s -> {
                 return createSnapshot(s);
              })
              .subscribeOn(Build.VERSION.SDK_INT > 23 ? Schedulers.io() : AndroidSchedulers.mainThread())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::shareBitmap, MainActivity.this::onShareError));
   }

   /**
    * The key passed to ShareActivity is the BitmapCache key under which createSnapshot stored the
    * image.
    */
   private void shareBitmap(String key) throws Exception {
      if (!TextUtils.isEmpty(key)) {
         UmengTracker.trackEvent("S110001", "DEFAULT");
         Intent intent = new Intent(MainActivity.this, ShareActivity.class);
         intent.putExtra("share_bitmap", key);
         startActivity(intent);
      } else {
         Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
      }
   }

   private void onShareError(Throwable t) throws Exception {
      Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
   }


   private static void ignoreStatisticsError(Throwable throwable) throws Exception {
   }

   /**
    * The image is decoded and blurred on an io thread, then set on the main thread. Failures,
    * including a null bitmap rejected by RxJava 2, are dropped by ignoreSubscribeError, so the
    * mask keeps its previous image.
    */
   private void loadBlurImage(MapOverlay overlay) {
      if (overlay == null) {
         return;
      }

      addDisposable(Observable.just(overlay)
              .subscribeOn(Schedulers.io())
              .map((Function<MapOverlay, Bitmap>) item -> {
                 return loadBitmap(item);
              })
              .map((Function<Bitmap, Bitmap>) bitmap -> {
                 return blurBitmap(bitmap);
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::setBlurImage, MainActivity::ignoreSubscribeError));
   }

   private static Bitmap loadBitmap(MapOverlay item) throws Exception {
      // Type 1 is decoded as an image through the content resolver; any other type is read as a
      // video and one frame is taken from it. A missing image file gives null instead of an
      // exception.
      if (item.type == 1) {
         InputStream inputStream = null;
         try {
            Context appContext = SWApp.getAppContext();
            ContentResolver contentResolver = appContext.getContentResolver();
            inputStream = contentResolver.openInputStream(item.imageUri);
            return BitmapFactory.decodeStream(inputStream);
         } catch (FileNotFoundException e) {
            return null;
         } finally {
            if (inputStream != null) {
               inputStream.close();
            }
         }
      } else {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try {
            retriever.setDataSource(SWApp.getAppContext(), item.imageUri);
            return retriever.getFrameAtTime();
         } finally {
            // The retriever is released in finally so its native resources are freed even when
            // setDataSource or the frame grab throws.
            retriever.release();
         }
      }
   }

   private Bitmap blurBitmap(Bitmap bitmap) throws Exception {
      BlurFactor blurFactor = new BlurFactor();
      blurFactor.radius = 10;
      // The blur library scales the bitmap down by the sampling factor before blurring, so a
      // 1080×1920 frame is blurred at 135×240 with radius 10, and the ImageView scales the result
      // back up.
      blurFactor.sampling = 8;

      blurFactor.width = bitmap.getWidth();
      blurFactor.height = bitmap.getHeight();
      return Blur.of(MainActivity.this, bitmap, blurFactor);
   }

   private void setBlurImage(Bitmap bitmap) throws Exception {
      blurMask.setImageBitmap(bitmap);
   }

   private static void ignoreSubscribeError(Throwable throwable) throws Exception {
   }

   /**
    * The height is the real screen height minus the bottom of the visible window frame. For
    * example, 2340 and 2214 give 126. Anything else that shrinks the visible frame from the bottom
    * is counted the same way.
    */
   private int getNavBarHeight(View rootView) {
      Point screenSize = new Point();
      Rect displayFrame = new Rect();
      WindowManager windowManager = getWindowManager();
      Display display = windowManager.getDefaultDisplay();    // default display
      display.getRealSize(screenSize);

      rootView.getWindowVisibleDisplayFrame(displayFrame);
      if (screenSize.y == displayFrame.bottom) {
         return 0;
      }
      return Math.abs(screenSize.y - displayFrame.bottom);
   }

   private String createSnapshot(String key) throws Exception {
      // With no city name yet, the cityName of the page currently shown is used.
      if (TextUtils.isEmpty(cityName)) {
         int curIndex = viewPager.getCurrentItem();
         if (curIndex < cityModels.size()) {
            WeatherCache model = cityModels.get(curIndex);
            cityName = model.cityName;
         }
      }
      String cityName = this.cityName;

      // The live weather comes from the page shown right now, which can differ from the page whose
      // name was stored in cityName.
      LiveWeatherData liveWeatherData = null;
      int curIndex = viewPager.getCurrentItem();
      if (curIndex < cityModels.size()) {
         liveWeatherData = cityModels.get(curIndex).source;
      }

      Bitmap source = background.getSnapShot();
      // Without a city name, live weather or a background image no snapshot is drawn, and null is
      // returned.
      if (!TextUtils.isEmpty(cityName) && liveWeatherData != null && source != null) {
         int sourceHeight = source.getHeight();
         int sourceWidth = source.getWidth();

         int[] size = new int[2];
         DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
         size[0] = displayMetrics.widthPixels;
         size[1] = displayMetrics.heightPixels;

         int drawWidth = size[0];
         int drawHeight = size[1];

         Bitmap snapshot = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(snapshot);
         Matrix matrix = new Matrix();
         float scale = 1.0f;
         float dx = 0.0f, dy = 0.0f;
         // Center-crop: the source fills the screen and the overflow is cut equally on both sides.
         // For example, a 1080×1920 source on a 1080×2340 screen: 1080×2340 is greater than
         // 1080×1920, so the scale is 2340/1920 = 1.21875; the scaled width is 1316.25, so dx =
         // (1080 − 1316.25) / 2 ≈ −118.
         if (sourceWidth * drawHeight > drawWidth * sourceHeight) {
            scale = (float) drawHeight / sourceHeight;
            dx = (drawWidth - sourceWidth * scale) * 0.5f;
         } else {
            scale = (float) drawWidth / sourceWidth;
            dy = (drawHeight - sourceHeight * scale) * 0.5f;
         }
         matrix.setScale(scale, scale);
         matrix.postTranslate(Math.round(dx), Math.round(dy));
         canvas.drawBitmap(source, matrix, null);

         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         paint.setColor(Color.WHITE);
         // The canvas is saved before the translations below and restored after the weather view,
         // so the text-layer snapshot is drawn from the top-left corner.
         canvas.save();

         String text = null;

         // Date line in Chinese locale, with month, day and full weekday name.
         text = new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());

         float fontSize = StatusBarUtil.dpToPx(this, 12);
         float marginLeft = StatusBarUtil.dpToPx(this, 20);
         // The text block starts 20 dp down. Each line's baseline is put at |fontMetrics.top|, so
         // the top of the glyphs sits at the current origin, and the canvas then moves down by the
         // font size plus a gap.
         canvas.translate(0, StatusBarUtil.dpToPx(this, 20));
         paint.setTextSize(fontSize);
         Paint.FontMetrics fontMetrics = paint.getFontMetrics();
         canvas.drawText(text, marginLeft, Math.abs(fontMetrics.top), paint);
         canvas.translate(0, fontSize + StatusBarUtil.dpToPx(this, 10));

         fontSize = StatusBarUtil.dpToPx(this, 22);
         paint.setTypeface(Typeface.DEFAULT_BOLD);
         paint.setTextSize(fontSize);
         fontMetrics = paint.getFontMetrics();
         canvas.drawText(cityName, marginLeft, Math.abs(fontMetrics.top), paint);
         canvas.translate(0, fontSize + StatusBarUtil.dpToPx(this, 33));

         // A new LiveWeatherView is measured at exactly the screen width and at most the screen
         // height, then drawn at the current offset below the city name.
         LiveWeatherView view = new LiveWeatherView(this);
         int widthSpec = View.MeasureSpec.makeMeasureSpec(drawWidth,
                 View.MeasureSpec.EXACTLY);
         int heightSpec = View.MeasureSpec.makeMeasureSpec(size[1],
                 View.MeasureSpec.AT_MOST);
         view.setWeather(liveWeatherData);
         view.measure(widthSpec, heightSpec);
         view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
         view.draw(canvas);
         canvas.restore();

         Bitmap renderTextSnapshot = backgroundTextView.getSnapShot();
         if (renderTextSnapshot != null) {
            canvas.drawBitmap(renderTextSnapshot, 0, 0, null);
         }

         // Both the background and the text snapshot bitmaps are recycled once drawn; only the
         // composed snapshot is kept.
         if (!source.isRecycled()) {
            source.recycle();
         }
         if (renderTextSnapshot != null && !renderTextSnapshot.isRecycled()) {
            renderTextSnapshot.recycle();
         }

         // The current time in milliseconds is the cache key, and the bitmap is only stored when
         // that key is still free.
         String cacheKey = String.valueOf(System.currentTimeMillis());
         BitmapCache bitmapCache = BitmapCache.getInstance();
         if (bitmapCache.get(cacheKey) == null) {
            bitmapCache.memoryCache.put(cacheKey, snapshot);
         }
         return cacheKey;
      }
      return null;
   }

}
