/*
 * Shows the users on the likes screen as rows that reuse the home list layout, and turns taps into
 * a like, a message or a profile view. The activity fills the adapter with addUsers, empties it
 * with clear and drops single rows with removeUser. All three change the static user list that the
 * holders' click listeners read by adapter position. Each row shows the name, age, living
 * preference, a circular photo and one like button picked from the like flags. The application,
 * activity and list are static, and each new adapter replaces them.
 */
package site.valsario.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import dev.mirazo.library.util.CircleTransform;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import site.valsario.R;
import site.valsario.activity.AbstractActivity;
import site.valsario.activity.LikesActivity;
import site.valsario.activity.MessageActivity;
import site.valsario.activity.UserActivity;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeHolder> {
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication app;
    @SuppressLint("StaticFieldLeak")
    private static LikesActivity activity;
    private static ArrayList<UserCallPojo> users;

    public LikeAdapter(MirazoApplication app, LikesActivity activity) {
        LikeAdapter.app    = app;
        LikeAdapter.activity = activity;
        LikeAdapter.users   = new ArrayList<>();
    }

    public void addUsers(ArrayList<UserCallPojo> newUsers) {
        // Start is read before adding: after a clear, 15 new users are announced as positions 0 to
        // 14.
        int start = getItemCount();
        int count = newUsers.size();

        users.addAll(newUsers);

        notifyItemRangeInserted(start, count);
    }

    /**
     * Redraws every row, because the whole range is gone at once.
     */
    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LikeHolder holder, int position) {
        UserCallPojo user = users.get(position);

        holder.bind(user);
    }

    @Override
    public LikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The home list layout is reused, so it must contain the ids of all nine fields the
        // binding requires.
        View itemView = LayoutInflater.from(app).inflate(R.layout.activity_home_content_list, parent, false);

        return new LikeHolder(itemView);
    }

    /**
     * Later items shift down by one: removing position 2 of 5 moves the old position 3 to 2, and
     * the full redraw refreshes every row.
     */
    public void removeUser(int position) {
        users.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class LikeHolder extends RecyclerView.ViewHolder {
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

        public LikeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The binding requires all nine views, so these calls need no layout check, unlike the
            // home holder.
            this.mBtnLike.setTypeface(AbstractActivity.iconFont);
            this.mBtnLiked.setTypeface(AbstractActivity.iconFont);
            this.mBtnLiker.setTypeface(AbstractActivity.iconFont);
            this.mLocationFlag.setTypeface(AbstractActivity.iconFont);

            // The like and liked buttons both pass the user id and the current position to the
            // activity's likeUser.
            this.mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    activity.likeUser(user.userId, position);
                }
            });
            this.mBtnLiked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    activity.likeUser(user.userId, position);
                }
            });
            // This third button, which bind shows only when both like flags are set, opens a
            // conversation instead of liking.
            this.mBtnLiker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    UserCallPojo user = users.get(position);

                    // An empty chat id means no chat exists yet
                    String chatId = user.chatId.equals("")? null : user.chatId;

                    // MessageActivity gets the user as a one-element UserIds array plus the chat
                    // id, which is null when no chat exists.
                    Intent intent = new Intent(app, MessageActivity.class);
                    intent.putExtra("UserIds", new String[]{user.userId});
                    intent.putExtra("ChatId", chatId);

                    activity.startActivity(intent);
                }
            });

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

            // Marks the holder as not recyclable, so it is not handed from the pool to another
            // position's user.
            setIsRecyclable(false);
        }

        public void bind(UserCallPojo user) {
            // A null user is caught here along with any missing view, and the row is left unfilled
            // after the log.
            if(this.mItemArea == null || this.mThumbImage == null || this.mNickname == null || this.mAge == null || this.mLocationFlag == null || mLiving == null || mBtnLike == null || mBtnLiked == null || mBtnLiker == null || user == null) {
                app.getLog().e("Get Likes Failure", "Display View is Null");
                return;
            }

            this.mNickname.setText(user.displayName);
            this.mAge.setText(activity.getString(R.string.label_age_format, user.age));
            this.mLiving.setText(user.livingPref);

            // Both flags set shows only the third button; likeFlag alone shows the second;
            // otherwise the first shows, including when likedFlag is true but likeFlag is false.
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

            // Without an image path no load starts, and the view keeps its current drawable.
            if(!StringUtils.isEmpty(user.imagePath)) {
                RequestCreator creator = app.getPicasso().load(user.imagePath);

                creator.transform(new CircleTransform());

                creator.into(this.mThumbImage);
            }
        }
    }
}
