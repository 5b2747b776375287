/*
 * Runs the city management screen, where the user reorders, deletes, refreshes, adds or
 * auto-locates saved cities. The `cities` list is the single in-memory copy of the list. The
 * CityManageViewModel's city LiveData refills it, while drags, swipe-menu deletes and adapter
 * deletes edit it in place and push changes to the repository. A refresh tap hands a copy of the
 * list to the repository. The view model's event LiveData then drives the `refreshing` flag and
 * the spinning icon. Locating runs through network, location-service and permission checks before
 * calling the view model. Its result comes back through loadingState, which either reopens
 * MainActivity on the located city or shows failure text.
 */
package com.weibo.sinaweather.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.ListPosition;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.ui.citymanage.CityManageAdapter;
import com.weibo.sinaweather.ui.dialog.NoticeDialog;
import com.weibo.sinaweather.ui.swrecycler.ItemClickListener;
import com.weibo.sinaweather.ui.swrecycler.SwipeMenuItem;
import com.weibo.sinaweather.ui.swrecycler.SwipeRecyclerView;
import com.weibo.sinaweather.ui.swrecycler.touch.ItemActionListener;
import com.weibo.sinaweather.util.LocationChecker;
import com.weibo.sinaweather.util.Navigator;
import com.weibo.sinaweather.util.NetworkUtils;
import com.weibo.sinaweather.util.PermissionUtils;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.viewModel.CityManageViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

public class CityManageActivity extends BaseActivity implements View.OnClickListener, CityManageAdapter.OnItemDeleteListener, ItemClickListener {

    private SwipeRecyclerView recyclerView;

    private LinearLayout addLocateCityLayout;
    private TextView addLocateCityText;
    private LinearLayout searchAddCityLayout;

    private ImageView closeButton;
    private ImageView editButton;
    private ImageView refreshButton;
    private LinearLayout addCityLayout;

    List<ListPosition> cities = new ArrayList<>();

    /**
     * Set by onMove during a drag and read and cleared by the state-change listener when the drag
     * ends. This makes a whole drag trigger a single saveOrder call.
     */
    boolean orderChanged = false;

    /**
     * True only while eventLiveData holds mode THIRD. While it is true, a refresh tap cancels
     * instead of starting a new refresh.
     */
    boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manage);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));

        recyclerView = findViewById(R.id.city_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addCityLayout = findViewById(R.id.add_city_layout);
        addLocateCityLayout = findViewById(R.id.add_locate_city);
        addLocateCityText = findViewById(R.id.add_locate_city_text);
        searchAddCityLayout = findViewById(R.id.city_search_view_add_city);
        closeButton = findViewById(R.id.city_close);
        editButton = findViewById(R.id.city_edit);
        refreshButton = findViewById(R.id.city_refresh);

        searchAddCityLayout.setOnClickListener(this);
        addLocateCityLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addCityLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // Taps that come within one second of an accepted tap are dropped. The lambda reads
        // `viewModel` only when a tap arrives, so assigning it further down in onCreate is early
        // enough.
        addDisposable(RxView.clicks(refreshButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) o -> {
                    if (refreshing) {
                        // a second tap while refreshing cancels the running refresh
                        if (viewModel.disposable != null && !viewModel.disposable.isDisposed()) {
                            // Disposing stops the refresh work. Posting a CANCELED slot makes the
                            // eventLiveData observer clear `refreshing` and stop the spin.
                            viewModel.disposable.dispose();
                            Slot slot = new Slot();
                            slot.mode = Slot.Mode.CANCELED;
                            viewModel.eventLiveData.setValue(slot);
                        }
                        return;
                    }
                    UmengTracker.trackEvent("S110018", "DEFAULT");
                    if (!refreshing) {
                        if (cities != null) {
                            // The list is copied into an array so that refresh works on a
                            // snapshot. `refreshing` is not set here; it turns true only once the
                            // repository's work posts mode THIRD to eventLiveData.
                            ListPosition[] cityArray = new ListPosition[cities.size()];
                            cities.toArray(cityArray);
                            // The returned disposable is kept on the view model so that a second
                            // tap can cancel this run.
                            viewModel.disposable = viewModel.repository.refresh(viewModel.cityChangeListener, cityArray);
                        }
                    }
                }));

        // Each row gets a single swipe-menu item, the delete button. It is 80 dp wide, converted
        // to pixels for the current screen, and as tall as the row.
        recyclerView.setSwipeMenuCreator(swipeMenuInfo -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(CityManageActivity.this);
            deleteItem.background = ContextCompat.getDrawable(deleteItem.context, R.color.swipe_delete);
            deleteItem.title = "删除";
            deleteItem.width = StatusBarUtil.dpToPx(this, 80.0F);
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT;
            deleteItem.titleColor = ColorStateList.valueOf(Color.WHITE);
            deleteItem.titleSize = 15;
            swipeMenuInfo.menuItems.add(deleteItem);
        });

        recyclerView.setOnItemMenuClickListener((target, position) -> {
            // The open menu is closed first so that the row is not left swiped open while it is
            // removed.
            target.callback.close();
            deleteCity(position);
        });

        recyclerView.setOnItemMoveListener(new ItemActionListener() {
            @Override
            public boolean onMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The list and the adapter are changed the same way. Dragging row 2 onto row 3
                // swaps entries 2 and 3 in `cities` and moves the view to match. Returning true
                // accepts the move.
                Collections.swap(cities, fromPosition, toPosition);
                cityAdapter.notifyItemMoved(fromPosition, toPosition);
                orderChanged = true;
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                UmengTracker.trackEvent("S110023", "DEFAULT");
                int pos = srcHolder.getAdapterPosition();
                // The dismissed row is removed from the list at the same position the adapter is
                // told about, so both stay aligned.
                cities.remove(pos);
                cityAdapter.notifyItemRemoved(pos);
            }
        });

        recyclerView.setOnItemStateChangedListener(actionState -> {
            // The idle state is treated as the end of a gesture. The order is saved at most once
            // per gesture, only if a swap happened, and the flag is reset either way.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                if (orderChanged) {
                    viewModel.repository.saveOrder(cities);
                }
                orderChanged = false;
            }
        });

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A plain colour divider is set first as a fallback. The drawable resource replaces it
        // only when getDrawable returns non-null.
        itemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#1AFFFFFF")));
        Drawable dividerDrawable = getDrawable(R.drawable.city_manage_item_divider);
        if (dividerDrawable != null) {
            itemDecoration.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter gets the activity's list and the recycler view. The edit toggle later
        // reaches the view through `cityAdapter.recyclerView`.
        cityAdapter = new CityManageAdapter(this, cities, recyclerView);
        // Routes the adapter's own delete callback to onItemDelete, and from there to deleteCity.
        cityAdapter.listener = this;
        recyclerView.setOnItemClickListener(this);
        recyclerView.setAdapter(cityAdapter);
        // Long-press drag is on and swipe-to-dismiss is off. Rows are therefore removed through
        // the swipe menu or the adapter callback, not by flinging them away.
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setItemViewSwipeEnabled(false);

        viewModel = ViewModelProviders.of(this).get(CityManageViewModel.class);

        viewModel.getCities().observe(this, listPositions -> {
            // The list is refilled in place instead of being replaced, so the list object given to
            // the adapter keeps showing the data. A null value leaves it empty.
            cities.clear();
            if (listPositions != null) {
                cities.addAll(listPositions);
            }
            cityAdapter.notifyDataSetChanged();
            // Recomputed after each reload, because a new list may add or drop the auto-located
            // city.
            refreshLocateCityView();
        });

        viewModel.eventLiveData.observe(this, slot -> {
            if (slot != null) {
                // Only mode THIRD means a refresh is running. Every other mode, including
                // CANCELED, clears the flag and stops the spin. A null slot clears the flag but
                // leaves any running animation in place.
                if (slot.mode == Slot.Mode.THIRD) {
                    refreshing = true;
                    Animation animation = AnimationUtils.loadAnimation(CityManageActivity.this, R.anim.rotate);
                    refreshButton.startAnimation(animation);
                } else {
                    refreshing = false;
                    refreshButton.clearAnimation();
                }
            } else {
                refreshing = false;
            }
        });

        viewModel.loadingState.observe(this, success -> {
            // A true value opens MainActivity with the switch-city action and the AUTOLOCATE code,
            // then closes this screen. False or null only shows the failure text.
            if (success != null && success) {
                UmengTracker.trackEvent("S110021", "DEFAULT");
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("intent.sw.action.SWITCH_CITY");
                intent.putExtra("intent.sw.extra.CITY_CODE", "AUTOLOCATE");
                startActivity(intent);
                finish();
            } else {
                showLocateFailure();
            }
        });
    }

    /**
     * The text is reset so a previous "locating" or failure message is cleared. The entry is
     * hidden once any city counts as located, and while edit mode is on.
     */
    private void refreshLocateCityView() {
        boolean locateCityAdded = hasLocatedCity();
        addLocateCityText.setText(R.string.add_locate_city);
        addLocateCityLayout.setVisibility(locateCityAdded || cityAdapter.editMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true if any entry has autoLocated set. Callers treat that as the located city already
     * being in the list.
     */
    private boolean hasLocatedCity() {
        boolean locateCityAdded = false;
        for (ListPosition item : cities) {
            if (item.autoLocated) {
                locateCityAdded = true;
                break;
            }
        }
        return locateCityAdded;
    }

    /**
     * Assigned in onCreate after the adapter exists. The refresh, drag and delete callbacks read
     * it when they fire.
     */
    CityManageViewModel viewModel;

    CityManageAdapter cityAdapter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            // Closing is refused while the list is empty, so this screen is never left with no
            // cities.
            if (cities.size() == 0) {
                Toast.makeText(this, getString(R.string.add_at_least_one_city), Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
        // The close check above is not part of this else-if chain. Since a view matches only one
        // field, no click falls into two branches.
        if (view == addCityLayout) {
            UmengTracker.trackEvent("S110019", "DEFAULT");
            openAddCity();
        } else if (view == editButton) {
            // Edit mode and swipe menus are mutually exclusive. Entering edit mode closes any open
            // menu and disables new ones, and leaving it re-enables them.
            cityAdapter.editMode = !cityAdapter.editMode;
            if (cityAdapter.editMode) {
                cityAdapter.recyclerView.closeMenu();
                cityAdapter.recyclerView.setSwipeItemMenuEnabled(false);
            } else {
                cityAdapter.recyclerView.setSwipeItemMenuEnabled(true);
            }
            // Rebinds every row so that it reflects the new editMode value.
            cityAdapter.notifyDataSetChanged();
            if (cityAdapter.editMode) {
                UmengTracker.trackEvent("S110017", "DEFAULT");
                addLocateCityLayout.setVisibility(View.GONE);
                addCityLayout.setVisibility(View.GONE);
                editButton.setImageResource(R.drawable.ic_city_setting_complete);
            } else {
                addCityLayout.setVisibility(View.VISIBLE);
                // Leaving edit mode shows the add-city entry again. The locate entry is recomputed
                // instead of forced visible, so it stays hidden when a located city is already
                // present.
                refreshLocateCityView();
                editButton.setImageResource(R.drawable.ic_city_setting);
            }
        } else if (view == addLocateCityLayout) {
            UmengTracker.trackEvent("S110020", "DEFAULT");
            locate();
        } else if (view == searchAddCityLayout) {
            UmengTracker.trackEvent("S110022", "DEFAULT");
            openAddCity();
        }
    }

    /**
     * The checks run in a fixed order: network, then location service, then permission. Each
     * failed check ends the call with its own response. Only when all three pass is locating
     * started; its result arrives later through loadingState.
     */
    private void locate() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showLocateFailure();
            return;
        }
        if (!LocationChecker.isLocationEnabled(this)) {
            showLocatePermissionDialog();
            return;
        }

        if (!PermissionUtils.hasLocationPermission(getApplicationContext())) {
            // Request code 601 is the one onRequestPermissionsResult checks. There, a grant calls
            // locate() again so the remaining steps run.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                    601
            );
            return;
        }
        addLocateCityText.setText(getString(R.string.locate_running));
        viewModel.startLocating();
    }

    private void showLocateFailure() {
        // This text lasts until refreshLocateCityView resets it on the next list update or edit
        // toggle.
        addLocateCityText.setText(getString(R.string.add_locate_city_fail));
    }

    private void openAddCity() {
        boolean locateCityAdded = hasLocatedCity();
        // One extra slot is allowed once the located city is in the list. With a located city, 10
        // entries block adding; without one, 9 entries do.
        final int limit = locateCityAdded ? 10 : 9;
        if (cities.size() >= limit) {
            Toast.makeText(this, getString(R.string.add_city_hint), Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, SearchCityActivity.class));
    }

    /**
     * The last remaining city cannot be deleted. A null item or empty code is skipped before the
     * database is touched. The database delete runs before the list and adapter change. The
     * position must be within the list.
     */
    final void deleteCity(int position) {
        // This check comes before the get, so even a valid position cannot remove the only
        // remaining city.
        if (cities.size() == 1) {
            Toast.makeText(this, getString(R.string.delete_the_last_city_notice), Toast.LENGTH_SHORT).show();
            return;
        }
        ListPosition item = cities.get(position);
        if (item == null) {
            return;
        }
        String cityCode = item.cityCode;
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }
        viewModel.repository.delete(item);
        cities.remove(position);
        cityAdapter.notifyItemRemoved(position);
    }

    private void showLocatePermissionDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction, so at most one
        // such notice is shown. addToBackStack lets Back dismiss it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        NoticeDialog fragment = NoticeDialog.newInstance(null, null);
        Bundle arguments = new Bundle();
        // NoticeDialog reads its icon, title, subtitle and button labels from these argument keys.
        // They replace whatever newInstance(null, null) set up.
        arguments.putInt("alert_dialog_icon", R.drawable.dialog_locate_permission_notice_icon);
        arguments.putString("alert_dialog_title", getString(R.string.location_service_off));
        arguments.putString("alert_dialog_subtitle", getString(R.string.location_service_off_description));
        arguments.putString("alert_dialog_positive_text", getString(R.string.go_setting));
        arguments.putString("alert_dialog_negative_text", getString(R.string.do_later));
        fragment.setArguments(arguments);

        fragment.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
                // Opens the system location settings. When the user comes back, onActivityResult
                // with code 602 checks the service again.
                Navigator.openLocationSettings(CityManageActivity.this);
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        };
        fragment.show(ft, "dialog");
    }

    @Override
    public void onItemDelete(int position) {
        // Adapter-initiated deletes use the same guards as swipe-menu deletes.
        deleteCity(position);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Taps do nothing in edit mode, so selecting a city and editing cannot happen at the same
        // time.
        if (cityAdapter.editMode) {
            return;
        }
        if (position < cities.size() && position >= 0) {
            Intent i = new Intent();
            // The chosen index goes back to the caller as a RESULT_OK result, and the screen
            // closes. Out-of-range positions are ignored.
            i.putExtra("intent.sw.extra.CITY_INDEX", position);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 601) {
            // Counts as granted only when exactly one result came back and it is
            // PERMISSION_GRANTED; an empty result array counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locate();
            } else {
                // When the system would still show a rationale, a plain failure message is enough.
                // Otherwise, as after the user has chosen not to be asked again, the dialog below
                // points to the app settings.
                if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showLocateFailure();
                    return;
                }

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                NoticeDialog fragment = NoticeDialog.newInstance(null, null);
                Bundle arguments = new Bundle();
                arguments.putInt("alert_dialog_icon", R.drawable.dialog_locate_permission_notice_icon);
                arguments.putString("alert_dialog_title", getString(R.string.unable_to_locate));
                arguments.putString("alert_dialog_subtitle", getString(R.string.enable_locate_procedure));
                arguments.putString("alert_dialog_positive_text", getString(R.string.go_setting));
                arguments.putString("alert_dialog_negative_text", getString(R.string.dialog_negative));
                fragment.setArguments(arguments);

                fragment.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        // Opens this app's settings page, where the permission can be turned on by
                        // hand.
                        Navigator.openAppSettings(CityManageActivity.this);
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                fragment.show(ft, "dialog");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each code checks again only the condition its screen could have changed, then reruns the
        // whole locate() chain on success. The result code is not read, and other request codes
        // are ignored.
        if (requestCode == 504) {
            if (PermissionUtils.hasLocationPermission(getApplicationContext())) {
                locate();
            } else {
                showLocateFailure();
            }
        } else if (requestCode == 602) {
            if (LocationChecker.isLocationEnabled(this)) {
                locate();
            } else {
                showLocateFailure();
            }
        }
    }


}
