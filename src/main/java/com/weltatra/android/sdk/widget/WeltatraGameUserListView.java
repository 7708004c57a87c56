/*
 * Builds a vertical list of UserInfo accounts from the same row layout as the generic list. Each
 * row shows a masked mobile number or the login name, hides the info text and icon, and shows a
 * delete button. Row clicks and delete clicks are reported through the callback by index. init
 * removes existing children first, so it can be called again with a new list to refresh the rows,
 * for example after a delete.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

public class WeltatraGameUserListView extends LinearLayout{

    ArrayList<UserInfo> users;
    ItemCallback callback;

    public WeltatraGameUserListView(Context context) {
        super(context);
    }


    public WeltatraGameUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getItem(int index) {
        // Returns null when no list is set or the index is at or past the end.
        if(users != null && index < users.size()){
            return users.get(index);
        } else {
            return null;
        }
    }

    public int getSize() {
        return users != null ? users.size() : 0;
    }

    public void init(ArrayList<UserInfo> users, ItemCallback callback){
        // Clearing first stops rows from piling up when init is called repeatedly.
        if( this.getChildCount()>0 ){
            this.removeAllViews();
        }
        this.users = users;
        this.callback = callback;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.setOrientation(VERTICAL);

        AccountManager.getInstance().getCurrentUser();
        AccountManager.getInstance().getGuestUser();
        if(ValidationUtil.isNotEmpty(users)) {
            for(int i = 0; i < users.size(); ++i) {

                UserInfo uInfo = users.get(i);

                View view = inflater.inflate(ActivityHelper.getLayoutResId("niulayout_view_listitem"), null);

                TextView mContent = (TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mContentView_view_listitem"));
                TextView mInfo = (TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mInfoView_view_listitem"));
                ImageView mIcon = (ImageView) view.findViewById(ActivityHelper.getIdResId("niuviewid_mIconView_view_listitem"));
                ImageButton mDelete = (ImageButton) view.findViewById(ActivityHelper.getIdResId("niuviewid_mDeleteView_view_listitem"));
                View mSlide = view.findViewById(ActivityHelper.getIdResId("niuviewid_mSlideView_view_listitem"));

                if(callback != null) {
                    // Each user and its mobile must be non-null, since getMobile().isEmpty() runs
                    // before the null checks in the ternaries below.
                    if(!uInfo.getMobile().isEmpty()){
                        // The shown mobile goes through ActivityHelper.maskPhoneNumber rather than being
                        // set raw.
                        mContent.setText( uInfo != null ? ActivityHelper.maskPhoneNumber(uInfo.getMobile()) : "");
                    }else{
                        // The login name is used only when the mobile is empty.
                        mContent.setText( uInfo != null ? uInfo.getLoginName(): "" );
                    }

                    // The delete button takes the place of the info text and the icon as the row's
                    // trailing control.
                    mInfo.setVisibility(View.GONE);
                    mIcon.setVisibility(View.GONE);
                    mDelete.setVisibility(View.VISIBLE);

                    final int position = i;
                    mDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing here removes the row or the user. The callback has to update
                            // the list and call init again for the row to disappear.
                            WeltatraGameUserListView.this.callback.onItemDelete(position);
                        }
                    });

                    // The delete button handles its own taps, so a delete does not also fire this
                    // row click.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeltatraGameUserListView.this.callback.onItemClick(position);
                        }
                    });
                }

                // Every row but the last gets a divider. Example: with 2 users, row 0 shows it and
                // row 1 does not, and INVISIBLE keeps the row heights equal.
                if (1 == users.size()){
                    mSlide.setVisibility(View.INVISIBLE);
                }else if (users.size() > 1) {
                    if (i < users.size() - 1) {
                        mSlide.setVisibility(View.VISIBLE);
                    } else {
                        mSlide.setVisibility(View.INVISIBLE);
                    }
                    if (i != 0 && users.size() - 1 == i) {

                    }
                }

                this.addView(view);
            }
        }
    }

    /**
     * Indices refer to the users list passed to the most recent init call.
     */
    public interface ItemCallback{
        public void onItemClick(int index);
        public void onItemDelete(int index);
    }
}
