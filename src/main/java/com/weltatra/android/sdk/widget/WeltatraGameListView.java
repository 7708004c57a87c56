/*
 * LinearLayout that builds a fixed vertical list. init inflates one row per item, fills each row's
 * text, info and icon from the callback, and reports row clicks back through the callback by
 * index. The items list supplies only the row count and getItem, and all displayed text comes from
 * the callback. init does not remove existing children, so calling it again appends the new rows
 * after the old ones.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

public class WeltatraGameListView extends LinearLayout{

    /**
     * The list is kept as given, so getItem and getSize reflect any later changes the caller makes
     * to it.
     */
    ArrayList<?> items;
    ItemCallback callback;

    public WeltatraGameListView(Context context) {
        super(context);
    }


    public WeltatraGameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getItem(int index) {
        // Returns null when no list is set or the index is at or past the end.
        if(items != null && index < items.size()){
            return items.get(index);
        } else {
            return null;
        }
    }

    public int getSize() {
        return items != null ? items.size() : 0;
    }

    public void init(ArrayList<?> items, ItemCallback callback){
        this.items = items;
        this.callback = callback;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.setOrientation(VERTICAL);

        if(ValidationUtil.isNotEmpty(items)) {
            for(int i = 0; i < items.size(); ++i) {
                // With a null root, the row's own layout_ attributes are ignored and addView gives
                // it default LinearLayout parameters.
                View view = inflater.inflate(ActivityHelper.getLayoutResId("niulayout_view_listitem"), null);

                TextView mContent = (TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mContentView_view_listitem"));
                TextView mInfo = (TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mInfoView_view_listitem"));
                ImageView mIcon = (ImageView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mIconView_view_listitem"));
                View mSlide = view.findViewById(ActivityHelper.getIdResId("niuviewid_mSlideView_view_listitem"));

                // Without a callback, rows are still added, but they stay unfilled and not
                // clickable.
                if(callback != null) {
                    // Content is parsed as HTML, so markup in it is rendered, while info is set as
                    // plain text.
                    mContent.setText(Html.fromHtml(callback.getContent(i)));

                    String info = callback.getInfo(i);
                    // A row shows either the info text or the icon, never both.
                    if (ValidationUtil.isNotEmpty(info)) {
                        mInfo.setText(info);
                        mInfo.setVisibility(View.VISIBLE);
                        mIcon.setVisibility(View.GONE);
                    } else {
                        mInfo.setVisibility(View.GONE);
                        mIcon.setVisibility(View.VISIBLE);
                    }
                    // A final copy is needed so each listener keeps its own row index.
                    final int position = i;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is read at click time, so a later init with another
                            // callback also redirects clicks from rows added earlier.
                            WeltatraGameListView.this.callback.onItemClick(position);
                        }
                    });
                }

                // Every row but the last gets a visible divider. Example: with 3 items, rows 0 and
                // 1 show it and row 2 does not. INVISIBLE keeps the divider's space, so all rows
                // have the same height.
                if (1 == items.size()){
                    mSlide.setVisibility(View.INVISIBLE);
                }else if (items.size() > 1) {
                    if (i < items.size() - 1) {
                        mSlide.setVisibility(View.VISIBLE);
                    } else {
                        mSlide.setVisibility(View.INVISIBLE);
                    }
                    if (i != 0 && items.size() - 1 == i) {

                    }
                }

                this.addView(view);
            }
        }
    }

    /**
     * Indices passed to these methods match positions in the items list given to init.
     */
    public interface ItemCallback{
        public void onItemClick(int index);
        public String getContent(int index);
        public String getInfo(int index);
    }
}
