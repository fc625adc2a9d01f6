/*
 * Extends ListView with a pull-down-to-load header. The header is inflated, measured, and hidden
 * by setting its top padding to minus its own height. onTouchEvent runs a three-state machine
 * (pull, release, refreshing) using the first visible position that the scroll listener records.
 * Letting go after dragging past the header's height shows the whole header and calls
 * OnPullListener.loadHeaderData. The caller must then call hideHeaderView to collapse the header
 * and return to the pull state; with no listener set, the header collapses at once.
 */
package com.garralin.cloudquery_cqhxjs.workmate.Chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;

public class PullListView extends ListView {

    private  View headerView;
    private static final String TAG = "PullDownRefreshListView";

    private static final int PULL_DOWN_REFRESH = 1;//下拉刷新状态
    private static final int RELEASE_REFRESH = 2;//释放状态
    private  static final int REFRESHING=4;//正在刷新的状态
    /**
     * The state is only PULL_DOWN_REFRESH, RELEASE_REFRESH or REFRESHING; while it is REFRESHING,
     * move events no longer change the header.
     */
    private int head_state  = PULL_DOWN_REFRESH;//默认下拉刷新状态
    /**
     * ACTION_MOVE treats 0 as not yet recorded.
     */
    private int startY;//按下时Y的坐标

    //为了控制headerview 隐藏与显示
    private int ll_head_height;//头部总高度
    private LinearLayout ll_head;//头部布局
    private ProgressBar pb;//刷新进度条
    private TextView tv_header_state;//头部状态
    /**
     * Written by FirstVisibleScrollListener; 0 means the list is at its top row, which is the
     * header added in initHeader.
     */
    private int firstVisibleItem;//第一个可见的item的位置

    private OnPullListener onPullListener;

    //为了控制footview隐藏与显示
    private View footerView;//当前的footerview
    private int footer_height;//footerview的高度
    private boolean isLoadingData = false;//是否正在加载数据

    private RotateAnimation animationDownToRelease, animationRelaseToDown;

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initHeader();//初始化头部布局
        setListener();
    }

    private void initHeader() {
        // Inflated with no parent; addHeaderView then puts it at list position 0.
        headerView = inflate(getContext(), R.layout.pull_down_refresh_lv_header_view, null);
        ll_head = (LinearLayout) headerView.findViewById(R.id.ll_head);
        pb = (ProgressBar) headerView.findViewById(R.id.pb);
        tv_header_state = (TextView) headerView.findViewById(R.id.tv_header_state);
        addHeaderView(headerView);
        // A spec of 0 is UNSPECIFIED mode, so the layout reports its natural height before any
        // layout pass; that height drives all the padding maths.
        ll_head.measure(0, 0);//手动测量一下
        ll_head_height = ll_head.getMeasuredHeight();
        // A negative top padding equal to the height, for example -120 for a 120 px header, pushes
        // the header above the list edge.
        headerView.setPadding(0, -ll_head_height, 0, 0);
        //将进度显示打开
        pb.setVisibility(VISIBLE);
    }

    private void setListener() {
        this.setOnScrollListener(new FirstVisibleScrollListener());
    }

    /**
     * 该方法用来关闭刷新状态
     */
    public void hideHeaderView() {
        //状态要变为默认值
        head_state = PULL_DOWN_REFRESH;
        //把进度徽显示打开
        pb.setVisibility(VISIBLE);
        tv_header_state.setText("正在加载…");
        //将头布局paddingTop设置成-ll_head_height
        headerView.setPadding(0, -ll_head_height, 0, 0);
    }

    /**
     * 下拉头部显示监听器
     */
    private class FirstVisibleScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
            // Cached so onTouchEvent can tell whether the list is scrolled to its top.
            PullListView.this.firstVisibleItem = firstVisibleItem;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取到按下时的Y轴的坐标
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release before crossing the threshold collapses the header again and starts no
                // load.
                if (head_state == PULL_DOWN_REFRESH) {
                    //默认状态，没有动作，我们要隐藏起来
                    headerView.setPadding(0, -ll_head_height, 0, 0);
                } else if (head_state == RELEASE_REFRESH) {
                    // Padding 0 keeps the whole header in view while the load runs.
                    headerView.setPadding(0, 0, 0, 0);
                    //现在的状态应该变成正在刷新的状态
                    head_state = REFRESHING;
                    pb.setVisibility(VISIBLE);
                    //设置状态为(手指松开,正在刷新)
                    tv_header_state.setText("正在加载…");

                    //调用回掉通知用户显示数据
                    if (onPullListener != null) {
                        onPullListener.loadHeaderData();
                    }else{
                        // With no listener nobody would end the load, so the header collapses
                        // here.
                        hideHeaderView();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a drag whose ACTION_DOWN was not seen here, so diffY is measured from the
                // first move.
                if (startY == 0) {
                    startY = (int) ev.getY();
                }
                //移动时坐标
                int moveY = (int) ev.getY();
                //移动时坐标与按下时坐标的差值
                int diffY = moveY - startY;
                //还得保证滚动到头部显示的时候
                if (head_state != REFRESHING && firstVisibleItem == 0 && diffY > 0) {
                    //paddingTop的高度
                    int paddingTop = -ll_head_height + diffY;
                    if (head_state == PULL_DOWN_REFRESH && paddingTop > 0) {
                        head_state = RELEASE_REFRESH;
                        tv_header_state.setText("正在加载…");
                    } else if (head_state == RELEASE_REFRESH && paddingTop <= 0) {
                        //还原默认状态
                        head_state = PULL_DOWN_REFRESH;
                        tv_header_state.setText("正在加载…");
                    }
                    headerView.setPadding(0, paddingTop, 0, 0);
                    // Consuming the move stops the list from scrolling while the header is being
                    // pulled.
                    return true; // 消耗掉move事件,那么listView不对move操作做任何反应
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 接口回调,是给用户调用的，通知用户加载数据了
     *
     */
    public interface OnPullListener {
        void loadHeaderData();
    }

    /**
     * 设置接口的监听
     */
    public void setOnPullListener(OnPullListener onPullListener) {
        this.onPullListener = onPullListener;
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullListView(Context context) {
        super(context);
        init();
    }


}
