/*
 * Lets the user add a city, either by tapping one of twelve preset cities in a four-column grid or
 * by typing a keyword and picking a search result. Typing swaps the grid for the results area, and
 * each non-empty keyword of up to 50 characters goes into the view model's queryRelay. The view
 * model's cityResults feed the results adapter. Both paths end in addCity, which checks the
 * network and rejects cities already in CityStore before asking the repository to add; the outcome
 * arrives on eventLive, and on success MainActivity opens on the new city. Touches outside the
 * edit field hide the keyboard, and a swipe gesture is checked before normal touch dispatch.
 */
package com.weibo.sinaweather.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.NamedItem;
import com.weibo.sinaweather.data.model2.SearchCityItem;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.ui.SwipeBackHelper;
import com.weibo.sinaweather.util.NetworkUtils;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.viewModel.SearchCityViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

public class SearchCityActivity extends BaseActivity implements TextWatcher {
    private LinearLayout topLayout;
    private TextView cancelSearchView;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private ViewGroup scrollView;
    private ListView searchList;
    private TextView noResultView;

    private GridView cityGrid;
    private PresetCityAdapter cityAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Code and name pairs for the grid, indexed in the same order as grid positions.
     */
    private List<NamedItem> presetCities;
    /**
     * Stored city codes read once in onCreate, used only to dim presets that are already added.
     */
    private List<String> openCityCodes;
    /**
     * The grid cell size, computed in onCreate from the screen width and applied to every cell in
     * getView.
     */
    private int itemWidth;
    private int itemHeight;

    private SearchCityViewModel viewModel;

    /**
     * Starts empty so the results adapter has a list before the first search; replaced by each
     * non-null result.
     */
    private List<SearchCityItem> searchResults = new ArrayList<>();

    private SwipeBackHelper swipeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));
        swipeHelper = new SwipeBackHelper(this);
        setContentView(R.layout.city_view_spot_selector_activity);

        // The city code is compared with stored codes; the city name is shown.
        presetCities = new ArrayList<>();
        presetCities.add(new NamedItem("CN11010000000000", "北京"));
        presetCities.add(new NamedItem("CN31010000000000", "上海"));
        presetCities.add(new NamedItem("CN44010000000000", "广州"));
        presetCities.add(new NamedItem("CN44030000000000", "深圳"));
        presetCities.add(new NamedItem("CN12010000000000", "天津"));
        presetCities.add(new NamedItem("CN32010000000000", "南京"));
        presetCities.add(new NamedItem("CN33010000000000", "杭州"));
        presetCities.add(new NamedItem("CN34010000000000", "合肥"));
        presetCities.add(new NamedItem("CN42010000000000", "武汉"));
        presetCities.add(new NamedItem("CN50010000000000", "重庆"));
        presetCities.add(new NamedItem("CN51010000000000", "成都"));
        presetCities.add(new NamedItem("CN35020000000000", "厦门"));

        topLayout = findViewById(R.id.city_search_top_layout);

        cancelSearchView = findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(v -> {
            finish();
        });

        searchEdit = findViewById(R.id.city_view_spot_search_edit);
        searchEdit.addTextChangedListener(this);

        searchLayout = findViewById(R.id.city_view_spot_selector_search);
        scrollView = findViewById(R.id.city_view_spot_scrollView);

        cityGrid = findViewById(R.id.city_view_spot_selector_city_grid);
        // Clicks within 2 seconds of an accepted one are dropped, so rapid taps start only one
        // add.
        addDisposable(RxAdapterView.itemClicks(cityGrid)
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe((Consumer<Integer>) integer -> {
                    onPresetCityClick(integer);
                }));
        // The grid spacing is a third of a quarter of the padded width, and the cells share what
        // remains. With width 1080 and padding 48, total is 984 and spacing is 82; the cells get
        // (984 - 246) / 4 = 184, less 2 gives 182, and the height is 182 / 2 - 2 = 89.
        int width = getResources().getDisplayMetrics().widthPixels;
        int pL = getResources().getDimensionPixelSize(R.dimen.activity_padding_left_right);
        int total = width - pL * 2;
        int horizontalSpace = total / 4 / 3;
        int numColumns = 4;
        pL = (total - horizontalSpace * 3) / numColumns;
        pL -= 2;
        cityGrid.setHorizontalSpacing(horizontalSpace);
        itemWidth = pL;
        itemHeight = (int) ((float) pL * 1.0F / 2.0F) - 2;

        openCityCodes = CityStore.getInstance().getCities();
        // Built after openCityCodes is read because getView uses that list to choose each cell's
        // alpha.
        cityAdapter = new PresetCityAdapter();
        cityGrid.setAdapter(cityAdapter);
        cityGrid.setScrollContainer(false);
        findViewById(R.id.city_view_spot_search_cancel_input).setOnClickListener(v -> clearSearch(v));

        // One listener is shared by every content view, so a touch anywhere below the search bar
        // hides the keyboard.
        View.OnTouchListener listener = (v, event) -> onTouchOutside(v, event);
        scrollView.setOnTouchListener(listener);
        searchLayout.setOnTouchListener(listener);
        cityGrid.setOnTouchListener(listener);

        searchList = findViewById(R.id.city_view_spot_search_list);
        noResultView = findViewById(R.id.city_view_spot_search_no_result);
        searchList.setOnTouchListener(listener);
        noResultView.setOnTouchListener(listener);

        searchList.setOnItemClickListener((parent, view, position, id) -> {
            onSearchItemClick(parent, view, position, id);
        });

        searchEdit.requestFocus();
        searchAdapter = new SearchResultAdapter();
        searchList.setAdapter(searchAdapter);

        viewModel = ViewModelProviders.of(this).get(SearchCityViewModel.class);
        // Each new list from the view model replaces searchResults and refreshes the results
        // adapter.
        viewModel.cityResults.observe(this, list -> {
            showSearchResults(list);
        });
        // eventLive carries the outcome of the repository's addCity started by addCity.
        viewModel.eventLive.observe(this, slot -> {
            onAddCityResult(slot);
        });
    }

    private void clearSearch(View v) {
        searchEdit.setText("");
    }

    private boolean onTouchOutside(View v, MotionEvent event) {
        int action = event.getAction();
        // Only down, move and scroll actions hide the keyboard; other actions pass through
        // untouched.
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_SCROLL) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Remove focus from the search edit
            ((ViewGroup) searchEdit.getParent()).requestFocus();
        }
        // Returning false leaves the event to the view's own handling, so scrolling and item
        // clicks still work.
        return false;
    }

    private void onPresetCityClick(Integer position) throws Exception {
        // The position comes from the grid, so it indexes presetCities directly.
        NamedItem city = presetCities.get(position);
        addCity(city);
    }

    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchCityItem result = searchAdapter.getResult(position);
        addCity(result);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe helper's gesture detector sees each event first; when it consumes the event,
        // the views never receive it.
        if (swipeHelper != null && swipeHelper.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // To hide keyboard
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onAddCityResult(Slot slot) {
        if (slot == null) {
            return;
        }
        // Only FIRST mode counts as success, and its payload holds the new city code passed to
        // MainActivity; any other mode shows a failure toast, and a null slot is ignored.
        if (slot.mode == Slot.Mode.FIRST) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("intent.sw.action.SWITCH_CITY");
            intent.putExtra("intent.sw.extra.CITY_CODE", (String) slot.payload);
            startActivity(intent);
        } else {
            Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showSearchResults(List<SearchCityItem> result) {
        // A null result keeps the previous list and visibility, but the adapter is still
        // invalidated.
        if (result != null) {
            this.searchResults = result;
            if (this.searchResults.size() != 0) {
                searchList.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            } else {
                searchList.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            }
        }

        searchAdapter.notifyDataSetInvalidated();
    }

    private void addCity(NamedItem item) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_down), Toast.LENGTH_LONG).show();
            return;
        }

        // Read fresh from CityStore rather than from openCityCodes, so cities added after onCreate
        // are still caught as duplicates.
        List cityCodes = CityStore.getInstance().getCities();
        if (cityCodes.contains(item.cityCode)) {
            Toast.makeText(this, String.format(getString(R.string.city_repeat_error), item.cityName),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The result comes back through the view model's searchListener and then eventLive,
        // handled in onAddCityResult.
        viewModel.repository.addCity(item, viewModel.searchListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, including clearing, so any change first shows the search panel;
        // afterTextChanged brings the grid back if the text ends up empty.
        scrollView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = searchEdit.getText().toString();
        int len = keyword.length();
        // Empty text shows the preset grid again and hides the clear button, and no query is sent.
        if (len == 0) {
            topLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            findViewById(R.id.city_view_spot_search_cancel_input).setVisibility(View.INVISIBLE);
            return;
        }

        // Text over 50 characters is cut to its first 49; that setText runs this watcher again
        // with 49 characters, which then takes the query branch.
        if (len > 50) {
            searchEdit.setText(keyword.substring(0, 49));
            Toast.makeText(this, getString(R.string.add_city_keyword_limit), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(keyword)) {
            viewModel.queryRelay.onNext(keyword);
        } else {
            searchList.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            searchResults.clear();
            searchAdapter.notifyDataSetInvalidated();
        }

        findViewById(R.id.city_view_spot_search_cancel_input).setVisibility(View.VISIBLE);
    }

    final class PresetCityAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return presetCities.size();
        }

        @Override
        public final Object getItem(int position) {
            return getPresetCity(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        private NamedItem getPresetCity(int position) {
            return presetCities.get(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Every cell, new or reused, gets the size from onCreate so all cells match.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            ViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.city_view_spot_selector_grid_view_item, null);

                holder = new ViewHolder();
                holder.cityNameView = convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.cityNameView.setText(getPresetCity(position).cityName);
            // Presets already stored are drawn at 0.25 alpha and the others at 0.5.
            if (openCityCodes.contains(getPresetCity(position).cityCode)) {
                holder.cityNameView.setAlpha(0.25f);
            } else {
                holder.cityNameView.setAlpha(0.5f);
            }
            convertView.setLayoutParams(params);
            return convertView;
        }

        final class ViewHolder {
            TextView cityNameView;
        }
    }

    final class SearchResultAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            // A null list counts as zero rows.
            return searchResults == null ? 0 : searchResults.size();
        }

        @Override
        public final Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        public final SearchCityItem getResult(int position) {
            return searchResults.get(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.city_view_spot_search_item, null);
                TextView textView = convertView.findViewById(R.id.text);
                convertView.setTag(textView);
            }

            // The tag holds the TextView itself rather than a holder object.
            TextView textView = (TextView) convertView.getTag();
            SearchCityItem resultItem = getResult(position);
            // highlightedName marks highlighted parts with square brackets; the regex removes
            // every '[', ']' and '|' to get the shown text.
            String source = resultItem.highlightedName;
            String noTag = source.replaceAll("[\\[|\\]]", "");

            // Marker characters follow a space for foreign and scenic results; the second loop
            // covers each one with an icon.
            String str = noTag;
            if (resultItem.isForeign) {
                str = noTag + " \u71da";
            }
            if (resultItem.isScenic) {
                str = str + " \u9f98";
            }
            SpannableString spanStr = new SpannableString(str);

            // legalIndex counts the non-bracket characters seen so far, so it is a position in the
            // bracket-free text. For "Ba[ng]kok", '[' sets tagFirst to 2, "ng" moves legalIndex to
            // 4, and ']' colors positions 2 to 4, which is "ng".
            int legalIndex = 0;
            int tagFirst = -1;
            for (int i = 0; i < source.length(); i++) {
                char c = source.charAt(i);
                if (c == '[') {
                    tagFirst = legalIndex;
                } else if (c == ']') {
                    // 0x80FFFFFF is white at half alpha.
                    spanStr.setSpan(new ForegroundColorSpan(0x80FFFFFF), tagFirst, legalIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    legalIndex++;
                }
            }

            // The marker characters are found by scanning the final text, so their positions
            // include any appended suffix.
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Each icon is drawn 34 by 20 dp and spans exactly one marker character.
                int w = StatusBarUtil.dpToPx(SearchCityActivity.this, 34.0f);
                int h = StatusBarUtil.dpToPx(SearchCityActivity.this, 20.0f);
                if (c == '\u71da') {
                    Drawable image = getDrawable(R.drawable.ic_search_foreign);
                    image.setBounds(0, 0, w, h);
                    spanStr.setSpan(new ImageSpan(image), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (c == '\u9f98') {
                    Drawable image = getDrawable(R.drawable.ic_search_scenic);
                    image.setBounds(0, 0, w, h);
                    spanStr.setSpan(new ImageSpan(image), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(spanStr);
            return convertView;
        }
    }
}
