/*
 * Shows chat rooms in a RecyclerView and opens a conversation when a row is tapped. The activity
 * feeds rows in through addChats, which appends to a static list that both onBindViewHolder and
 * each holder's click listener read by adapter position. ChatHolder fills a row with the room
 * name, the last message or a placeholder for its type, the send time, an unread badge and a
 * circular room image loaded through Picasso. The application, activity and list are static so the
 * static holder class can reach them, and each new adapter replaces all three for every holder.
 */
package site.valsario.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.RequestCreator;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.pojo.call.ChatCallPojo;
import dev.mirazo.library.system.Constants;
import dev.mirazo.library.util.CircleTransform;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import site.valsario.R;
import site.valsario.activity.ChatsActivity;
import site.valsario.activity.MessageActivity;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication app;
    @SuppressLint("StaticFieldLeak")
    private static ChatsActivity activity;
    private static ArrayList<ChatCallPojo> chats;

    /**
     * Starts with an empty list; rows appear only after addChats.
     */
    public ChatAdapter(MirazoApplication app, ChatsActivity activity) {
        ChatAdapter.app      = app;
        ChatAdapter.activity = activity;
        ChatAdapter.chats    = new ArrayList<>();
    }

    public void addChats(ArrayList<ChatCallPojo> newChats) {
        // Start is read before addAll so the notified range covers only the new rows: with 20
        // chats shown and 5 added, items 20 to 24 are reported as inserted.
        int start = getItemCount();
        int count = newChats.size();

        chats.addAll(newChats);

        notifyItemRangeInserted(start, count);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        ChatCallPojo chat = chats.get(position);

        holder.bind(chat);
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the inflater uses parent only for layout params, and
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(app).inflate(R.layout.activity_chat_content_list, parent, false);

        return new ChatHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_area)
        public LinearLayout mItemArea;
        @BindView(R.id.thumb_image)
        public ImageView mThumbImage;
        @BindView(R.id.room_name)
        public TextView mRoomName;
        @BindView(R.id.message)
        public TextView mMessage;
        @BindView(R.id.send_time)
        public TextView mSendTime;
        @BindView(R.id.unread_count)
        public TextView mUnreadCount;

        public ChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mItemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at tap time, so a row shifted by later inserts
                    // still opens the chat it now shows.
                    int position = getAdapterPosition();

                    ChatCallPojo chat = chats.get(position);

                    Intent intent = new Intent(app, MessageActivity.class);
                    intent.putExtra("ChatId", chat.chatId);

                    activity.startActivity(intent);
                }
            });

            // Marks the holder as not recyclable, so RecyclerView does not hand it from the pool
            // to another position.
            setIsRecyclable(false);
        }

        public void bind(ChatCallPojo chat) {
            // If any of the six views is still null, this logs the failure and skips filling the
            // row.
            if(this.mItemArea == null || this.mThumbImage == null || this.mRoomName == null || this.mMessage == null || this.mSendTime == null || this.mUnreadCount == null) {
                app.getLog().e("Get Chats Failure", "Display View is Null");
                return;
            }

            this.mRoomName.setText(chat.roomName);

            String message = chat.message;

            // An empty message shows a placeholder for its type
            if(message.length() == 0) {
                // A message type other than these three leaves the message empty.
                switch (chat.messageType) {
                    case Constants.MESSAGE_TYPE_TEXT:{
                        message = activity.getString(R.string.label_dummy_text);

                        break;
                    }
                    case Constants.MESSAGE_TYPE_IMAGE:{
                        message = activity.getString(R.string.label_dummy_image);

                        break;
                    }
                    case Constants.MESSAGE_TYPE_LOCATION:{
                        message = activity.getString(R.string.label_dummy_location);

                        break;
                    }
                }
            }

            this.mMessage.setText(message);
            this.mSendTime.setText(chat.messageSendAt);

            // A count of zero or less hides the badge; a count of 3 shows the text 3.
            if(chat.unreadCount > 0) {
                this.mUnreadCount.setText(String.valueOf(chat.unreadCount));
                this.mUnreadCount.setVisibility(View.VISIBLE);
            }
            else {
                this.mUnreadCount.setVisibility(View.GONE);
            }

            // With no image path no request is made, and the view keeps whatever it already shows.
            if(!StringUtils.isEmpty(chat.roomImagePath)) {
                RequestCreator creator = app.getPicasso().load(chat.roomImagePath);
                creator.transform(new CircleTransform());
                creator.into(this.mThumbImage);
            }
        }
    }
}
