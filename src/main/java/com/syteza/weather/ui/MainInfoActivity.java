/*
 * Shows one weather page per saved city in a horizontally paged ScrollLayout, and keeps the
 * vertical scroll, header, page indicators and two stacked animated backgrounds in step with it.
 * onCreate works out pixel distances from the screen height before checkNetwork runs, because the
 * online and offline layouts only switch between precomputed pin thresholds. The parity of bgIndex
 * picks which background is in front; onScrollChange crossfades toward the neighbouring page's
 * weather and flips bgIndex once a swipe settles. DataManager and NetworkManager callbacks rebuild
 * the page list. showPage and addPageIndicator recurse over the cities to attach listeners and
 * indicators, then finish by positioning the pager.
 */
package com.syteza.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnScrollChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalor.locationlibrary.LocationManager;
import com.syteza.weather.R;
import com.syteza.weather.AnimationView.MyBubbleView1;
import com.syteza.weather.AnimationView.MyBubbleView2;
import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.CityChangeListener;
import com.syteza.weather.network.NetworkListener;
import com.syteza.weather.network.NetworkManager;
import com.syteza.weather.util.StatusBarUtils;
import com.syteza.weather.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainInfoActivity extends Activity implements OnClickListener,
		OnScrollChangeListener, NetworkListener, CityChangeListener,
		MainWeatherInfoView.OnStatusChangeListener, MainWeatherInfoView.OnScrollListener {

	/**
	 * Request code for AddCityActivity; onActivityResult only acts on it while addingCity is set.
	 */
	private static int requestAddCity = 0;

	/**
	 * Request code for CityListActivity, whose result can ask to add a city or to jump to one.
	 */
	private static int requestCityList = 1;

	/**
	 * Caps the city count in openAddCity and sets how many indicator views initPageIndicators
	 * inflates up front.
	 */
	private static int maxCityCount = 10;

	private ScrollLayout scrollLayout;

	private TextView cityLabel; // 城市名

	private LinearLayout pageIndicator;

	private FrameLayout picBg1;

	private FrameLayout picBg2;

	private WeatherBaseView bgView1; // 天气背景1

	private WeatherBaseView bgView2; // 天气背景2

	private View topLine;

	private RelativeLayout netInfo;

	private RelativeLayout todayTips; // 今天

	private TextView todayLeft;

	private TextView todayRight;

	private RelativeLayout titleBar; // 标题栏

	private RelativeLayout foldLayout;

	/**
	 * Taken from the default display, then replaced by PREF_DATA_SCREEN_HEIGHT when that
	 * preference is stored.
	 */
	private int screenHeight;

	private int screenWidth;

	/**
	 * Height of the area above the bottom band, computed once in onCreate; every pin threshold is
	 * derived from it.
	 */
	public int topHeight;

	private NetworkManager networkManager = null;

	private DataManager cityManager = null;

	private LocationManager locationManager = null;

	// 城市列表数据
	private List<AddedCity> cityList = null;

	// 是否正在增加城市
	private boolean addingCity = false;

	// 控制页面子项内容
	private IntHolder pageConfig = null;

	/**
	 * Kept index-aligned with scrollLayout's children, so loops cast getChildAt(i) to
	 * MainWeatherInfoView for each i below size().
	 */
	private ArrayList<SubViewInfo> subViewInfos = new ArrayList<SubViewInfo>(); // 每一个城市项

	// 是否已滑动到顶部
	public boolean scrolledToTop = false;

	// 网络设置对话框
	private AlertDialog networkDialog = null;

	/**
	 * onScrolled only crossfades the six-temperature row and the chart when this is 0 or 2.
	 */
	public int infoMode = 2;

	/**
	 * Null checks guard every status-bar colour change made through this window.
	 */
	private Window window = null;

	private WindowManager windowManager = null;

	// 当前页码
	private int currentPage = 0;

	// 当前背景
	private int bgIndex = 0;

	/**
	 * Page whose background has settled; onScrollChange measures swipe progress from it and
	 * compares it with currentPage at each page boundary to decide whether bgIndex flips.
	 */
	private int lastPage = 0;

	/**
	 * Page estimate for the current swipe: ceil(oldScrollX / page width), clamped to the last
	 * page.
	 */
	private int scrollPage = 0;

	// 最后一次Y坐标
	private int lastY;

	/**
	 * Negative offset added to topHeight to give the online pin threshold topDistanceHas.
	 */
	private float topMarginHas;

	/**
	 * Offline counterpart of topMarginHas; being 20dp more negative, it makes the offline pin
	 * threshold 20dp shorter.
	 */
	private float topMarginNo;

	// 大于该值的时候自动到顶部， 反之自动到底部
	private float autoScrollDistance;
	// 到今天距离
	private float todayAlertDistance;

	/**
	 * Reserved bottom band subtracted from the screen height when topHeight is computed.
	 */
	private float bottomHeight;

	// 父View正常情况下与顶部的距离
	public float topDistanceHas;

	// 无网络情况下距离
	public float topDistanceNo;

	// 正常情况下TopLayout与顶部的距离
	private float normalTopMargin;

	// 离线情况下TopLayout与顶部的距离
	private float offlineTopMargin;

	// 滑动到顶部时与顶部的距离
	public float topDistance;

	// 记录最新的Y坐标值
	public int currentY;
	/**
	 * switchPage removes pending what=0 messages from this handler whenever the selected page
	 * changes.
	 */
	private Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			int current = 0;
			switch (msg.what) {
				case 0:
					scrollHandler.removeMessages(0);

					if (subViewInfos.size() > 1) {
						int x = scrollLayout.getScrollX();
						int w = scrollLayout.getLayoutWidth();
						int targetX = w * currentPage;
						if (x < targetX) {
							if (currentPage + 1 < subViewInfos.size()) {

							}
						} else {

						}
					}
					break;
				case 1:
					if (subViewInfos.size() > 1) {
					}
					break;
				case 1590:
					current = msg.arg1;
					break;
			}
		};
	};
	/**
	 * Drag handle shown only while pages are pinned at topDistance; its alpha fades as a page
	 * scrolls past that point.
	 */
	public ImageView handleView;
	/**
	 * Pool filled by initPageIndicators; addPageIndicator takes the view whose index equals the
	 * page index.
	 */
	private List<ImageView> pageIndicators;
	/**
	 * When non-null at the end of showPage, the pager jumps to this city instead of restoring
	 * currentPage, and the id is cleared.
	 */
	private String pendingCityId = null;
	// 是否等待重置
	private boolean pendingReset = false;
	// 是否已经初期化完毕
	private boolean initialized = false;
	// 是否有底层子项
	public boolean hasChildren = false;
	/**
	 * Reset to 0 by switchPage on every page change.
	 */
	public int pageChangeCount = 0;

	/**
	 * onViewChange moves 0 to 1, a swipe that lands on a page boundary returns it to 0 unless it
	 * is -2, and onResume clears -2 after a child screen closes.
	 */
	public int touchState = -1; // 0界面正常 1界面加载中，包括页面切换，页面滚动，页面滑动 -2 界面处于子页面 设置按钮等；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView so the translucent status bar applies to
		// the first layout pass.
		StatusBarUtils.applyTranslucentStatus(this);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main_info);
		String enterKey = null;
		Intent mIntent = getIntent();
		if (mIntent != null) {
			enterKey = mIntent.getStringExtra("enter_key");
		}
		// The extra is read here and checked again after setup, where a widget launch returns to
		// the first city.
		Log.e("case", "onCreate222222222222: " + enterKey);
		// The same holder instance goes to every MainWeatherInfoView; its value is replaced by
		// topHeight below, before any page is built.
		pageConfig = new IntHolder();
		pageConfig.value = (int) DensityUtils.dpToPx(this, 447.0f);
		hasChildren = false;
		pendingReset = false;
		window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 0xFAFAFA has no alpha byte, so this colour is fully transparent; the pinned state
			// later uses the opaque 0xFFFAFAFA.
			window.setStatusBarColor(0xFAFAFA);
		}

		windowManager = getWindowManager();
		if (windowManager != null) {
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			screenWidth = windowManager.getDefaultDisplay().getWidth();
		}

		SharedPreferences shareds = this.getSharedPreferences("share_pref_weather", Context.MODE_PRIVATE);
		// A stored height takes priority over the measured display height; the measured value is
		// only the fallback.
		screenHeight = shareds.getInt("PREF_DATA_SCREEN_HEIGHT", screenHeight);

		// -1 keeps onViewChange from entering the loading state during setup; it becomes 0 once
		// initialization ends.
		touchState = -1;

		// Must run before checkNetwork, since showPage calls addPageIndicator, which reads
		// pageIndicators by index.
		initPageIndicators();

		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		scrollLayout.setOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			@Override
			public void onViewChange(int position) {
				if (touchState == 0) { // 页面不在加载状态
					touchState = 1;
				}
				switchPage(position);
			}
		});
		// The listener exists from API 23; below it onScrollChange never runs and backgrounds are
		// not crossfaded while swiping.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			scrollLayout.setOnScrollChangeListener(this);
		}
		scrollLayout.setActivity(this);
		cityLabel = (TextView) findViewById(R.id.city_label);

		pageIndicator = (LinearLayout) findViewById(R.id.llPageIndicator);

		bgView1 = (MyBubbleView1) findViewById(R.id.ivWeatherBg1);
		bgView2 = (MyBubbleView2) findViewById(R.id.ivWeatherBg2);
		picBg1 = (FrameLayout) findViewById(R.id.pic_bg1);
		picBg2 = (FrameLayout) findViewById(R.id.pic_bg2);
		handleView = (ImageView) findViewById(R.id.handle);

		// currentPage is still 0, so the pager starts on the first city.
		scrollLayout.setToScreen(currentPage);
		topLine = findViewById(R.id.topLine);
		netInfo = (RelativeLayout) findViewById(R.id.netInfo);
		todayTips = (RelativeLayout) findViewById(R.id.today_tips);
		todayLeft = (TextView) findViewById(R.id.today_left);

		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		todayRight = (TextView) findViewById(R.id.today_right);

		handleView = (ImageView) findViewById(R.id.handle);

		foldLayout = (RelativeLayout) findViewById(R.id.foldlayout);
		todayTips.setOnClickListener(null);

		// Every dp size is converted to pixels once; at density 3, for example, -25dp becomes
		// -75px and 311dp becomes 933px.
		topMarginHas = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25, getResources().getDisplayMetrics());
		topMarginNo = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -45, getResources().getDisplayMetrics());
		todayAlertDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 311, getResources().getDisplayMetrics());
		normalTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
		offlineTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getResources().getDisplayMetrics());

		autoScrollDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		bottomHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 127, getResources().getDisplayMetrics());

		// Example at density 3 with a 2000px screen: 2000 - 198 - 381 = 1421, giving
		// topDistanceHas 1346 and topDistanceNo 1286.
		topHeight = (int) (screenHeight - normalTopMargin - bottomHeight);
		pageConfig.value = topHeight;
		topDistanceHas = topHeight + topMarginHas;
		topDistanceNo = topHeight + topMarginNo;
		// Starts with the online threshold; checkNetwork or a later network callback may switch it
		// to topDistanceNo through setOfflineLayout.
		topDistance = topHeight + topMarginHas;
		scrollLayout.setTopDistance(topDistance);

		Button btnAddCity = (Button) findViewById(R.id.btn_addCity);
		btnAddCity.setOnClickListener(this);

		// The listener and cityList have to be in place before checkNetwork, because loadCityViews
		// and showPage read cityList.
		cityManager = DataManager.getInstance();
		if (cityManager != null) {
			cityManager.addListener(this);
			cityList = cityManager.getAddedCities();
		}

		networkManager = NetworkManager.getInstance();
		registerNetworkListener();
		// Online, this builds the pages and indicators; offline, it only changes the layout and
		// may show the dialog; with an uninitialized manager it finishes the activity.
		checkNetwork();
		cityManager.onAppStarted();

		// In the offline layout checkNetwork built no pages, so showPage builds them here.
		if (!normalTopLayout) {
			showPage(currentPage);
		}
		initialized = true;
		touchState = 0;
		// Once pages exist, sets the header date, then calls onServerIdMatched on every page whose
		// server id equals the SererId extra.
		if (subViewInfos.size() > 0) {
			todayLeft.setText(subViewInfos.get(currentPage).view.getToday());
			Intent intent = getIntent();
			if (intent != null) {
				String serverId = intent.getStringExtra("SererId");
				if (serverId != null) {
					for (int i = 0; i < subViewInfos.size(); i++) {
						SubViewInfo subViewInfo = subViewInfos.get(i);
						if (subViewInfo.serverId.equals(serverId)) {
							subViewInfo.view.onServerIdMatched();
						}
					}
				}
			}
		}
		// A launch with enter_key "widget" returns to the first city and rebinds the background
		// for it.
		if ("widget".equals(enterKey)) {
			if (currentPage != 0) {
				scrollToCity(cityList.get(0).getServerId());
				bindBackground(subViewInfos.get(currentPage).view);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from both singletons so they stop calling back into a destroyed activity.
		cityManager.removeListener(this);
		networkManager.removeListener(this);
	}

	@Override
	public void onNetworkStateChanged(int state) {
		// Any state other than connecting or connected counts as offline.
		if (state != NetworkManager.STATE_CONNECTING
				&& state != NetworkManager.STATE_CONNECTED) {
			Log.d("weather", "network is not connected!");
			setOfflineLayout();
			// Switching layouts changes topDistance, so pinned pages animate back to offset 0
			// instead of staying at the old threshold.
			if (scrolledToTop) {
				for (int i = 0; i < subViewInfos.size(); i++) {
					((MainWeatherInfoView) scrollLayout.getChildAt(i)).flinging = true;
					((MainWeatherInfoView) scrollLayout.getChildAt(i)).animateScrollTo(
							0, 0);
				}
			}
			showNetworkDialog();

		} else {
			Log.d("weather", "network is connected!");
			setNormalLayout();

			if (scrolledToTop) {
				for (int i = 0; i < subViewInfos.size(); i++) {
					((MainWeatherInfoView) scrollLayout.getChildAt(i)).flinging = true;
					((MainWeatherInfoView) scrollLayout.getChildAt(i)).animateScrollTo(
							0, 0);
				}
			}

			// loadCityViews builds pages only when none exist, but it asks DataManager to resync
			// forecasts, conditions and indexes on every reconnect.
			if (!isFinishing()) {
				if (networkDialog != null && networkDialog.isShowing() && !isFinishing()) {
					networkDialog.dismiss();
					networkDialog = null;
				}

				loadCityViews();
			}
		}
	}

	@Override
	public void onClick(final View view) {
		Log.d("weather", "click add city button");
		if (view.getId() == R.id.btn_addCity) {
			// -2 marks that a child screen is in front, so a settling swipe does not reset
			// touchState; onResume clears it.
			touchState = -2;
			// With saved cities the list screen opens; with none the user goes straight to adding
			// a city.
			if (cityList != null && cityList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, CityListActivity.class);
				startActivityForResult(intent, requestCityList);
			} else {
				openAddCity();
			}
		}
	}

	private void registerNetworkListener() {
		if (networkManager != null) {
			networkManager.addListener(this);
		}
	}

	private void checkNetwork() {
		if (networkManager != null) {
			if (networkManager.isInitialized()) {

				// No active network shows the dialog; a network that is present but not connected
				// only switches to the offline layout.
				if (!networkManager.hasActiveNetwork()) {
					setOfflineLayout();
					showNetworkDialog();
				} else if (!networkManager.checkConnected()) {
					setOfflineLayout();
				} else {
					setNormalLayout();

					loadCityViews();

					// showPage appends indicators, so the strip is emptied first to avoid
					// duplicates.
					pageIndicator.removeAllViews();

					showPage(0);
				}
			} else {
				Log.e("Contoso.Location",
						"network manager is not inited, must be something wrong!");
				// Without an initialized NetworkManager the activity closes rather than showing an
				// empty screen.
				finish();
			}
		}
	}

	// 添加每一个城市项到ScrollView中
	private void loadCityViews() {
		if (cityList != null && cityList.size() > 0) {
			// Pages are created only once; on later calls the existing views stay and only the
			// data sync below runs.
			if (subViewInfos.size() == 0) {
				for (int i = 0; i < cityList.size(); i++) {
					AddedCity addedCity = cityList.get(i);
					if (addedCity != null) {
						MainWeatherInfoView subView = new MainWeatherInfoView(this,
								addedCity, subViewInfos.size(), pageConfig);
						scrollLayout.addView(subView);
						// cityIndex records the position at creation time and is not updated by
						// later sorts or deletions.
						subViewInfos.add(new SubViewInfo(subView, subViewInfos.size(),
								addedCity.getServerId(), addedCity.getOrderNo()));
						// Each call rebinds the same front background, so after the loop it shows
						// the last city's weather until showPage binds currentPage.
						bindBackground(subView);
					}
				}
			}

			if (cityManager != null) {
				cityManager.syncForecasts();
				cityManager.syncConditions();
				cityManager.syncIndexes();
			}
		} else {
			// With no saved cities the add-city screen opens instead.
			openAddCity();
		}
	}

	private void showNetworkDialog() {
		if (!isDestroyed()) {
			// At most one dialog at a time; every button and back path nulls networkDialog so a
			// later call can build a new one.
			if (networkDialog == null) {
				networkDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.network_not_open)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										networkDialog = null;

										// Cancelling with an empty city list leads straight to
										// adding a city.
										if (cityList != null && cityList.size() == 0) {
											// 无城市，打开城市添加界面
											openAddCity();
										}
									}
								}).setPositiveButton(R.string.go_to_setting,
								new DialogInterface.OnClickListener() {
									// Opening Wi-Fi settings also finishes this activity, so it
									// starts fresh when the user comes back.
									public void onClick(DialogInterface dialog, int which) {
										if (networkManager != null) {
											networkManager.openWifiSettings(MainInfoActivity.this);
										}
										dialog.dismiss();
										networkDialog = null;

										finish();
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							// Acts on key up only, so one back press dismisses the dialog and
							// finishes; returning false leaves the event to the dialog's own
							// handling.
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										&& event.getAction() == KeyEvent.ACTION_UP) {
									dialog.dismiss();
									networkDialog = null;
									finish();
								}
								return false;
							}
						}).create();
				networkDialog.setTitle(R.string.network_not_connected);
				// Touching outside cannot dismiss it, so each close goes through one of the
				// handlers above.
				networkDialog.setCanceledOnTouchOutside(false);
				networkDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("weather", "onActivityResult enter in MainInfoActivity.");
		// The addingCity check skips results for add-city launches that did not go through
		// openAddCity.
		if (requestCode == requestAddCity && addingCity) {

			touchState = -2;
			// Clearing the flag lets openAddCity start another add screen later.
			addingCity = false;
			if (data != null) {
				String result_action = data.getStringExtra("result_action");
				// A jump result selects the chosen city and loads its background, because
				// scrollToCity alone leaves the background untouched.
				if (result_action.equals("result_action_jump")) {
					String serverid = data.getStringExtra("cityId");
					scrollToCity(serverid);
					bindBackground(subViewInfos.get(currentPage).view);
				}
			} else {
				// An add screen that returns no data while no cities are saved closes the app,
				// since this screen has nothing to show.
				if (cityManager.getAddedCities().size() > 0) {
				} else {
					finish();
				}
			}
		} else {
			if (requestCode == requestCityList) {
				if (data != null) {
					String result_action = data.getStringExtra("result_action");
					if (result_action.equals("result_action_addcity")) {
						openAddCity();
					} else if (result_action.equals("result_action_jump")) {
						String serverid = data.getStringExtra("cityId");
						scrollToCity(serverid);
						bindBackground(subViewInfos.get(currentPage).view);
						scrollAllToTop();
					}
				}
			}
		}
	}

	/**
	 * Finds the page by linear search over cityList; a null, empty or unknown id falls back to
	 * page 0.
	 */
	private void scrollToCity(String serverId) {
		Log.d("weather", "scroll to " + serverId);
		int position = 0;
		if (serverId != null && serverId.length() > 0) {
			AddedCity city;
			for (int i = 0; i < cityList.size(); i++) {
				city = cityList.get(i);
				if (serverId.equals(city.getServerId())) {
					position = i;
					break;
				}
			}
		}
		scrollLayout.setToScreen(position);
		showCityName(position);
		// currentPage and lastPage are set together, so onScrollChange sees no page change and
		// does not flip bgIndex; callers bind the background themselves.
		currentPage = position;
		lastPage = position;
	}

	/**
	 * Resets vertical offsets instantly, not animated, and needs at least one page, since it reads
	 * subViewInfos at currentPage.
	 */
	private void resetPages() {
		for (int i = 0; i < subViewInfos.size(); i++) {
			subViewInfos.get(i).view.scrollTo(0, 0);
		}
		scrollLayout.setToScreen(currentPage);
		showCityName(currentPage);
		bindBackground(subViewInfos.get(currentPage).view);
	}

	private void showCityName(int position) {
		// position indexes cityList, which assumes cityList and the pages are in the same order.
		if (cityList.size() > 0 && cityLabel != null) {
			cityLabel.setText(cityList.get(position).getDisplayName());

		}
	}

	private void openAddCity() {
		// Example: with 10 saved cities the add screen does not open and a toast says the list is
		// full; addingCity stops a second launch while one is already open.
		if (cityList != null && cityList.size() < maxCityCount && !addingCity) {
			Intent intent = new Intent(this, AddCityActivity.class);
			startActivityForResult(intent, requestAddCity);
			addingCity = true;
		} else {
			if (cityList != null && cityList.size() >= maxCityCount) {
				ToastUtils.show(MainInfoActivity.this, R.string.city_num_full);
			}
		}
	}

	@Override
	public void onCityAdded(final AddedCity addedCity) {
		if (scrollLayout != null && scrollLayout.getChildCount() > 0) {

		} else {
			hasChildren = false;
		}

		// A city that is not located is appended and selected; a located city rebuilds every page
		// from cityList and selects page 0.
		if (addedCity != null) {
			Log.d("weather", "city is added in MainInfoActivity");
			cityList = cityManager.getAddedCities();
			Log.d("weather",
					"city total is " + cityList.size() + " first locate is "
							+ addedCity.isLocated());

			// 向背后增加城市
			if (!addedCity.isLocated()) {
				MainWeatherInfoView subView = new MainWeatherInfoView(this,
						addedCity, subViewInfos.size(), pageConfig);
				// set24Adapter runs on each new page here, unlike in loadCityViews.
				subView.set24Adapter();
				scrollLayout.addView(subView);
				subViewInfos.add(new SubViewInfo(subView, subViewInfos.size(),
						addedCity.getServerId(), addedCity.getOrderNo()));
				// Example: after adding a third city, currentPage and lastPage both become 2.
				currentPage = cityList.size() - 1;
				lastPage = cityList.size() - 1;
			} else { // 向前增加城市
				scrollLayout.removeAllViews();
				subViewInfos.clear();
				for (AddedCity city : cityList) {
					MainWeatherInfoView subView = new MainWeatherInfoView(this, city,
							subViewInfos.size(), pageConfig);
					subView.set24Adapter();
					scrollLayout.addView(subView);
					subViewInfos.add(new SubViewInfo(subView, subViewInfos.size(), city
							.getServerId(), city.getOrderNo()));
				}
				currentPage = 0;
				lastPage = 0;

				scrolledToTop = false;

				currentY = 0;
				// With lastY at the threshold and currentY at 0, the next release in onTouchEvent
				// is read as a downward move.
				lastY = (int) topDistance;
			}

			// Puts the header into its unpinned look; 0xffffff has a zero alpha byte, so these
			// backgrounds and the status bar become transparent.
			topLine.setVisibility(View.GONE);
			todayTips.setBackgroundColor(0xffffff);
			titleBar.setBackgroundColor(0xffffff);
			if (window != null) {
				window.setStatusBarColor(0xffffff);
			}
			todayLeft.setVisibility(View.GONE);
			todayRight.setVisibility(View.GONE);
			handleView.setVisibility(View.GONE);
			handleView.setAlpha(0f);
		}

		// 重置页码
		pageIndicator.removeAllViews();
		// Rebuilds the indicators recursively and, on reaching cityList.size(), positions the
		// pager and binds the background.
		showPage(0);

		resetPages();
		// Set here because the rebuild can leave touchState at -2 from the add screen.
		touchState = 0;

	}

	@Override
	public void onCityDeleted(String cityid, boolean located) {
		Log.d("weather", "city [" + cityid + "] deleted in MainInfoActivity");
		if (located) {
			Log.d("weather", "It is located.");
		} else {
			Log.d("weather", "It is normal.");
		}

		// Removes a page only when both its id and its located flag match, which keeps a located
		// city apart from a manually added copy with the same id.
		for (int i = 0; i < subViewInfos.size(); i++) {
			SubViewInfo subViewInfo = subViewInfos.get(i);
			if (subViewInfo.serverId.equals(cityid)) {
				AddedCity addedCity = subViewInfo.view.getAddedCity();
				if (addedCity != null) {
					if (addedCity.isLocated() == located) {
						scrollLayout.removeView(subViewInfo.view);
						subViewInfos.remove(subViewInfo);
					}
				}
			}
		}

		// After a deletion the selection goes back to the first page.
		currentPage = 0;
		lastPage = 0;

		// 重置页码
		cityList = cityManager.getAddedCities();

		pageIndicator.removeAllViews();
		showPage(0);

		// Skipped when the last page was removed, since there is no view to bind.
		if (subViewInfos != null && subViewInfos.size() > 0) {
			Log.e("fast", "mCurGuidePageIndex: " + currentPage);
			bindBackground(subViewInfos.get(currentPage).view);
		}

		scrollAllToTop();

	}

	@Override
	public void onCityChanged(String cityid, int type) {
		// The id may match several pages, such as a located copy and a manually added one.
		List<MainWeatherInfoView> subViews = findSubViews(cityid);
		if (subViews != null) {
			switch (type) {
			// Type 0 updates forecasts, 1 conditions and 2 index data; other values are ignored.
			case 0:
				Log.d("weather", "update forcast for " + cityid);
				MainWeatherInfoView subView;
				for (int i = 0; i < subViews.size(); i++) {
					subView = subViews.get(i);
					if (subView != null) {
						subView.updateForecast();
					}
				}
				break;
			case 1:
				Log.d("weather", "update conditions for " + cityid);
				for (int i = 0; i < subViews.size(); i++) {
					subView = subViews.get(i);
					if (subView != null) {
						subView.updateConditions();
						// New conditions rebind the background only for the current page; the
						// today bar follows the pinned state, opaque when pinned.
						if (subView.city.getServerId().equals(subViewInfos.get(currentPage).serverId)) {
							bindBackground(subView);
							if (scrolledToTop) {
								todayTips.setBackgroundColor(0xFFFAFAFA);
							} else {
								todayTips.setBackgroundColor(0xffffff);
							}
						}
					}
				}
				break;
			case 2:
				Log.d("weather", "update index for" + cityid);
				for (int i = 0; i < subViews.size(); i++) {
					subView = subViews.get(i);
					if (subView != null) {
						subView.updateIndex();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onCitySortChanged() {
		Log.d("weather", "onCitySortChanged in MainInfoActivity");
		SubViewInfo subViewInfo;
		// Copies each city's current order number into its info entry, then Collections.sort
		// orders by that number through compareTo.
		for (int i = 0; i < subViewInfos.size(); i++) {
			subViewInfo = subViewInfos.get(i);
			AddedCity addedCity = subViewInfo.view.getAddedCity();
			int orderNo = addedCity.getOrderNo();
			if (orderNo != subViewInfo.orderNo) {
				subViewInfo.orderNo = orderNo;
			}
		}
		Collections.sort(subViewInfos);
		// Views are re-added in the sorted order so that child index i matches subViewInfos index
		// i again.
		scrollLayout.removeAllViews();
		for (SubViewInfo subView : subViewInfos) {
			scrollLayout.addView(subView.view);
		}
		// currentPage is left unchanged, so it now points at whichever city moved into that index.
		bindBackground(subViewInfos.get(currentPage).view);
		pageIndicator.removeAllViews();
		showPage(0);

		scrollAllToTop();
	}

	/**
	 * Returns a new list, empty when nothing matches.
	 */
	private List<MainWeatherInfoView> findSubViews(String cityid) {
		List<MainWeatherInfoView> subViews = new ArrayList<MainWeatherInfoView>();
		SubViewInfo subViewInfo;
		MainWeatherInfoView subView;
		for (int i = 0; i < subViewInfos.size(); i++) {
			subViewInfo = subViewInfos.get(i);
			if (subViewInfo != null) {
				Log.d("weather", "cityid is " + subViewInfo.serverId);
				if (subViewInfo.serverId.equals(cityid)) {
					subView = subViewInfo.view;
					subViews.add(subView);
				}
			}
		}
		return subViews;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a child screen ends the -2 state so swipes can update touchState again.
		if (touchState == -2) {
			touchState = 0;
		}
	}

	/**
	 * Recursive: each index below cityList.size() wires listeners and adds its indicator through
	 * addPageIndicator, which calls back with current + 1. Example with 3 cities: 0, 1 and 2 each
	 * add an indicator, then 3 finalizes. Callers must empty pageIndicator first.
	 */
	public void showPage(int current) {

		int size = cityList.size();
		// Final step: jump to a pending city, or clamp currentPage into range and restore it with
		// its background.
		if (current == size) {
			if (pendingCityId != null) {
				scrollToCity(pendingCityId);
				pendingCityId = null;
			} else {
				if (currentPage >= subViewInfos.size()) {
					currentPage = 0;
					lastPage = 0;
				}

				if (subViewInfos.size() > 0) {
					bindBackground(subViewInfos.get(currentPage).view);
				}
				scrollLayout.setToScreen(currentPage);
				showCityName(currentPage);
			}
			// Offline, every page returns to offset 0; pendingReset picks an instant reset over an
			// animated one and is cleared afterwards.
			if (!normalTopLayout) {
				for (int i = 0; i < subViewInfos.size(); i++) {
					if (pendingReset) {
						subViewInfos.get(i).view.scrollTo(0, 0);
					} else {
						subViewInfos.get(i).view.animateScrollTo(0, 0);
					}

				}
				pendingReset = false;
			}

		} else {

			// A page already exists at this index, so only this activity's listeners are attached.
			if (subViewInfos != null && subViewInfos.size() > current) {
				MainWeatherInfoView subView = subViewInfos.get(current).view;
				subView.setOnUpdateStatusChangeListener(MainInfoActivity.this);
				subView.setOnScrollListener(MainInfoActivity.this);
			} else {
				// Appends a page for every city in cityList, as in onCreate's offline path, where
				// checkNetwork has built none.
				for (int i = 0; i < cityList.size(); i++) {
					AddedCity addedCity = cityList.get(i);
					if (addedCity != null) {
						MainWeatherInfoView subView = new MainWeatherInfoView(this,
								addedCity, subViewInfos.size(), pageConfig);
						subView.setOnUpdateStatusChangeListener(MainInfoActivity.this);
						subView.setOnScrollListener(MainInfoActivity.this);
						scrollLayout.addView(subView);
						subViewInfos.add(new SubViewInfo(subView, subViewInfos.size(),
								addedCity.getServerId(), addedCity.getOrderNo()));
						// Only the first city sets the background while building.
						if (i == 0) {
							bindBackground(subView);
						}
					}
				}
			}

			addPageIndicator(current);
		}
	}

	private void addPageIndicator(int current) {
		// Takes the pooled indicator for this index, so index is limited by the pool size of
		// maxCityCount.
		ImageView view = pageIndicators.get(current);

		MainWeatherInfoView cityItem = subViewInfos.get(current).view;
		Log.d("weather", "city code: " + cityItem.getAddedCity().getServerId());
		// Located cities get their own indicator drawable.
		if (cityItem.getAddedCity().isLocated()) {
			view.setImageResource(R.drawable.page_indicator_locate_bg);
		} else {
			view.setImageResource(R.drawable.page_indicator_bg);
		}
		// The selected page's indicator is disabled, which the indicator drawable can use to mark
		// selection.
		if (current == currentPage) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
		pageIndicator.addView(view);

		// With one page the strip is hidden but keeps its space, since INVISIBLE is used rather
		// than GONE.
		if (subViewInfos.size() == 1) {
			pageIndicator.setVisibility(View.INVISIBLE);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
		}

		int next = current + 1;
		showPage(next);
	}

	private void switchPage(int position) {
		// Positions outside the indicators currently attached are ignored.
		if (position < 0) {
			return;
		}
		if (position > pageIndicator.getChildCount() - 1) {
			return;
		}
		if (currentPage != position) {
			scrollHandler.removeMessages(0);
			// If either index has no indicator child, the exception is caught and logged, and the
			// city name and currentPage still update.
			try {
				((ImageView) pageIndicator.getChildAt(currentPage)).setEnabled(true);
				((ImageView) pageIndicator.getChildAt(position)).setEnabled(false);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			showCityName(position);

			// lastPage is left behind on purpose; onScrollChange detects the difference when the
			// scroll settles and flips the background.
			currentPage = position;
			pageChangeCount = 0;
		}
	}

	/**
	 * Called by whichever page scrolled vertically; y is mirrored onto every page so all cities
	 * share one offset.
	 */
	@Override
	public void onScrolled(MainWeatherInfoView scrollView, int x, int y, int oldx, int oldy) {
		Log.e("scrollerror", "y = " + y + " old = " + oldy);
		currentY = y;
		scrollLayout.setCurrentY(y);
		lastY = oldy;
		// Even bgIndex means bgView2 is in front. Example with topDistance 1000: at y = 400 the
		// alpha is 1 - 520/1000 = 0.48.
		if (bgIndex % 2 == 0) {
			bgView2.setAlpha(1.0f - currentY * 1.3f / topDistance);
			picBg2.setAlpha(1.0f - currentY * 1.3f / topDistance);

		} else {
			bgView1.setAlpha(1.0f - currentY * 1.3f / topDistance);
			picBg1.setAlpha(1.0f - currentY * 1.3f / topDistance);
		}
		for (int i = 0; i < subViewInfos.size(); i++) {
			scrollLayout.getChildAt(i).scrollTo(x, y);
			// Clamped at 0. Example at density 3, where todayAlertDistance is 933px: y = 400 gives
			// about 0.44, and the panels reach 0 near y = 718.
			subViewInfos.get(i).view.findViewById(R.id.today_alert_layout).setAlpha(
					1.0f - currentY * 1.3f / todayAlertDistance >= 0 ? 1.0f - currentY
							* 1.3f / todayAlertDistance : 0);
			subViewInfos.get(i).view.findViewById(R.id.todayWeatherLayout).setAlpha(
					1.0f - currentY * 1.3f / todayAlertDistance >= 0 ? 1.0f - currentY
							* 1.3f / todayAlertDistance : 0);
			subViewInfos.get(i).view.findViewById(R.id.detail_3panel).setAlpha(
					1.0f - currentY * 1.3f / todayAlertDistance >= 0 ? 1.0f - currentY
							* 1.3f / todayAlertDistance : 0);
		}
		// The online and offline branches mirror each other; the offline one also recolours
		// netInfo and keeps it visible while unpinned.
		if (normalTopLayout) {
			// At or past the threshold the header is pinned, and both background animations stop
			// because the backgrounds are covered.
			if (y >= topDistance) {
				scrolledToTop = true;
				// 动画停掉
				bgView1.stop();
				bgView2.stop();

				topLine.setVisibility(View.VISIBLE);
				todayLeft.setVisibility(View.VISIBLE);
				todayRight.setVisibility(View.VISIBLE);
				handleView.setVisibility(View.VISIBLE);
				titleBar.setBackgroundColor(0xFFFAFAFA);
				if (window != null) {
					window.setStatusBarColor(0xFFFAFAFA);
				}

				// Exactly at the threshold the fold area toggles expansion; past it the handle and
				// right label fade out over 30px. Example: 15px past gives alpha 0.5.
				if (y == topDistance) {
					todayRight.setAlpha(1f);
					Log.e("foldLayout", "can clicky = " + y + " top = " + topDistance);
					foldLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("foldLayout", "can clickalpha = " + foldLayout.getAlpha()
									+ " top = " + topDistance);
							refreshAllViews();
						}

					});
				} else {
					todayTips.setBackgroundColor(0xFFFAFAFA);
					float alpha = (y - topDistance) * 1.0f / 30;
					alpha = alpha <= 1 ? 1 - alpha : 0;
					handleView.setAlpha(alpha);
					todayRight.setAlpha(alpha);
					Log.e("foldLayout", "no clicky = " + y + " top = " + topDistance);
					foldLayout.setOnClickListener(null);
				}

			} else {
				scrolledToTop = false;
				// Odd bgIndex means bgView1 is the front view, so only that animation restarts.
				if (bgIndex % 2 == 1) {
					bgView1.start();
				} else {
					bgView2.start();
				}
				// Within the first 50px the six-temperature row fades into the chart. Example: y =
				// 20 gives alphas 0.6 and 0.4.
				if (y <= 50 && y >= 0) {
					if (infoMode == 2 || infoMode == 0) {
						for (int i = 0; i < subViewInfos.size(); i++) {
							((MainWeatherInfoView) scrollLayout.getChildAt(i)).sixTempLayout
									.setAlpha((50 - y) * 1.0f / 50);
							((MainWeatherInfoView) scrollLayout.getChildAt(i)).chartView
									.setAlpha(y * 1.0f / 50);
						}
					}
				} else {
					for (int i = 0; i < subViewInfos.size(); i++) {
						((MainWeatherInfoView) scrollLayout.getChildAt(i)).sixTempLayout
								.setAlpha(0);
						((MainWeatherInfoView) scrollLayout.getChildAt(i)).chartView
								.setAlpha(1);
					}
				}

				topLine.setVisibility(View.GONE);
				todayTips.setBackgroundColor(0xffffff);

				titleBar.setBackgroundColor(0xffffff);
				if (window != null) {
					window.setStatusBarColor(0xffffff);
				}
				todayLeft.setVisibility(View.GONE);
				todayRight.setVisibility(View.GONE);
				handleView.setVisibility(View.GONE);
				handleView.setAlpha(0f);

				netInfo.setVisibility(View.GONE);
				// A fall of more than 50px in one event during a horizontal swipe sends every page
				// back to offset 0.
				if (scrollLayout.isScrolling()
						&& (lastY - currentY) > 50) {
					scrollAllToTop();

				}

			}

		} else {
			if (y >= topDistance) {
				scrolledToTop = true;
				// 动画停掉
				bgView1.stop();
				bgView2.stop();

				topLine.setVisibility(View.VISIBLE);
				todayLeft.setVisibility(View.VISIBLE);
				todayRight.setVisibility(View.VISIBLE);
				handleView.setVisibility(View.VISIBLE);

				todayTips.setBackgroundColor(0xFFFAFAFA);
				titleBar.setBackgroundColor(0xFFFAFAFA);
				if (window != null) {
					window.setStatusBarColor(0xFFFAFAFA);
				}
				netInfo.setBackgroundColor(0xFFFAFAFA);
				if (y == topDistance) {
					handleView.setAlpha(1f);
					todayRight.setAlpha(1f);
					Log.e("foldLayout", "can clicky = " + y + " top = " + topDistance);
					foldLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("foldLayout", "can clickalpha = " + foldLayout.getAlpha()
									+ " top = " + topDistance);
							// 弹开和缩回
							refreshAllViews();
						}

					});
				} else {
					// Same 30px fade as online. Example: y = topDistance + 30 or more gives alpha
					// 0.
					float alpha = (y - topDistance) * 1.0f / 30;
					alpha = alpha <= 1 ? 1 - alpha : 0;
					handleView.setAlpha(alpha);
					todayRight.setAlpha(alpha);
					Log.e("foldLayout", "no clicky = " + y + " top = " + topDistance);
					foldLayout.setOnClickListener(null);
				}

			} else {
				scrolledToTop = false;
				if (bgIndex % 2 == 1) {
					bgView1.start();
				} else {
					bgView2.start();
				}
				if (y <= 50 && y >= 0) {
					if (infoMode == 2 || infoMode == 0) {
						for (int i = 0; i < subViewInfos.size(); i++) {
							((MainWeatherInfoView) scrollLayout.getChildAt(i)).sixTempLayout
									.setAlpha((50 - y) * 1.0f / 50);
							((MainWeatherInfoView) scrollLayout.getChildAt(i)).chartView
									.setAlpha(y * 1.0f / 50);
						}
					}
				} else {
					for (int i = 0; i < subViewInfos.size(); i++) {
						((MainWeatherInfoView) scrollLayout.getChildAt(i)).sixTempLayout
								.setAlpha(0);
						((MainWeatherInfoView) scrollLayout.getChildAt(i)).chartView
								.setAlpha(1);
					}
				}

				topLine.setVisibility(View.GONE);
				todayTips.setBackgroundColor(0xffffff);

				titleBar.setBackgroundColor(0xffffff);
				if (window != null) {
					window.setStatusBarColor(0xffffff);
				}
				todayLeft.setVisibility(View.GONE);
				todayRight.setVisibility(View.GONE);
				handleView.setVisibility(View.GONE);
				handleView.setAlpha(0f);

				netInfo.setBackgroundColor(0xffffff);
				netInfo.setVisibility(View.VISIBLE);
				if (scrollLayout.isScrolling()
						&& (lastY - currentY) > 50) {
					scrollAllToTop();
				}

			}
		}

	}

	/**
	 * Runs on pinned fold-area clicks; every page toggles expansion and rebuilds its 24-hour
	 * adapter so all pages stay the same height.
	 */
	public void refreshAllViews() {

		for (int i = 0; i < subViewInfos.size(); i++) {
			((MainWeatherInfoView) scrollLayout.getChildAt(i)).toggleExpand();
			((MainWeatherInfoView) scrollLayout.getChildAt(i)).set24Adapter();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only releases are handled: each page snaps either to 0 or to the threshold, and the
		// event still goes to super.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Log.e("scrollerror", "null");
				// Beyond the threshold the current offset is kept.
				if (currentY > topDistance) {
					Log.e("scrollerror", "empty");
				} else {
					// Example at density 3, with autoScrollDistance 60px and topDistance 1000:
					// moving up and released at 50 snaps to 0, released at 100 snaps to 1000.
					if (currentY > lastY) { // 向上
						if (currentY <= autoScrollDistance) { // 稍微动一下自动到底部
							Log.e("scrollerror", "current_y1: " + currentY + " autoScrollDP: "
									+ autoScrollDistance);
							for (int i = 0; i < subViewInfos.size(); i++) {
								((MainWeatherInfoView) scrollLayout.getChildAt(i))
										.animateScrollTo(0, 0);
							}

							topLine.setVisibility(View.GONE);
							scrolledToTop = false;
						} else { // 自动滚动到顶部
							Log.e("scrollerror", "current_y2: " + currentY + " autoScrollDP: "
									+ autoScrollDistance);
							for (int i = 0; i < subViewInfos.size(); i++) {
								((MainWeatherInfoView) scrollLayout.getChildAt(i))
										.animateScrollTo(0, (int) topDistance);
							}
							if (normalTopLayout) {
							}
							scrolledToTop = true;
						}

					} else { // 向下
						// Moving down and released at 930 snaps to 0 (930 <= 940); released at 960
						// it snaps back up to 1000.
						if (currentY <= topDistance - autoScrollDistance) {

							Log.e(
									"scrollerror",
									"current_y3: " + currentY + " autoScrollDP: "
											+ autoScrollDistance + " mTopDistance: "
											+ topDistance + " topHeight : " + topHeight
											+ " mTopMarginHas: " + topMarginHas
											+ " mTopDistanceNO: " + topDistanceNo);
							// 自动滚动到底部
							for (int i = 0; i < subViewInfos.size(); i++) {
								((MainWeatherInfoView) scrollLayout.getChildAt(i))
										.animateScrollTo(0, 0);
							}

							topLine.setVisibility(View.GONE);
							scrolledToTop = false;
						} else {

							Log.e(
									"scrollerror",
									"current_y4: " + currentY + " autoScrollDP: "
											+ autoScrollDistance + " mTopDistance: "
											+ topDistance + " topHeight : " + topHeight
											+ " mTopMarginHas: " + topMarginHas
											+ " mTopDistanceNO: " + topDistanceNo);
							for (int i = 0; i < subViewInfos.size(); i++) {
								((MainWeatherInfoView) scrollLayout.getChildAt(i))
										.animateScrollTo(0, (int) topDistance);
							}
							if (normalTopLayout) {
								topLine.setVisibility(View.VISIBLE);
							} else {
								topLine.setVisibility(View.GONE);
							}

							scrolledToTop = true;
						}
					}
				}

				break;
		}
		return super.onTouchEvent(event);

	}

	/**
	 * Crossfades the two backgrounds during a horizontal swipe. Example with width 1080 and
	 * lastPage 1: scrollX 1512 gives percent |1512 - 1080| / 1080 = 0.4.
	 */
	@Override
	public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
			int oldScrollY) {

		Log.e("bg1", "111111111111111111111 " + bgView1.getAlpha()
				+ "  2222222222222  " + bgView2.getAlpha());

		double percentdouble = 0;
		double screen_width = scrollLayout.getLayoutWidth();
		float percent = (float) (Math.abs(scrollX - lastPage * screen_width) / screen_width);
		// Example: oldScrollX 1500 gives ceil(1.39) = 2.
		percentdouble = (Math.ceil(oldScrollX / screen_width));
		scrollPage = (int) percentdouble;

		if (subViewInfos != null && subViewInfos.size() > 0) {
			if (scrollPage >= subViewInfos.size()) {
				scrollPage = subViewInfos.size() - 1;
			}
		}

		if (scrolledToTop) {
			todayTips.setBackgroundColor(0xFFFAFAFA);
			if (currentY == topDistance) {
				handleView.setAlpha(1f);
			}
		}
		Log.e("iii", "+++++++++++++++++++++++++= " + oldScrollX);
		// Moving right with oldScrollX exactly on a boundary adds one, because ceil of a boundary
		// names the page being left. Example: oldScrollX 1080 gives 1, then 2.
		if (oldScrollX > scrollX && scrollPage < subViewInfos.size()) {

			if (oldScrollX <= screenWidth * (subViewInfos.size() - 1)) {
			}

		} else {
			if (oldScrollX >= 0 && scrollX <= screenWidth * (subViewInfos.size() - 1)) {
				Log.e("iii", "=========================== " + scrollPage);

				if (oldScrollX % screen_width == 0) {

					scrollPage++;
					Log.e("iii", "--------------------: " + scrollPage);

				}
			}
		}

		// Odd bgIndex: the front bgView1 fades by percent while bgView2 fades in; below 0.8
		// bgView2 is loaded with the neighbouring page's weather.
		if (bgIndex % 2 == 1) {
			bgView1.setAlpha(1 - percent);
			picBg1.setAlpha(1 - percent);
			bgView2.setAlpha(percent);
			picBg2.setAlpha(percent);

			if (percent < 0.8) {
				int page;
				if (oldScrollX > scrollX) {// 向左滑动
					page = lastPage - 1;
					Log.e("ssr", "xxxxxxxxxxx: " + page + " curr " + scrollPage);
					// When the estimate is two pages above the guess, the estimate wins, so a fast
					// swipe shows the page actually reached.
					if ((page + 2) == scrollPage) {// 当中间偏移太大，跳过一页的时候
						page = scrollPage;
					}

					if (page < 0) {
						page = 0;
					} else if (page >= subViewInfos.size()) {
						page = subViewInfos.size() - 1;
					}

					subViewInfos.get(page).view.updateWeatherAnimation(bgView2, picBg2);

					if (scrolledToTop) {
						bgView2.stop();
					} else {
						// In overscroll past the last page the incoming animation stays stopped.
						if (oldScrollX > ((subViewInfos.size() - 1) * screen_width)) {
							bgView2.stop();
						} else {
							bgView2.start();
						}

					}

				} else {
					if (lastPage + 1 >= subViewInfos.size()) {
						page = lastPage;
					} else {
						page = lastPage + 1;
					}
					Log.e("ssr", "yyyyyy: " + page + " curr " + scrollPage);

					// If the rightward guess disagrees with the estimate, the page before the
					// estimate is used instead.
					if (page != scrollPage) {// 当第一页滑动至第三页的时候会有情况用第一页动画显示第二页
						page = scrollPage - 1;
					}

					if (page < 0) {
						page = 0;
					} else if (page >= subViewInfos.size()) {
						page = subViewInfos.size() - 1;
					}
					bgView2.start();
					subViewInfos.get(page).view.updateWeatherAnimation(bgView2, picBg2);
				}
			}
		} else {
			Log.e("percent1", "per: " + percent);

			// Even bgIndex: the same crossfade with the roles swapped, so bgView2 fades out and
			// bgView1 takes the neighbour's weather.
			bgView2.setAlpha(1 - percent);
			picBg2.setAlpha(1 - percent);
			bgView1.setAlpha(percent);
			picBg1.setAlpha(percent);
			if (percent < 0.8) {
				int page;

				if (oldScrollX > scrollX) { // 向左滑动
					page = lastPage - 1;
					if ((page + 2) == scrollPage) {// 当中间偏移太大，跳过一页的时候
						page = scrollPage;
					}

					if (page < 0) {
						page = 0;
					} else if (page >= subViewInfos.size()) {
						page = subViewInfos.size() - 1;
					}
					Log.e("gh", "sc" + scrollX + "old " + oldScrollX + " mCurGuidePageIndex3  "
							+ lastPage + "  11111111111111: " + page + " curr " + scrollPage
							+ " b1-alpha " + bgView1.getAlpha() + " b2-alpha "
							+ bgView2.getAlpha() + " percent1 " + percent);
					bgView1.start();

					if (subViewInfos != null && subViewInfos.size() > page) {
						subViewInfos.get(page).view.updateWeatherAnimation(bgView1, picBg1);
					}

					if (scrolledToTop) {
						bgView1.stop();
					} else {
						if (oldScrollX > ((subViewInfos.size() - 1) * screen_width)) {
							bgView1.stop();
						} else {
							bgView1.start();
						}

					}

				} else {
					if (lastPage + 1 >= subViewInfos.size()) {
						page = lastPage;
					} else {
						page = lastPage + 1;
					}
					if (page != scrollPage) {// 当第一页滑动至第三页的时候会有情况用第一页动画显示第二页
						page = scrollPage - 1;
					}

					if (page < 0) {
						page = 0;
					} else if (page >= subViewInfos.size()) {
						page = subViewInfos.size() - 1;
					}

					Log.e("gh", "sc 2" + scrollX + "old2 " + oldScrollX);

					// Overscroll before the first page keeps the incoming animation stopped.
					if (oldScrollX < 0) {
						bgView1.stop();
					} else {
						bgView1.start();
					}
					subViewInfos.get(page).view.updateWeatherAnimation(bgView1, picBg1);
				}
			}
		}

		Log.e("ssr12a", "x : = " + scrollX + " y: " + screen_width);

		// On a page boundary the swipe has settled: the header date updates, and a changed page
		// flips bgIndex so the view that faded in becomes the front one.
		if (scrollX % screen_width == 0) {
			Log.e("ssr1", "1111111111: " + currentPage + " 2222222222 " + lastPage
					+ " mCurGuidePageIndex " + bgIndex);
			if (subViewInfos.size() > 0) {
				todayLeft.setText(subViewInfos.get(currentPage).view.getToday());
			}
			if (currentPage != lastPage) {
				lastPage = currentPage;

				// 处理背景
				bgIndex = (bgIndex + 1) % 2;
				if (bgIndex % 2 == 1) {

					Log.e("stop",
							"1111111: " + scrolledToTop);
					bgView1.setAlpha(1);
					picBg1.setAlpha(1);
					bgView2.setAlpha(0);
					picBg2.setAlpha(0);
					bgView2.stop();
					if (scrolledToTop) {
						bgView1.stop();
					}
				} else {

					Log.e("stop",
							"222222: " + scrolledToTop);
					bgView2.setAlpha(1);
					picBg2.setAlpha(1);
					bgView1.setAlpha(0);
					picBg1.setAlpha(0);
					bgView1.stop();
					if (scrolledToTop) {
						bgView2.stop();
					}
				}
			}
			Log.e("it", "isTouch2222: " + touchState);
			// A settled swipe ends the loading state unless a child screen is open.
			if (touchState != -2) {
				touchState = 0;
			}
		}

		// While pinned, both animations stay stopped for offsets left of 0 or past the current
		// page.
		if (scrollX < 0 || scrollX > (currentPage * screen_width)) {
			if (scrolledToTop) {
				bgView1.stop();
				bgView2.stop();
			}
		}
	}

	// 是否为正常（在线）布局
	public static boolean normalTopLayout = true;

	/**
	 * 设置正常情况下布局 网络异常时UI已经隐藏。
	 */
	private void setNormalLayout() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) todayTips
				.getLayoutParams();
		// The 66dp top margin matches normalTopMargin, which topHeight was computed from.
		layoutParams.setMargins(0, (int) normalTopMargin, 0, 0);
		todayTips.setLayoutParams(layoutParams);
		netInfo.setVisibility(View.GONE);

		// ScrollLayout gets the same threshold so its scroll handling matches onScrolled and
		// onTouchEvent.
		topDistance = topDistanceHas;
		scrollLayout.setTopDistance(topDistance);
		normalTopLayout = true;
	}

	/**
	 * 设置离线情况下UI
	 */

	private void setOfflineLayout() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) todayTips
				.getLayoutParams();
		// 20dp lower than online, leaving room for the visible netInfo bar.
		layoutParams.setMargins(0, (int) offlineTopMargin, 0, 0);
		todayTips.setLayoutParams(layoutParams);
		netInfo.setVisibility(View.VISIBLE);
		if (scrolledToTop) {
			netInfo.setBackgroundColor(0xFFFAFAFA);
		} else {
			netInfo.setBackgroundColor(0xffffff);
		}

		// Example at density 3: the threshold falls from 1346 to 1286, the 20dp gap between the
		// two margins.
		topDistance = topDistanceNo;
		scrollLayout.setTopDistance(topDistance);
		normalTopLayout = false;
	}

	/**
	 * Back is consumed on key down even before initialization ends, when it does nothing; other
	 * keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (initialized) {
				finish();
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void initPageIndicators() {
		pageIndicators = new ArrayList<ImageView>();

		for (int i = 0; i < maxCityCount; i++) {
			// Inflated without a parent so each view can be attached later; a view can have only
			// one parent, which is why callers empty pageIndicator before showPage re-adds these.
			ImageView view = (ImageView) getLayoutInflater().inflate(
					R.layout.page_weather_indicator, null);

			pageIndicators.add(view);
		}
	}

	/**
	 * Loads the page's weather into the current front view (bgView2 for even bgIndex) and hides
	 * and stops the other one; while pinned the front view stays transparent.
	 */
	private void bindBackground(MainWeatherInfoView subView) {
		if (bgIndex % 2 == 0) {
			bgView2.setDrawer(null);
			subView.updateWeatherAnimation(bgView2, picBg2);

			if (scrolledToTop) {
				bgView2.setAlpha(0);
				picBg2.setAlpha(0);
			} else {
				bgView2.setAlpha(1);
				picBg2.setAlpha(1);
			}
			bgView1.setAlpha(0);
			picBg1.setAlpha(0);
			bgView1.stop();
		} else {
			bgView1.setDrawer(null);
			subView.updateWeatherAnimation(bgView1, picBg1);
			if (scrolledToTop) {
				bgView1.setAlpha(0);
				picBg1.setAlpha(0);
			} else {
				bgView1.setAlpha(1);
				picBg1.setAlpha(1);
			}
			bgView2.setAlpha(0);
			picBg2.setAlpha(0);
			bgView2.stop();
		}
	}

	/**
	 * Animates every page to offset 0, the unpinned rest position where the background is fully
	 * visible.
	 */
	public void scrollAllToTop() {
		for (int i = 0; i < subViewInfos.size(); i++) {
			((MainWeatherInfoView) scrollLayout.getChildAt(i)).animateScrollTo(0, 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String enterKey = null;
		if (intent != null) {
			enterKey = intent.getStringExtra("enter_key");
		}
		Log.e("case", "onNewIntent222222222222: " + enterKey);
		// Same widget handling as onCreate for an activity that is already running.
		if ("widget".equals(enterKey)) {
			if (currentPage != 0) {
				scrollToCity(cityList.get(0).getServerId());
				bindBackground(subViewInfos.get(currentPage).view);
			}
		}
		// onResume follows onNewIntent, so this -2 is cleared back to 0 there.
		touchState = -2;
	}

	/**
	 * Pairs a page view with its city's server id and order number; ordered by orderNo for
	 * Collections.sort in onCitySortChanged.
	 */
	private class SubViewInfo implements Comparable {
		public MainWeatherInfoView view;

		public int orderNo;

		public int cityIndex;

		public String serverId;

		@Override
		public int compareTo(Object other) {
			return compareByOrder((SubViewInfo) other);
		}

		public SubViewInfo(MainWeatherInfoView subView, int cityIndex,
				String serverId, int orderNo) {
			view = subView;
			this.cityIndex = cityIndex;
			this.serverId = serverId;
			this.orderNo = orderNo;
		}

		public int compareByOrder(SubViewInfo subViewInfo) {
			int inputOrderNo = subViewInfo.orderNo;
			// Compares rather than subtracts, so extreme order numbers cannot overflow; equal
			// numbers give 0.
			return orderNo > inputOrderNo ? 1 : (orderNo < inputOrderNo ? -1 : 0);
		}
	}
}
