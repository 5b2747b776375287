/*
 * Shows a full-screen, swipeable set of intro pages loaded by GuideViewModel into a list shared
 * with the inner pager adapter. Only the last page shows the agreement text with a tappable link,
 * a checkbox and a start button. Starting requires the checkbox to be selected. It then saves
 * flags that mark the guide as done and the agreement as accepted. The user is sent to
 * MainActivity when CityStore already has cities and to LocateActivity otherwise, in both cases
 * replacing the current task.
 */
package com.weibo.sinaweather.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.data.model2.Counter;
import com.weibo.sinaweather.prefs.ConfigPrefs;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.ui.EndlessCirclePageIndicator;
import com.weibo.sinaweather.util.rx.LinkSpan;
import com.weibo.sinaweather.util.rx.SpanClickObservable;
import com.weibo.sinaweather.viewModel.GuideViewModel;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends BaseActivity {

    private ViewPager pager;
    private EndlessCirclePageIndicator pagerIndicator;
    private GuideViewModel viewModel;
    private PagerAdapter pagerAdapter;
    private List<Counter> pages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Together with FLAG_FULLSCREEN, these flags let the page image extend under the
            // status bar area.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // On Android P and later, content may also draw into a display cutout along the
                // short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        setContentView(R.layout.activity_guide);
        pager = findViewById(R.id.guide_pager);
        pagerIndicator = findViewById(R.id.guide_pager_indicator);
        // The indicator is bound to the pager before the adapter is set, and re-measured in
        // showPages whenever the page count changes.
        pagerIndicator.setViewPager(pager);

        pagerAdapter = new GuidePagerAdapter();
        pager.setAdapter(pagerAdapter);

        viewModel = ViewModelProviders.of(this).get(GuideViewModel.class);
        viewModel.pages.observe(this, this::showPages);
        // The observer is registered before loading, so the page list is delivered through
        // showPages.
        viewModel.loadPages();
    }


    private void showPages(List<Counter> counters) {
        // The list is refilled in place, because the adapter reads the outer `pages` field
        // directly.
        pages.clear();
        pages.addAll(counters);
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
        });
        // Asks the indicator to lay itself out again for the new number of pages.
        pagerIndicator.requestLayout();
    }

    /**
     * getCount and instantiateItem both read the activity's `pages` list, so it must be refilled
     * before notifyDataSetChanged is called.
     */
    final class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand. The view itself is
            // returned as the page key, which isViewFromObject compares by identity.
            final View v = View.inflate(GuideActivity.this, R.layout.guide_pager_item_layout, null);
            ImageView iv = v.findViewById(R.id.guide_item_iv);
            iv.setImageResource(pages.get(position).imageRes);

            final ImageView userAgreementCheckbox = v.findViewById(R.id.user_agreement_checkbox);
            final TextView userAgreementPolicyText = v.findViewById(R.id.user_agreement_policy_text);
            final TextView experienceApp = v.findViewById(R.id.experience_app_bt);
            Group btGroup = v.findViewById(R.id.bt_group);
            // Only the final page, index size - 1, gets the button group. With 4 pages that is
            // position 3.
            if (position == pages.size() - 1) {
                btGroup.setVisibility(View.VISIBLE);
                userAgreementPolicyText.setTextColor(getColor(R.color.user_agreement_policy));

                SpannableString ss = new SpannableString(getString(R.string.user_agreement_policy));
                ForegroundColorSpan defaultClickSpan = new ForegroundColorSpan(Color.BLACK);
                // The colour span and the link span cover the same range, from character offset 6
                // to the end of the string.
                ss.setSpan(defaultClickSpan, 6, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                LinkSpan userAgreementSpan = new LinkSpan();
                ss.setSpan(userAgreementSpan, 6, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                addDisposable(new SpanClickObservable(userAgreementSpan)
                        .throttleFirst(2L, TimeUnit.SECONDS)
                        .subscribe((Consumer<Object>) o -> showAgreement()));
                userAgreementPolicyText.setText(ss);
                // LinkMovementMethod makes the text view pass taps on to the spans in ss. The
                // transparent highlight hides the box that would otherwise flash on press.
                userAgreementPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
                userAgreementPolicyText.setHighlightColor(Color.TRANSPARENT);
                userAgreementPolicyText.setLinkTextColor(Color.TRANSPARENT);
                // The checkbox is an ImageView, and its selected state serves as the checked state
                // that onExperienceClick reads.
                userAgreementCheckbox.setOnClickListener(this::toggleCheck);

                // Repeat taps within two seconds are dropped, which avoids starting the next
                // activity twice.
                addDisposable(RxView.clicks(experienceApp)
                        .throttleFirst(2L, TimeUnit.SECONDS)
                        .subscribe((Consumer<Object>) o -> onExperienceClick(userAgreementCheckbox, o)));
            } else {
                btGroup.setVisibility(View.GONE);
            }

            container.addView(v);
            return v;
        }

        private void showAgreement() {
            final Intent intent = new Intent(GuideActivity.this, AgreementActivity.class);
            startActivity(intent);
        }

        private void toggleCheck(View checkbox) {
            checkbox.setSelected(!checkbox.isSelected());
        }

        private void onExperienceClick(ImageView userAgreementCheckbox, Object o) {
            if (userAgreementCheckbox.isSelected()) {
                // Both flags are written in one apply(). The permission flag is written separately
                // through the app context.
                ConfigPrefs.edit(GuideActivity.this)
                        .putBoolean("show_guide", false)
                        .putBoolean("accepted_user_agreement", true)
                        .apply();

                ConfigPrefs.putBoolean(SWApp.getAppContext(), "first_request_permission", false);
                boolean hasCities = CityStore.getInstance().hasCities();
                if (hasCities) {
                    // The launching intent is cloned so that its action and extras carry over to
                    // the next screen. NEW_TASK together with CLEAR_TASK removes the guide from
                    // the back stack.
                    final Intent i = (Intent) getIntent().clone();
                    i.setClass(GuideActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    // Only the MainActivity path replaces the default exit animation with a
                    // fade-out.
                    overridePendingTransition(0, R.anim.fade_out);
                } else {
                    final Intent i = (Intent) getIntent().clone();
                    i.setClass(GuideActivity.this, LocateActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            } else {
                // Without a selected checkbox, nothing is saved and the user stays on the guide.
                Toast.makeText(GuideActivity.this, getString(R.string.user_agreement_toast), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
