/*
 * Offers a single-choice list of three options and reports the chosen one to a listener as a type
 * code. The one-argument constructor fills the list from string resources. onCreate inflates the
 * layout, binds the views and calls init, which sets the window attributes, attaches MyAdapter and
 * checks the first row. The btn_set button maps the checked row to a code and calls onConfirm
 * before dismissing.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.customview.CheckableRelaytiveView;

import java.util.ArrayList;
import java.util.List;

public class LocalOrOnlineDialog extends Dialog {


    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Starts as "5", the code for the first row, and keeps its last value when no row matches.
     */
    private String mType = "5";
    private List<String> list;
    private OnImportDialogeListener mListener;

    /**
     * Only this constructor adds rows; the themed and cancelable constructors start with an empty
     * list, so init returns before checking any row.
     */
    public LocalOrOnlineDialog(Context context) {
        super(context);
        this.list = new ArrayList<>();
        this.list.add(context.getString(R.string.collect_local));
        this.list.add(context.getString(R.string.collect_online));
        this.list.add(context.getString(R.string.side_import));
        setlistTitle(this.list);

    }

    public LocalOrOnlineDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.list = new ArrayList<>();
    }

    protected LocalOrOnlineDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.list = new ArrayList<>();
    }

    public void setOnImportListener(OnImportDialogeListener listener) {
        this.mListener = listener;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_set:
                // Rows map to codes by position: 0 to "5", 1 to "0" and 2 to "1", so picking the
                // second row sends "0". With nothing checked, getCheckedItemPosition returns -1,
                // which matches no branch.
                int position = listView.getCheckedItemPosition();
                if (position == 0) {
                    mType = "5";
                } else if (position == 1) {
                    mType = "0";
                } else if (position == 2) {
                    mType = "1";
                }
                // The listener must have been set through setOnImportListener before confirming,
                // since it is called without a null check.
                mListener.onConfirm(mType);
                dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose);
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        tvTitle.setText(getContext().getText(R.string.add_collect));
        Window window = this.getWindow();

        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        // Sets the attributes to centre gravity, 90% of the display width and half its height; on
        // a 1080x1920 display that gives 972x960, with the casts truncating any fraction.
        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (screenWidth * 0.9f);
        lp.height = (int) (screenHeight * 0.5f);
        listView.setAdapter(new MyAdapter(list, getContext()));
        listView.setItemsCanFocus(false);
        // Single-choice mode keeps one checked row, which onClick reads through
        // getCheckedItemPosition.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Checking row 0 makes "5" the code sent when the user confirms without choosing.
        if (list == null || list.isEmpty()) return;
        listView.setItemChecked(0, true);

    }

    private void setlistTitle(List<String> list) {
        this.list = list;
    }


    /**
     * Renders each string as the title of a CheckableRelaytiveView row; the item id is simply the
     * position.
     */
    public class MyAdapter extends BaseAdapter {
        private List<String> list = null;
        private Context context = null;//上下文对象
        private LayoutInflater inflater = null;

        public MyAdapter(List<String> list, Context context) {
            this.list = list;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row carries its holder in its tag, so the child lookup runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                // 根据resource 生成view对象
                convertView = inflater.inflate(R.layout.item_improt_playlist_layout, null);
                holder.checkableRelaytiveView = convertView.findViewById(R.id.check_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.checkableRelaytiveView.setTitle(list.get(position));

            return convertView;
        }

        class ViewHolder {
            CheckableRelaytiveView checkableRelaytiveView;
        }
    }

    /**
     * Receives the code chosen on confirm, which is always one of "5", "0" or "1".
     */
    public interface OnImportDialogeListener {
        void onConfirm(String type);
    }


}
