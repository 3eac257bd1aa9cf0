/*
 * Lists users on the home screen either as a grid of photo tiles or as a list of detailed rows,
 * and opens a profile or sends a like on tap. The activity appends users with addUsers, picks the
 * layout with setViewType and changes a like flag with updateLikeFlag. HomeHolder gets the layout
 * flag when it is created. Grid tiles get a gender-colored background and a 300-pixel cropped
 * photo. List rows get age, living preference, a circular photo and one of three like buttons
 * chosen from the like flags. The application, activity and user list are static fields that the
 * static holder shares, and each new adapter replaces them.
 */
package site.valsario.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.RequestCreator;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.pojo.call.UserCallPojo;
import dev.mirazo.library.system.Constants;
import dev.mirazo.library.util.CircleTransform;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import site.valsario.R;
import site.valsario.activity.AbstractActivity;
import site.valsario.activity.HomeActivity;
import site.valsario.activity.UserActivity;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeHolder> {
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication app;
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity activity;
    /**
     * Every holder's click listeners index this list by adapter position; getUsers returns this
     * same list.
     */
    private static ArrayList<UserCallPojo> users;
    // 1 shows the grid layout, anything else the list layout
    private byte viewType;

    public HomeAdapter(MirazoApplication app, HomeActivity activity) {
        HomeAdapter.app    = app;
        HomeAdapter.activity = activity;
        HomeAdapter.users   = new ArrayList<>();
    }

    public void addUsers(ArrayList<UserCallPojo> newUsers) {
        // Start is taken before addAll: with 30 users loaded and a page of 10 arriving, positions
        // 30 to 39 are announced as inserted.
        int start = getItemCount();
        int count = newUsers.size();

        users.addAll(newUsers);

        notifyItemRangeInserted(start, count);
    }

    /**
     * Changes the like flag on the user already at position and redraws every row, so bind
     * recomputes that row's visible like button.
     */
    public void updateLikeFlag(int position, boolean likeFlag) {
        UserCallPojo user = users.get(position);

        user.likeFlag = likeFlag;

        users.set(position, user);

        notifyDataSetChanged();
    }

    public ArrayList<UserCallPojo> getUsers() {
        return users;
    }

    @Override
    public void onBindViewHolder(HomeHolder holder, int position) {
        UserCallPojo user = users.get(position);

        holder.bind(user);
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The flag is read only when a holder is created, so after a setViewType call, rows that
        // already exist keep their layout until they are rebuilt.
        if(this.viewType == 1){
            itemView = LayoutInflater.from(app).inflate(R.layout.activity_home_content_grid, parent, false);
        }
        else{
            itemView = LayoutInflater.from(app).inflate(R.layout.activity_home_content_list, parent, false);
        }

        // The holder gets the same flag so it knows which views its layout has.
        return new HomeHolder(itemView, this.viewType);
    }

    /**
     * Only 1 selects the grid; 0 or any other value gives the list layout.
     */
    public void setViewType(byte viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class HomeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_area)
        public LinearLayout mItemArea;
        @BindView(R.id.thumb_image)
        public ImageView mThumbImage;
        @BindView(R.id.nickname)
        public TextView mNickname;
        @BindView(R.id.age)
        public TextView mAge;
        @BindView(R.id.location_flag)
        public TextView mLocationFlag;
        @BindView(R.id.living)
        public TextView mLiving;
        @BindView(R.id.btn_like)
        public Button mBtnLike;
        @BindView(R.id.btn_liked)
        public Button mBtnLiked;
        @BindView(R.id.btn_liker)
        public Button mBtnLiker;

        /**
         * Copied from the adapter when the holder is made and fixed for the holder's lifetime,
         * matching the layout it was inflated from.
         */
        private byte viewType;

        public HomeHolder(View itemView, byte viewType) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.viewType = viewType;

            // Grid tiles open the profile from the whole tile and return here, skipping the fonts
            // and button listeners that the list row's views need.
            if(viewType == 1) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the holder has no current adapter position, and
                        // indexing the list with it (-1) would throw.
                        if (position == RecyclerView.NO_POSITION) return;

                        UserCallPojo user = users.get(position);

                        Intent intent = new Intent(app, UserActivity.class);
                        intent.putExtra("UserId", user.userId);

                        activity.startActivity(intent);
                    }
                });

                return;
            }

            this.mBtnLike.setTypeface(AbstractActivity.iconFont);
            this.mBtnLiked.setTypeface(AbstractActivity.iconFont);
            this.mBtnLiker.setTypeface(AbstractActivity.iconFont);
            this.mLocationFlag.setTypeface(AbstractActivity.iconFont);

            // All three like buttons make the same call, passing the user id and current position
            // to the activity's likeUser.
            this.mBtnLiked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    activity.likeUser(user.userId, position);
                }
            });
            this.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    activity.likeUser(user.userId, position);
                }
            });
            this.mBtnLiker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    activity.likeUser(user.userId, position);
                }
            });

            // In the list layout only the item area, not the whole row view, opens the profile.
            this.mItemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    Intent intent = new Intent(app, UserActivity.class);
                    intent.putExtra("UserId", user.userId);

                    activity.startActivity(intent);
                }
            });
        }

        void bind(UserCallPojo user) {
            // These three views exist in both layouts; the list-only views are checked separately
            // in the list branch.
            if(this.mItemArea == null || this.mThumbImage == null || this.mNickname == null) {
                app.getLog().e("Get Users Failure", "Display View is Null");
                return;
            }

            int color;
            RequestCreator creator;

            if(this.viewType == 1){
                // Context.getColor exists from API 23 (M), so API levels up to and including M
                // read the color through Resources instead; the male constant gets one color and
                // every other gender value gets the female color.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    color = user.gender == Constants.GENDER_TYPE_MALE? app.getResources().getColor(R.color.gender_male) : app.getResources().getColor(R.color.gender_female);
                }
                else {
                    color = user.gender == Constants.GENDER_TYPE_MALE? app.getColor(R.color.gender_male) : app.getColor(R.color.gender_female);
                }

                this.itemView.setBackgroundColor(color);

                if(!StringUtils.isEmpty(user.imagePath)) {
                    creator = app.getPicasso().load(user.imagePath);

                    // The photo is resized to 300 by 300 pixels and center-cropped, so each tile
                    // shows a filled square without stretching.
                    creator.resize(300, 300);
                    creator.centerCrop();

                    creator.into(this.mThumbImage);
                } else {
                    // A recycled holder drops the picture of the user it showed before.
                    app.getPicasso().cancelRequest(this.mThumbImage);
                    this.mThumbImage.setImageDrawable(null);
                }
            }
            else{
                if(this.mAge == null || this.mLocationFlag == null || this.mLiving == null || this.mBtnLike == null || this.mBtnLiked == null || this.mBtnLiker == null) {
                    app.getLog().e("Get Users Failure", "Display View is Null");
                    return;
                }

                this.mAge.setText(activity.getString(R.string.label_age_format, user.age));
                this.mLiving.setText(user.livingPref);

                // Both flags true shows only the third button; likeFlag alone shows the second;
                // likeFlag false shows the first, even when likedFlag is true.
                if(user.likeFlag && user.likedFlag) {
                    this.mBtnLike.setVisibility(View.GONE);
                    this.mBtnLiked.setVisibility(View.GONE);
                    this.mBtnLiker.setVisibility(View.VISIBLE);
                }
                else {
                    if (user.likeFlag) {
                        this.mBtnLike.setVisibility(View.GONE);
                        this.mBtnLiked.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.mBtnLike.setVisibility(View.VISIBLE);
                        this.mBtnLiked.setVisibility(View.GONE);
                    }

                    this.mBtnLiker.setVisibility(View.GONE);
                }

                // With no path this clears the photo as the grid branch does, but an image that is
                // present gets a circular crop instead of a square resize.
                if(!StringUtils.isEmpty(user.imagePath)) {
                    creator = app.getPicasso().load(user.imagePath);

                    creator.transform(new CircleTransform());

                    creator.into(this.mThumbImage);
                } else {
                    app.getPicasso().cancelRequest(this.mThumbImage);
                    this.mThumbImage.setImageDrawable(null);
                }
            }

            // Set after the branch for both layouts, so an early return above leaves the name
            // unset too.
            this.mNickname.setText(user.displayName);
        }
    }
}
