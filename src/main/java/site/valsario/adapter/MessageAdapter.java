/*
 * Feeds a RecyclerView of chat messages and picks one of two row layouts per message from its
 * myselfFlag: 1 gives the own-message row, any other value the other-sender row. The application,
 * activity, display mode and message list are static, so every adapter instance shares them and a
 * new adapter replaces the list for all. Callers change rows through appendMessages (end),
 * insertMessage (front) and updateMessage; onCreateViewHolder inflates a row and onBindViewHolder
 * fills it from the list. A tap on a row's balloon or image sends that message and its position
 * back to the activity's openMessageDetail.
 */
package site.valsario.adapter;

import android.annotation.SuppressLint;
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
import dev.mirazo.library.pojo.call.ChatMessageCallPojo;
import dev.mirazo.library.system.Constants;
import dev.mirazo.library.util.CircleTransform;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import site.valsario.R;
import site.valsario.activity.AbstractActivity;
import site.valsario.activity.MessageActivity;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.BaseMessageHolder> {

    /**
     * コンテキスト（アプリケーション）
     */
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication application;

    /**
     * コンテキスト（アクティビティ）
     */
    @SuppressLint("StaticFieldLeak")
    private static MessageActivity activity;

    /**
     * 表示モード
     */
    private static byte displayMode = Constants.CHAT_TYPE_PERSON;

    /**
     * メッセージ一覧
     */
    private static ArrayList<ChatMessageCallPojo> messages;

    /**
     * Overwrites the shared static fields and starts an empty list, so rows held by an earlier
     * adapter are dropped for every instance.
     */
    public MessageAdapter (MirazoApplication application, MessageActivity activity) {
        MessageAdapter.application = application;
        MessageAdapter.activity = activity;
        MessageAdapter.messages = new ArrayList<>();
    }

    /**
     * メッセージ ポジションを取得してメッセージ一覧に追加
     *
     * @param messages 追加メッセージ
     */
    public void appendMessages(final ArrayList<ChatMessageCallPojo> messages) {
        // Taken before addAll so it is the index of the first new row; with 10 rows and 3 new
        // messages the inserted range is start 10, size 3.
        final int start = this.getItemCount();
        final int size = messages.size();
        MessageAdapter.messages.addAll(messages);
        this.notifyItemRangeInserted(start, size);
    }

    /**
     * メッセージ変更
     *
     * @param message  変更メッセージ
     * @param position 変更ポジション
     */
    public void updateMessage(final ChatMessageCallPojo message, final int position) {
        // Position must be within 0..size-1 or ArrayList.set throws; notifyDataSetChanged then
        // rebinds every visible row, not just this one.
        MessageAdapter.messages.set(position, message);
        this.notifyDataSetChanged();
    }

    /**
     * メッセージ挿入（先頭）
     *
     * @param message 挿入メッセージ
     */
    public void insertMessage(final ChatMessageCallPojo message) {
        // Adding at index 0 shifts every existing message down by one, which notifyItemInserted(0)
        // reports so following positions move with it.
        MessageAdapter.messages.add(0, message);
        this.notifyItemInserted(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(final BaseMessageHolder holder, final int position) {

        final int type = this.getItemViewType(position);

        // Relies on onCreateViewHolder using the same type mapping, so a holder created for type 1
        // is always a MySelfMessageHolder; any other type is cast to OtherMessageHolder.
        if (type == 1) {
            ((MySelfMessageHolder) holder).bindMessage(MessageAdapter.messages.get(position));
        }
        else {
            ((OtherMessageHolder) holder).bindMessage(MessageAdapter.messages.get(position));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseMessageHolder onCreateViewHolder(final ViewGroup viewGroup, final int type) {

        View view;

        if (type == 1) {
            // Inflated with the application context and attachToRoot false, since RecyclerView
            // attaches the row itself.
            view = LayoutInflater.from(MessageAdapter.application).inflate(R.layout.activity_message_content_myself, viewGroup, false);
            return new MySelfMessageHolder(view);
        }
        else {
            view = LayoutInflater.from(MessageAdapter.application).inflate(R.layout.activity_message_content_other, viewGroup, false);
            return new OtherMessageHolder(view);
        }
    }

    /**
     * 表示モード設定
     *
     * @param mode 設定する表示モード
     */
    public void setDisplayMode(final byte mode) {
        // Only stored; no notify call is made, so rows already bound keep their read-count display
        // until they are bound again.
        MessageAdapter.displayMode = mode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return MessageAdapter.messages.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(final int position) {

        // The raw myselfFlag is the view type, so only the value 1 selects the own-message layout.
        return MessageAdapter.messages.get(position).myselfFlag;
    }

    /**
     * メッセージ ホルダ（基底）
     */
    static abstract class BaseMessageHolder extends RecyclerView.ViewHolder {

        /**
         * Binding in the base constructor lets subclass constructors use the view fields right
         * after super().
         */
        public BaseMessageHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * チャット メッセージ ホルダ（自分）
     */
    static class MySelfMessageHolder extends BaseMessageHolder {

        // 内包ビュー
        @BindView(R.id.open_flag)
        public TextView     mOpenFlag;
        @BindView(R.id.open_count)
        public TextView     mOpenCount;
        @BindView(R.id.send_time)
        public TextView     mSendTime;
        @BindView(R.id.message_text)
        public TextView     mMessageText;
        @BindView(R.id.message_img)
        public ImageView    mMessageImg;
        @BindView(R.id.location_flag)
        public TextView     mLocationFlag;
        @BindView(R.id.balloon)
        public LinearLayout mBalloonLayout;

        /**
         * The location icon font comes from the static AbstractActivity.iconFont, so it has to be
         * loaded before the first row is created.
         */
        public MySelfMessageHolder(final View view) {
            super(view);

            // ロケーション アイコン フォント 設定
            this.mLocationFlag.setTypeface(AbstractActivity.iconFont);

            // イベント リスナ
            this.mMessageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // still points at the right message after insertMessage shifts rows.
                    final int position = MySelfMessageHolder.this.getAdapterPosition();
                    final ChatMessageCallPojo message = MessageAdapter.messages.get(position);
                    MessageAdapter.activity.openMessageDetail(message, position);
                }
            });
            // Tapping the text balloon opens the same detail as tapping the image.
            this.mBalloonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int position = MySelfMessageHolder.this.getAdapterPosition();
                    final ChatMessageCallPojo message = MessageAdapter.messages.get(position);
                    MessageAdapter.activity.openMessageDetail(message, position);
                }
            });

            // リサイクル無効
            this.setIsRecyclable(false);
        }

        /**
         * チャット メッセージ バインド
         *
         * @param message メッセージ
         */
        public void bindMessage(final ChatMessageCallPojo message) {

            // Binding happens only if every bound view is present; otherwise the row stays as
            // inflated and an error is logged.
            if (this.mOpenFlag != null && this.mOpenCount != null && this.mSendTime != null && this.mMessageText != null && this.mMessageImg != null && this.mLocationFlag != null && this.mBalloonLayout != null) {

                // バルーン ビュー表示＆イメージ ビュー 非表示
                this.mBalloonLayout.setVisibility(View.VISIBLE);
                // Each bind starts from balloon shown and image hidden; the image branch below
                // reverses this when it shows a picture.
                this.mMessageImg.setVisibility(View.GONE);

                // テキスト メッセージ
                if (message.messageType == Constants.MESSAGE_TYPE_TEXT) {
                    this.mMessageText.setText(message.message);
                    this.mMessageText.setVisibility(View.VISIBLE);
                }
                else {
                    // 画像 メッセージ
                    if (message.messageType == Constants.MESSAGE_TYPE_IMAGE) {

                        // 未承認 画像 パス の判定
                        if (message.messageFilePath.endsWith("icon.png")) {
                            // A file path ending in icon.png is treated as an unapproved image, so
                            // a label is shown in the balloon instead of loading a picture.
                            this.mMessageText.setText(R.string.label_dummy_image_unapproved);
                            this.mMessageText.setVisibility(View.VISIBLE);
                        }
                        // 画像 メッセージ（承認済）
                        else {
                            // 画像 パス がある場合のみ読み込み
                            if (!StringUtils.isEmpty(message.messageFilePath)) {
                                // resize(500, 0) asks Picasso for a 500-pixel width with height 0
                                // meaning the aspect ratio is kept.
                                final RequestCreator creator = MessageAdapter.application.getPicasso().load(message.messageFilePath);
                                creator.resize(500, 0);
                                creator.into(this.mMessageImg);
                            }
                            // The image view is shown and the balloon hidden even when the path is
                            // empty, in which case no picture is loaded into it.
                            this.mMessageImg.setVisibility(View.VISIBLE);
                            this.mBalloonLayout.setVisibility(View.GONE);
                        }
                    }
                    // ロケーション メッセージ
                    else if (message.messageType == Constants.MESSAGE_TYPE_LOCATION) {
                        // Location messages show their address text plus the location icon.
                        this.mMessageText.setText(message.address);
                        this.mMessageText.setVisibility(View.VISIBLE);
                        this.mLocationFlag.setVisibility(View.VISIBLE);
                    }
                }

                // 既読数がある場合
                if (message.openCount > 0) {
                    // Any read count above zero shows the read flag; the number appears only in
                    // group mode, so openCount 3 shows just the flag in person mode and the flag
                    // plus "3" in group mode.
                    this.mOpenFlag.setVisibility(View.VISIBLE);

                    // 表示モードによる既読数表示
                    if (MessageAdapter.displayMode == Constants.CHAT_TYPE_GROUP) {
                        this.mOpenCount.setVisibility(View.VISIBLE);
                        this.mOpenCount.setText(String.valueOf(message.openCount));
                    }
                }

                //　送信時刻
                this.mSendTime.setText(message.messageSendAt);
            }
            else {
                // Reached only when a view field is null.
                MessageAdapter.application.getLog().e("Get MySelf Messages Failure", "Display View is Null");
            }
        }
    }

    /**
     * チャット メッセージ ホルダ（自分以外）
     */
    static class OtherMessageHolder extends BaseMessageHolder {

        // 内包ビュー
        @BindView(R.id.sender_image)
        public ImageView    mSenderImage;
        @BindView(R.id.send_time)
        public TextView     mSendTime;
        @BindView(R.id.message_text)
        public TextView     mMessageText;
        @BindView(R.id.message_img)
        public ImageView    mMessageImg;
        @BindView(R.id.location_flag)
        public TextView     mLocationFlag;
        @BindView(R.id.balloon)
        public LinearLayout mBalloonLayout;

        /**
         * Sets up the other-sender row the same way as the own-message row: icon font, tap
         * listeners and no recycling.
         */
        public OtherMessageHolder(final View view) {
            super(view);

            // ロケーション アイコン フォント 設定
            this.mLocationFlag.setTypeface(AbstractActivity.iconFont);

            // イベント リスナ
            this.mMessageImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Position looked up at tap time, so it follows later inserts at the front of
                    // the list.
                    final int position = OtherMessageHolder.this.getAdapterPosition();
                    final ChatMessageCallPojo message = MessageAdapter.messages.get(position);
                    MessageAdapter.activity.openMessageDetail(message, position);
                }
            });
            this.mBalloonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int position = OtherMessageHolder.this.getAdapterPosition();
                    final ChatMessageCallPojo message = MessageAdapter.messages.get(position);
                    MessageAdapter.activity.openMessageDetail(message, position);
                }
            });

            // リサイクル無効
            this.setIsRecyclable(false);
        }

        /**
         * チャット メッセージ バインド
         *
         * @param message メッセージ
         * @see ChatMessageCallPojo
         */
        public void bindMessage(final ChatMessageCallPojo message) {

            // All six views must exist before binding; otherwise an error is logged and nothing is
            // filled.
            if (this.mSenderImage != null && this.mSendTime != null && this.mMessageText != null && this.mMessageImg != null && this.mLocationFlag != null && this.mBalloonLayout != null) {

                // バルーン ビュー表示＆イメージ ビュー 非表示
                this.mBalloonLayout.setVisibility(View.VISIBLE);
                // Starts from the balloon view; only a read image message switches to the image
                // view.
                this.mMessageImg.setVisibility(View.GONE);

                // 識別状態 未読
                if (message.openFlag != 1) {
                    // テキスト メッセージ
                    if (message.messageType == Constants.MESSAGE_TYPE_TEXT) {
                        // Any openFlag other than 1 counts as unread, so a placeholder string per
                        // message type is shown instead of the real content, and no image is
                        // loaded for unread images.
                        this.mMessageText.setText(R.string.label_dummy_text);
                    }
                    // ロケーション メッセージ
                    else if (message.messageType == Constants.MESSAGE_TYPE_LOCATION) {
                        this.mMessageText.setText(R.string.label_dummy_location);

                        // The location icon is shown even while the location text is still the
                        // placeholder.
                        this.mLocationFlag.setVisibility(View.VISIBLE);
                    }
                    // 画像 メッセージ
                    else if (message.messageType == Constants.MESSAGE_TYPE_IMAGE) {
                        this.mMessageText.setText(R.string.label_dummy_image);
                    }
                }
                // 識別状態 既読
                else {
                    // テキスト メッセージ
                    if (message.messageType == Constants.MESSAGE_TYPE_TEXT) {
                        // Read messages show their real content: text, address or picture.
                        this.mMessageText.setText(message.message);
                    }
                    // ロケーション メッセージ
                    else if (message.messageType == Constants.MESSAGE_TYPE_LOCATION) {
                        this.mMessageText.setText(message.address);

                        this.mLocationFlag.setVisibility(View.VISIBLE);
                    }
                    // 画像 メッセージ
                    else if (message.messageType == Constants.MESSAGE_TYPE_IMAGE) {
                        // 画像 パス がある場合のみ読み込み
                        if (!StringUtils.isEmpty(message.messageFilePath)) {
                            // Same 500-pixel-wide, aspect-keeping load as for own images, done
                            // only when a path is present.
                            final RequestCreator creator = MessageAdapter.application.getPicasso().load(message.messageFilePath);
                            creator.resize(500, 0);
                            creator.into(this.mMessageImg);
                        }
                        // The picture replaces the balloon; with an empty path the image view is
                        // shown with nothing loaded.
                        this.mMessageImg.setVisibility(View.VISIBLE);
                        this.mBalloonLayout.setVisibility(View.GONE);
                    }
                }

                //　送信時刻
                this.mSendTime.setText(message.messageSendAt);

                // プロフィール画像 パス がある場合のみ読み込み
                if (!StringUtils.isEmpty(message.senderImagePath)) {
                    // サークル トランスフォーム
                    final RequestCreator creator = MessageAdapter.application.getPicasso().load(message.senderImagePath);
                    // CircleTransform crops the avatar before display; with no sender image path
                    // the avatar view keeps whatever the layout gives it.
                    creator.transform(new CircleTransform());
                    creator.into(this.mSenderImage);
                }
            }
            else {
                // Logged when a required view is null.
                MessageAdapter.application.getLog().e("Get Other Messages Failure", "Display View is Null");
            }
        }
    }
}
