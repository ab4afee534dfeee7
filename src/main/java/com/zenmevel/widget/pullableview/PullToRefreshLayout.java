/*
 * Wraps one content child in a vertical layout and turns a vertical drag past the touch slop into
 * a refresh or load-more request. onFinishInflate makes the first inflated child the pullable
 * view, lets it fill the remaining height, and adds a generated status line above it and another
 * at the end. Touch interception uses the drag direction and whether the content is at its top or
 * bottom to decide whether this layout takes the gesture; the release then calls autoRefresh or
 * loadMore. The refreshing and loading flags keep the two requests exclusive until the caller
 * reports completion through refreshFinish or loadmoreFinish, which hide the status line again.
 */
package com.zenmevel.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包住一个内容视图（ListView、ScrollView 等），头部和底部的状态文字由代码生成。
 * 内容视图实现 Pullable 时按它判断能否拉动，否则按它能否继续滚动判断。
 */
public class PullToRefreshLayout extends LinearLayout {

    /**
     * The layout stays in the started state after each callback until the matching finish method
     * is called.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private TextView headView;
    private TextView loadmoreView;
    private View pullableView;
    /**
     * Pulling up is off by default, so load-more needs setCanPullUpload(true); pulling down has no
     * switch.
     */
    private boolean canPullUpload = false;
    /**
     * refreshing and loading are set when a request starts and cleared only by the finish methods;
     * while either is true, no new request starts.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; both the intercept check and the
     * release are measured from it.
     */
    private float downY;
    /**
     * Platform minimum drag distance in pixels; a shorter vertical movement never starts a
     * request.
     */
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The status lines are created hidden here and only become children in onFinishInflate.
        headView = stateView(context, "正在刷新...");
        loadmoreView = stateView(context, "正在加载...");
    }

    private TextView stateView(Context context, String text) {
        TextView view = new TextView(context);
        // 12 dp of vertical padding in pixels, truncated; at density 2.0 this is 24 px above and
        // below the text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first XML child becomes the pullable view; with no child, pullableView stays
        // null and both pull checks report the content as at its edge.
        if (getChildCount() > 0) {
            pullableView = getChildAt(0);
            // Height 0 with weight 1 gives the content whatever height the status lines leave.
            pullableView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Index 0 puts the header first, and the footer is appended last, so the order is header,
        // content, footer.
        addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanPullUpload(boolean canPullUpload) {
        this.canPullUpload = canPullUpload;
    }

    public void setRefreshBackground(int colorResId) {
        headView.setBackgroundResource(colorResId);
    }

    public void setRefreshStateTextView(String text) {
        headView.setText(text);
    }

    public void setRefreshStateTextViewColor(int color) {
        headView.setTextColor(color);
    }

    /** 显示刷新状态并回调 onRefresh。 */
    public void autoRefresh() {
        // A refresh or load already running blocks this, so a second call, or a refresh during
        // load-more, does nothing.
        if (refreshing || loading) {
            return;
        }
        // The flag is set before the callback, so a listener that calls refreshFinish
        // synchronously still finds refreshing true and leaves the layout idle.
        refreshing = true;
        headView.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** @param result 0 成功，1 失败；没有刷新在进行时不做任何事 */
    public void refreshFinish(int result) {
        // Clears and hides only while a refresh runs, so a duplicate or stray call has no effect.
        if (refreshing) {
            refreshing = false;
            headView.setVisibility(GONE);
        }
    }

    /** @param result 0 成功，1 失败；没有加载在进行时不做任何事 */
    public void loadmoreFinish(int result) {
        if (loading) {
            loading = false;
            loadmoreView.setVisibility(GONE);
        }
    }

    /**
     * Counterpart of autoRefresh for the footer; reached only from a release that passes the
     * pull-up checks.
     */
    private void loadMore() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        loadmoreView.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * A Pullable child decides for itself; any other view counts as at its top when it cannot
     * scroll further up (direction -1).
     */
    private boolean canPullDown() {
        return pullableView instanceof Pullable ? ((Pullable) pullableView).canPullDown()
                : pullableView == null || !pullableView.canScrollVertically(-1);
    }

    /**
     * Same rule toward the bottom: direction 1 asks whether the view can still scroll down.
     */
    private boolean canPullUp() {
        return pullableView instanceof Pullable ? ((Pullable) pullableView).canPullUp()
                : pullableView == null || !pullableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is only recorded and never taken, so taps and child scrolling start
        // normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        // A move is taken once it passes the slop downward with the content at its top, or upward
        // with pull-up enabled and the content at its bottom; with a 16 px slop, a 20 px downward
        // drag from the top is intercepted and a 10 px one is not.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUpload && canPullUp());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the release acts, and it checks the thresholds again against the final position, so
        // a drag that returns to within the slop starts nothing.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && canPullDown()) {
                autoRefresh();
            } else if (dy < -touchSlop && canPullUpload && canPullUp()) {
                loadMore();
            }
        }
        // Consuming every event keeps the rest of a taken gesture, including the release, arriving
        // here.
        return true;
    }
}
