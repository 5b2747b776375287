/*
 * Shows a MapOverlay's text over a background as a content line, an optional smaller refer line
 * beneath it, and a looping Lottie badge when the overlay has a link. setBackgroundSource stores
 * the overlay and calls refresh. refresh waits for a non-zero size, turns the overlay's percentage
 * positions and dp font sizes into margins and pixel sizes, measures the wrapped text, and lays
 * out the children. A single tap inside a visible child clicks the content view, which opens the
 * link in WebActivity. getSnapShot renders the two text views into a bitmap of the view's size.
 */
package com.weibo.sinaweather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.activity.MainActivity;
import com.weibo.sinaweather.activity.WebActivity;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.util.FileStorage;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.viewModel.MainViewModel;

import java.io.File;

/**
 * 背景文字动画
 */
public class BackgroundTextView extends RelativeLayout {
    private TextView contentView;
    private TextView referView;
    private LottieAnimationView animationView;
    // 绘制数据源，同一时间只有一个
    public MapOverlay source;
    // 手势检测
    public GestureDetector gestureDetector;

    public BackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        contentView = new TextView(context);
        contentView.setId(R.id.background_content_id);
        contentView.setTextColor(Color.WHITE);

        referView = new TextView(context);
        referView.setId(R.id.background_refer_id);
        referView.setTextColor(Color.parseColor("#B3FFFFFF"));

        animationView = new LottieAnimationView(getContext());
        animationView.setAnimation("bg_operation.json");

        // All three children start hidden; refresh makes them visible only once the text fits.
        contentView.setVisibility(GONE);
        referView.setVisibility(GONE);
        animationView.setVisibility(GONE);

        addView(contentView);
        // The refer line sits below the content and is right-aligned with it, so it follows the
        // content margins that refresh sets.
        LayoutParams referParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        referParams.addRule(BELOW, R.id.background_content_id);
        referParams.addRule(ALIGN_RIGHT, R.id.background_content_id);

        addView(referView, referParams);

        LayoutParams aniParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The badge receives its real size and placement rules from refresh when it is shown.
        addView(animationView, aniParams);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Tap coordinates are raw screen positions, so each child's bounds come from
                // getLocationOnScreen rather than from layout coordinates.
                boolean hit = false;
                if (e != null) {
                    float x = e.getRawX();
                    float y = e.getRawY();
                    int[] position = new int[2];
                    contentView.getLocationOnScreen(position);
                    // The content rectangle is extended downward by the refer view's height, so a
                    // tap on the refer line under the content also counts.
                    Rect rect = new Rect(position[0], position[1],
                            position[0] + contentView.getWidth(), position[1] + referView.getHeight() + contentView.getHeight());
                    if (rect.contains((int) x, (int) y)) {
                        hit = true;
                    } else if (referView.getVisibility() == VISIBLE) {
                        referView.getLocationOnScreen(position);
                        // The refer and badge rectangles span twice the view's height below its
                        // top.
                        rect.set(position[0], position[1],
                                position[0] + referView.getWidth(), position[1] + referView.getHeight() + referView.getHeight());
                        if (rect.contains((int) x, (int) y)) {
                            hit = true;
                        }

                    }
                    if (!hit && animationView.getVisibility() == VISIBLE) {
                        animationView.getLocationOnScreen(position);
                        rect.set(position[0], position[1],
                                position[0] + animationView.getWidth(), position[1] + animationView.getHeight() + animationView.getHeight());
                        if (rect.contains((int) x, (int) y)) {
                            hit = true;
                        }
                    }
                }
                if (hit) {
                    // A hit acts only when the source has content. performClick then reaches
                    // openWeb, which also needs a non-empty linkUrl.
                    if (source != null && !TextUtils.isEmpty(source.content)) {
                        contentView.performClick();
                    }
                }
                // Returns true for every tap, hit or not, so the detector always reports the tap
                // as consumed.
                return true;
            }
        });

        // Clicks reach openWeb whether they come from the tap handler or from a direct click on
        // the content view.
        contentView.setOnClickListener(this::openWeb);
    }

    /**
     * source.linkUrl holds the URL passed to WebActivity. The cast requires the view to sit in an
     * Activity context.
     */
    private void openWeb(View v) {
        if (source != null && !TextUtils.isEmpty(source.linkUrl)) {
            UmengTracker.trackEvent("S110202", "DEFAULT");
            Activity context = (Activity) contentView.getContext();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_uri", source.linkUrl);
            context.startActivity(intent);
        }
    }

    public void setBackgroundSource(MapOverlay source) {
        // A null source hides only the two text views; the stored source and the badge stay
        // unchanged, and refresh is not called.
        if (source == null) {
            contentView.setVisibility(GONE);
            referView.setVisibility(GONE);
        } else {
            this.source = source;
            refresh();
        }
    }

    public void refresh() {
        if (!isContentReady()) {
            return;
        }
        // Before the first layout the size is zero, so refresh reposts itself every 50 ms until
        // the view has a width and a height.
        if (getHeight() == 0 || getWidth() == 0) {
            // 等待布局初始化完成
            postDelayed(this::refresh, 50);
            return;
        }

        // 字符 全形化
        final String content = toFullWidth(source.content);
        final String refer = toFullWidth(source.reference);
        boolean fontAvaliable = !TextUtils.isEmpty(source.fontType);
        if (fontAvaliable) {
            // source.fontType is a font file name under the fonts directory. If the file is absent,
            // a download is requested only when the view is hosted by MainActivity, and this pass
            // keeps the current typeface.
            fontAvaliable = FileStorage.fileExists(new File(FileStorage.getOrCreateDir("fonts"), source.fontType));
            if (!fontAvaliable) {
                if (getContext() instanceof MainActivity) {
                    MainViewModel mainViewModel = ((MainActivity) getContext()).mainViewModel;
                    if (mainViewModel != null) {
                        mainViewModel.resourceRepository.loadFont(source.fontType);
                    }
                }
            }
        }

        // 获取字体
        if (fontAvaliable) {
            // The typeface is loaded from the file again on every refresh that finds the file
            // present.
            Typeface typeface = Typeface.createFromFile((new File(FileStorage.getOrCreateDir("fonts"), source.fontType)));
            contentView.setTypeface(typeface);
            referView.setTypeface(typeface);
        }

        // 数值 逻辑数值转屏幕用数值
        float[] positions = source.positions;
        float[] scales = source.py;
        int lOffset = 0;
        int rOffset = 0;
        int tOffset = 0;
        // source.padding is a percentage of the view height used as the refer line's top margin.
        // For example, 5 on a 600 px view gives 30 px.
        int tagOffset = (int) (source.padding / 100.0F * getHeight());

        if (positions != null && positions.length == 2) {
            // positions holds the left and right margins as percentages of the width, and the
            // first value of py holds the top margin as a percentage of the height. For example,
            // 10 on a 1080 px width gives a 108 px margin. Any length other than 2 leaves both
            // side margins at 0.
            lOffset = (int) (positions[0] / 100 * getWidth());
            rOffset = (int) (positions[1] / 100 * getWidth());
        }
        if (scales != null && scales.length > 0) {
            tOffset = (int) (scales[0] / 100 * getHeight());
        }

        boolean hasRefer = !TextUtils.isEmpty(refer);
        int contentHeight = 0;
        int referHeight = 0;
        // source.contentFontSize and source.referenceFontSize are the text sizes in dp for the
        // content and the refer line.
        int contentSize = StatusBarUtil.dpToPx(getContext(), source.contentFontSize);
        int referSize = StatusBarUtil.dpToPx(getContext(), source.referenceFontSize);

        // Both texts are measured at the width left between the side margins, using the same pixel
        // sizes that are applied to the views below.
        contentHeight = measureTextHeight(contentView, content, contentSize, getWidth() - lOffset - rOffset);
        if (hasRefer) {
            referHeight = measureTextHeight(referView, refer, referSize, getWidth() - lOffset - rOffset);
        }
        // 显示不下直接返回
        int innerHeight = contentHeight + referHeight + tagOffset;
        // If the text plus the gap is taller than the view, refresh returns before touching any
        // child, so the previous layout stays on screen.
        if (innerHeight > getHeight()) {
            return;
        }

        // 显示不下 moved up
        if (innerHeight + tOffset > getHeight()) {
            // The block is pulled up so that it ends at the bottom edge. With height 600,
            // innerHeight 200 and tOffset 450, tOffset becomes 400.
            tOffset = getHeight() - innerHeight;
        }

        // 是否够放角标，够的话就放在最右侧
        boolean showBadge = false;
        int lineSpace = StatusBarUtil.dpToPx(getContext(), 6);
        Paint.FontMetricsInt fontMetricsInt = contentView.getPaint().getFontMetricsInt();
        int lineHeight = Math.abs(fontMetricsInt.top - fontMetricsInt.bottom);
        // The badge needs lineSpace + lineHeight of right margin. With 18 + 40 = 58, an rOffset of
        // 80 already fits. An rOffset of 30 with lOffset 100 moves 28 px from the left to the
        // right margin, giving lOffset 72 and rOffset 58. If lOffset + rOffset is 58 or less, no
        // badge is shown.
        if (!TextUtils.isEmpty(source.linkUrl)) {
            if (lineSpace + lineHeight >= rOffset) {
                if (lineSpace + lineHeight < lOffset + rOffset) {
                    lOffset -= (lineSpace + lineHeight - rOffset);
                    rOffset = lineSpace + lineHeight;
                    showBadge = true;
                }
            } else {
                showBadge = true;
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // The content view was added without explicit params, so RelativeLayout generated them and
        // the cast above holds.
        layoutParams.leftMargin = lOffset;
        layoutParams.rightMargin = rOffset;
        layoutParams.topMargin = tOffset;
        contentView.setLayoutParams(layoutParams);

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        contentView.setText(content);
        contentView.setVisibility(VISIBLE);

        if (hasRefer) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) referView.getLayoutParams();
            // The refer line's top margin is the padding gap below the content, the same amount
            // counted in innerHeight.
            layoutParams2.topMargin = tagOffset;
            referView.setLayoutParams(layoutParams2);

            referView.setVisibility(VISIBLE);
            referView.setText(refer);

            referView.setTextSize(TypedValue.COMPLEX_UNIT_PX, referSize);
        } else {
            referView.setVisibility(GONE);
        }

        if (showBadge) {
            // The badge is a square of one content line height, pinned to the parent's right edge
            // and to the content's top. Its right margin is what remains of rOffset after
            // lineSpace and the badge: 80 - 18 - 40 = 22 px, or 0 after the shift above.
            LayoutParams params = new LayoutParams(lineHeight, lineHeight);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_TOP, R.id.background_content_id);
            params.rightMargin = rOffset - lineSpace - lineHeight;
            animationView.setLayoutParams(params);
            animationView.setVisibility(VISIBLE);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            animationView.playAnimation();

        } else {
            // Without a link or enough room, the animation is stopped as well as hidden.
            animationView.cancelAnimation();
            animationView.setVisibility(GONE);
        }
    }

    private boolean isContentReady() {
        // Both refresh() and getSnapShot() require positions, py and non-empty content.
        return source != null && source.positions != null && source.py != null && !TextUtils.isEmpty(source.content);
    }

    /**
     * Returns the wrapped height of txt at textSize within intrinsicWidth. It uses a copy of the
     * view's paint, so the view itself is not changed. Empty text or a non-positive width gives 0.
     */
    private static int measureTextHeight(TextView textView, String txt, int textSize, int intrinsicWidth) {
        if (!TextUtils.isEmpty(txt) && intrinsicWidth > 0) {
            TextPaint textPaint = new TextPaint();
            textPaint.set(textView.getPaint());
            textPaint.setTextSize(textSize);
            StaticLayout staticLayout = StaticLayout.Builder.obtain(txt, 0, txt.length(), textPaint, intrinsicWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .build();
            return staticLayout.getHeight();
        } else {
            return 0;
        }
    }

    public Bitmap getSnapShot() {
        if (!isContentReady()) {
            return null;
        }

        // The bitmap has the view's own size, and each visible text view is drawn at its left and
        // top offset; the badge is not drawn.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        if (contentView.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(contentView.getLeft(), contentView.getTop());
            contentView.draw(canvas);
            canvas.restore();
        }

        if (referView.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(referView.getLeft(), referView.getTop());
            referView.draw(canvas);
            canvas.restore();
        }

        return bitmap;
    }

    /**
     * 半角字符转换为全角字符（对空格特殊处理）
     */
    private static String toFullWidth(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        char[] chars = input.toCharArray();

        // A space becomes 12288 (U+3000). Each printable ASCII char from 33 to 126 is shifted by
        // 65248 into the fullwidth block, so 'A' (65) becomes 65313. All other chars are kept as
        // they are.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                chars[i] = (char) 12288;
            } else if (chars[i] > 32 && chars[i] < 127) {
                chars[i] = (char) (chars[i] + 65248);
            }
        }
        return new String(chars);
    }
}
