/*
 * Shows one chat room: it loads pages of messages, sends text, image and location messages, and
 * inserts messages pushed over a socket while the screen is in the foreground. onCreate reads the
 * ChatId and UserIds extras. With no ChatId, createChat runs first, and CreateChatResponse then
 * wires the buttons, subscribes to the socket and loads the first page. Sending and opening a
 * message both go through the same two steps. A doAction call comes first, and ActionResponse
 * either shows PurchaseDialogFragment, whose answer returns through onPurchaseChoice, or calls
 * handleSendResult. The sendMode, position, messageId, clickable and sendRequest fields carry that
 * pending operation from one callback to the next.
 */
package site.valsario.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.RequestCreator;

import app.dialogs.PurchaseDialogFragment;

import dev.mirazo.library.activity.MirazoActivity;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.ChatMessageCallPojo;
import dev.mirazo.library.pojo.call.ChatMessagesCallPojo;
import dev.mirazo.library.pojo.call.CreateChatCallPojo;
import dev.mirazo.library.pojo.call.DoCallPojo;
import dev.mirazo.library.pojo.call.OpenMessageCallPojo;
import dev.mirazo.library.pojo.call.UserPointCallPojo;
import dev.mirazo.library.pojo.request.CreateChatRequestPojo;
import dev.mirazo.library.pojo.request.SearchChatMessagesRequestPojo;
import dev.mirazo.library.pojo.request.SendMessageRequestPojo;
import dev.mirazo.library.system.Constants;
import dev.mirazo.library.util.MirazoCommonUtil;
import dev.mirazo.library.util.CircleTransform;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import site.valsario.R;
import site.valsario.adapter.MessageAdapter;

/**
 *
 * MessageActivity Class
 *
 */
public class MessageActivity extends AbstractActivity {

  /**
   * LocationManager
   */
  private LocationManager locationManager = null;

  /**
   * LocationListener
   */
  private LocationListener locationListener = null;

  /**
   * Timer
   */
  private Timer timer = null;

  /**
   * MessageAdapter
   */
  private MessageAdapter adapter;


  /**
   * Participants of the chat UserId.
   * It is used to generate a chat.
   */
  private String[] userIds;

  /**
   * ChatId
   */
  private String chatId;

  /**
   * MessageDetail Display message ID
   */
  private int messageId = 0;

  /**
   * MessageDetail Display message Positon
   */
  private int position = 0;

  /**
   * SendMode
   */
  private int sendMode = 0;

  /**
   * Read Only Mode.
   */
  private boolean readOnly = false;

  /**
   * SearchChatMessagesRequestPojo
   */
  private SearchChatMessagesRequestPojo searchRequest;

  /**
   * SendMessageRequestPojo
   */
  private SendMessageRequestPojo sendRequest;

  /**
   * Photo URI
   */
  private Uri imageUri;

  /**
   * Overlay made visible by createChat and hidden when a message search completes.
   */
  @BindView(R.id.setup_alert)
  protected RelativeLayout mSetupAlert;

  /**
   * Text input read by the send button and emptied by clearInput; ActionResponse.onFailure treats
   * a null value as a sign that onDestroy has already released the views.
   */
  @BindView(R.id.edit_message)
  protected EditText mEditMessage;

  @BindView(R.id.btn_send)
  protected Button mBtnSend;

  @BindView(R.id.btn_picture)
  protected Button mBtnPicture;

  /**
   * setupViews gives this list a reversed LinearLayoutManager, so adapter position 0 is drawn at
   * the bottom.
   */
  @BindView(R.id.recycler)
  protected RecyclerView mRecycler;

  /**
   * Pull-to-load control. It is enabled only after a full page arrives, and each pull calls
   * loadChatMessages for the next page.
   */
  @BindView(R.id.swipe_layout)
  protected SwipyRefreshLayout mSwipeLayout;

  /**
   * Complete the search MessageRequest Response
   */
  private class ChatMessagesResponse implements ApiResponse {

    /**
     * A null mSwipeLayout means onDestroy has already released the bound views, so the view
     * updates are skipped and only the progress is hidden.
     */
    @Override
    public void onComplete() {
      if (mSwipeLayout != null) {
        mSetupAlert.setVisibility(RelativeLayout.GONE);
        mSwipeLayout.setRefreshing(false);
      }
      hideProgress();
    }

    /**
     * A 404 response still carries room data, so the title, avatar, partner id and read-only flag
     * are filled in the same way as in onSuccess. A 403 or 503 response replaces this screen with
     * another activity. Pull-to-load ends up disabled for every status.
     */
    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_NOT_FOUND:
          ChatMessagesCallPojo errData = (ChatMessagesCallPojo) err;
          mSwipeLayout.setEnabled(false);
          if (errData.room != null) {
            if (errData.room.chatType == Constants.CHAT_TYPE_PERSON) {
              setTitle(getString(R.string.message_title_message, errData.room.roomName));
              if (errData.room.supportFlag == 0) {
                ImageView imageView = findViewById(R.id.imageView);
                // Picasso loads the first joined member's image, crops it to a circle and puts it
                // into the view with id imageView.
                final RequestCreator requestCreator = MirazoActivity.sApp.getPicasso().load(errData.room.joins.get(0).imagePath);
                requestCreator.transform(new CircleTransform());
                requestCreator.into(imageView);
              }
              // Only a person-to-person chat sets exactly one partner id; onCreateOptionsMenu
              // needs that single id to open the partner's profile.
              userIds = new String[1];
              userIds[0] = errData.room.joins.get(0).userId;
            } else {
              setTitle(errData.room.roomName);
            }

            // readOnly is only ever set to true here and in onSuccess. Once it is set,
            // ActionResponse.onSuccess skips the purchase dialog for the rest of the screen's
            // life.
            if (errData.room.supportFlag == 1) {
              readOnly = true;
            }

            adapter.setDisplayMode(errData.room.chatType);
          }
          break;

        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;
      }
      mSwipeLayout.setEnabled(false);
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps the returned request key in searchRequest so that the next loadChatMessages continues
     * from it, then appends the page to the adapter.
     */
    @Override
    public void onSuccess(AbstractCallPojo getData) {
      ChatMessagesCallPojo result = (ChatMessagesCallPojo) getData;

      if (result.rquestKey != null) {
        searchRequest.setRequestKey(result.rquestKey);
      }

      adapter.appendMessages(result.messages);

      // A full page means more messages may be loaded
      if (result.messages.size() == Constants.REQUEST_LIMIT_MESSAGE) {
        // For example, a page holding exactly REQUEST_LIMIT_MESSAGE messages keeps pull-to-load
        // on. A shorter or empty page turns it off, because no older messages remain.
        mSwipeLayout.setEnabled(true);
      } else {
        mSwipeLayout.setEnabled(false);
      }

      // Same room handling as the 404 branch of onError.
      if (result.room != null) {
        if (result.room.chatType == Constants.CHAT_TYPE_PERSON) {
          setTitle(getString(R.string.message_title_message, result.room.roomName));
          if (result.room.supportFlag == 0) {
            ImageView imageView = findViewById(R.id.imageView);
            final RequestCreator requestCreator = MirazoActivity.sApp.getPicasso().load(result.room.joins.get(0).imagePath);
            requestCreator.transform(new CircleTransform());
            requestCreator.into(imageView);
          }
          userIds = new String[1];
          userIds[0] = result.room.joins.get(0).userId;
        } else {
          setTitle(result.room.roomName);
        }

        if (result.room.supportFlag == 1) {
          readOnly = true;
        }

        adapter.setDisplayMode(result.room.chatType);
      }

    }
  }

  /**
   * Complete the SendMessage Response
   */
  private class SendMessageResponse implements ApiResponse {

    /**
     * Runs after a send attempt. It re-enables the back button and clears the input and
     * sendRequest. clearInput can throw once onDestroy has nulled the fields, so that exception is
     * logged instead of escaping.
     */
    @Override
    public void onComplete() {
      clickable = true;
      try {
        clearInput();
      } catch (Exception err) {
        MirazoActivity.sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to send Chat Message : %s", err.getMessage()));
      }

      hideProgress();
    }

    /**
     * Only 403 and 503 are handled here; for any other status, onComplete still resets the form.
     */
    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;

      }
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(AbstractCallPojo err) {
      UserPointCallPojo errData = (UserPointCallPojo) err;
    }
  }

  /**
   * Complete the CreateChat Response
   */
  private class CreateChatResponse implements ApiResponse {

    /**
     * Re-enables the back button that createChat disabled, whatever the outcome.
     */
    @Override
    public void onComplete() {
      clickable = true;
    }

    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;

      }
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
    }

    /**
     * chatId becomes known only at this point, so the work that needs it runs here in order.
     * initButtons first creates sendRequest, then the socket room is joined, then the first page
     * is requested.
     */
    @Override
    public void onSuccess(AbstractCallPojo getData) {
      CreateChatCallPojo result = (CreateChatCallPojo) getData;
      chatId = result.chatId;

      initButtons();
      subscribeEcho();
      loadChatMessages();
    }
  }

  /**
   * Complete the OpenMessage Response
   */
  private class OpenMessageResponse implements ApiResponse {

    /**
     * Clears the target message recorded by openMessageDetail once the open request has finished.
     */
    @Override
    public void onComplete() {
      position = 0;
      messageId = 0;
      hideProgress();
    }

    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;

      }
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the item at the position saved by openMessageDetail with the opened content.
     */
    @Override
    public void onSuccess(AbstractCallPojo getData) {
      OpenMessageCallPojo result = (OpenMessageCallPojo) getData;

      adapter.updateMessage(result, position);
    }
  }

  /**
   * Complete the DoAction Response
   */
  private class ActionResponse implements ApiResponse {

    /**
     * Handles the doAction result for both kinds of pending operation: sending (sendMode 1) and
     * opening a received message (sendMode 2).
     */
    @Override
    public void onComplete() {
    }

    /**
     * After the navigation cases, the pending operation is dropped just as in
     * handleSendResult(false). In send mode the button is freed and the input cleared; otherwise
     * the target message is forgotten.
     */
    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;
      }
      if (sendMode == 1) {
        clickable = true;
        clearInput();
      } else {
        position = 0;
        messageId = 0;
      }
      hideProgress();
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
      // The pending state is undone as after an error, unless the screen is already gone.
      if (mEditMessage != null) {
        handleSendResult(false);
      }
    }

    /**
     * Outside a read-only room, any result other than 1 shows PurchaseDialogFragment and stops
     * here, leaving progress visible until onPurchaseChoice. Result 1, or any result in a
     * read-only room, carries the pending operation on through handleSendResult(true).
     */
    @Override
    public void onSuccess(AbstractCallPojo getData) {
      DoCallPojo result = (DoCallPojo) getData;

      if (!readOnly) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (result.result != 1) {
          transaction.add(new PurchaseDialogFragment(), null);
          transaction.commit();
          return;
        }
      }
      handleSendResult(true);
    }
  }

  /**
   * Complete the GetMessageRequest Response
   */
  private class GetMessageResponse implements ApiResponse {

    /**
     * The list is not touched for a single pushed message, so there is nothing to restore here.
     */
    @Override
    public void onComplete() {
      // DO NOTHING.
    }

    @Override
    public void onError(AbstractCallPojo err) {
      Intent intent;
      switch (err.statusCode) {
        case HttpURLConnection.HTTP_FORBIDDEN:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;

        case HttpURLConnection.HTTP_UNAVAILABLE:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;

      }
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
    }

    /**
     * Inserts one message fetched after a socket event and redraws the whole list.
     */
    @Override
    public void onSuccess(AbstractCallPojo getData) {
      ChatMessageCallPojo result = (ChatMessageCallPojo) getData;

      adapter.insertMessage(result);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Can be called repeatedly, because each part is null-checked and then nulled. The listener is
   * unregistered before the manager reference is dropped, so no more fixes reach sendLocation.
   */
  private void stopLocationUpdates() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
    if (locationManager != null) {
      if (locationListener != null) {
        locationManager.removeUpdates(locationListener);
        locationListener = null;
      }
      locationManager = null;
    }
  }

  /**
   * Generate a chat.
   * Please add the target user before you generate a chat.
   */
  private void createChat() {
    // Without a network, only a toast is shown and chatId stays null. With one, the back button
    // stays disabled until CreateChatResponse.onComplete.
    if (MirazoActivity.sApp.isNetwork()) {
      clickable = false;
      mSetupAlert.setVisibility(RelativeLayout.VISIBLE);

      CreateChatRequestPojo request = new CreateChatRequestPojo();
      request.setTargetIds(userIds);
      mApiManager.createChat(request, new CreateChatResponse());
    } else {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Create Chat Message Event Listener.
   *
   * @return Listener
   */
  private io.socket.emitter.Emitter.Listener createEchoChatListener() {
    // Expects the pushed payload as a JSONObject in the second argument. It reads chatMessageId
    // and fetches that message; a missing or non-integer id is silently ignored.
    return new io.socket.emitter.Emitter.Listener() {
      @Override
      public void call(Object... args) {
        final JSONObject obj = (JSONObject) args[1];
        MirazoActivity.sApp.getLog().api("Echo ChatMessage\r\n" + obj.toString());

        try {
          loadMessage(obj.getInt("chatMessageId"));
        } catch (JSONException err) {
          // DO NOTHING.
        }
      }
    };
  }

  /**
   * Get a ChatMessage.
   *
   * @param messageId Target ChatMessageId
   */
  private void loadMessage(int messageId) {
    // Fetches one message of the current chatId; the result is inserted by GetMessageResponse.
    if (!MirazoActivity.sApp.isNetwork()) {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
    } else {
      mApiManager.getMessage(this.chatId, messageId, new MessageActivity.GetMessageResponse());
    }
  }

  /**
   * Search the Chat Message list.
   */
  private void loadChatMessages() {
    // The same searchRequest is reused on every call, so the request key stored by the previous
    // page moves the search forward.
    if (MirazoActivity.sApp.isNetwork()) {
      mApiManager.getChatMessages(chatId, searchRequest, new MessageActivity.ChatMessagesResponse());
    } else {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Initialize View.
   */
  private void setupViews() {
    // With a known chatId, buttons are wired at once and progress stays visible until the first
    // page completes. Otherwise createChat, at the end of this method, does that after the chat
    // exists.
    if (chatId != null) {
      showProgress();
      initButtons();
    }

    mRecycler.setHasFixedSize(true);
    adapter = new MessageAdapter(MirazoActivity.sApp, this);
    mRecycler.setAdapter(adapter);

    LinearLayoutManager layout = new LinearLayoutManager(MirazoActivity.sApp);
    // Reversed so that the newest messages sit at the bottom and older pages grow upward.
    layout.setReverseLayout(true);
    mRecycler.setLayoutManager(layout);

    // Stays off until a full page shows that older messages may exist.
    mSwipeLayout.setEnabled(false);
    mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadChatMessages();
      }
    });

    mBtnSend.setTypeface(AbstractActivity.iconFont);

    mBtnPicture.setTypeface(AbstractActivity.iconFont);

    // Runs after the adapter exists, because the chain this starts ends by loading messages into
    // it.
    if (chatId == null) {
      createChat();
    }
  }

  /**
   * Subscribe the ChatMessage.
   */
  private void subscribeEcho() {
    // Joins the room channel named from the chat id, for example chatId "15" gives "chat-room.15".
    // It registers the pushed-message handler and connects the socket; onPause undoes all three.
    joinEcho("chat-room." + chatId, new io.socket.client.Ack() {
      @Override
      public void call(Object... args) {
        // DO NOTHING.
      }
    });

    setEchoEvent("EchoChatMessage", createEchoChatListener());

    MirazoActivity.sApp.getSocket().connect();
  }

  /**
   * Start the location information update if it is not running yet.
   */
  private void startLocationIfNeeded() {
    // A null locationManager means no updates are running, because stopLocationUpdates nulls it.
    if (locationManager == null) {
      startLocationUpdates();
    }
  }

  /**
   * Open the Image view and select it.
   */
  private void openImagePicker() {
    // Always offers a gallery chooser for JPEG, PNG or GIF. When camera permission is held, it
    // also adds a camera option that writes into a new MediaStore row titled by the current
    // milliseconds, such as "123.jpg". imageUri remembers that row so onImagePicked can use it or
    // delete it.
    final Intent galleryIntent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
    galleryIntent.setType("image/jpeg,image/png,image/gif");
    galleryIntent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
    Intent chooserIntent = Intent.createChooser(galleryIntent, "Pick Image");

    if (isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA, false)) {
      final String fileName = System.currentTimeMillis() + ".jpg";
      final ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, fileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

      imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
    }

    startActivityForResult(chooserIntent, Constants.REQUEST_CODE_ANDROID_ACTION_GET_CONTENT);
  }

  /**
   * Attach the image file and send it.
   *
   * @param resultCode OnActivityResult resultCode
   * @param data OnActivityResult data
   */
  private void onImagePicked(int resultCode, Intent data) {
    // A cancelled pick deletes the empty camera row so that it does not stay in the gallery.
    if (resultCode != RESULT_OK) {
      if (imageUri != null) {
        getContentResolver().delete(imageUri, null, null);
        imageUri = null;
      }
      return;
    }

    Uri result;
    // A null data intent is taken as a camera capture, whose photo was written to imageUri.
    if (data == null) {
      result = this.imageUri;
    } else {
      result = data.getData();
    }

    // A gallery pick leaves the camera row unused, so it is deleted to avoid an empty entry.
    if (this.imageUri != null && result != null && !this.imageUri.equals(result)) {
      getContentResolver().delete(this.imageUri, null, null);
    }
    this.imageUri = null;
    // Only a result that resolves to a file path is sent, as message type 2 with the file
    // attached; otherwise nothing is sent.
    final String filePath = MirazoCommonUtil.getPath(MirazoActivity.sApp, result);
    if (filePath != null) {
      sendRequest.setMessageType(2);
      sendRequest.setFileData(new File(filePath));
      sendPendingMessage();
    }
  }

  /**
   * Send text message or image.
   */
  private void sendPendingMessage() {
    // Does not send directly; it first asks doAction with an action chosen from the message type.
    // Type 4 gives 8, type 2 gives 4, type 1 gives 2, and any other type leaves 0. Setting
    // sendMode to 1 makes ActionResponse and handleSendResult finish it as a send.
    if (!MirazoActivity.sApp.isNetwork()) {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
    } else {
      this.clickable = false;

      this.showProgress();

      int action = 0;
      this.sendMode = 1;

      // Check message type.
      switch (sendRequest.getMessageType()) {
        case 4:
          action = 8;
          break;
        case 2:
          action = 4;
          break;
        case 1:
          action = 2;
          break;
      }

      this.mApiManager.doAction(action, new ActionResponse());
    }
  }

  /**
   * Reset the form.
   */
  private void clearInput() {
    // resetParameter clears the type, file and location set for the last message, so the next send
    // starts from an empty request. The keyboard is then hidden through the root view's window.
    this.mEditMessage.setText("");
    this.sendRequest.resetParameter();

    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Attach the location information and send it.
   *
   * @param location geolocation
   */
  private void sendLocation(Location location) {
    // Updates are stopped first so that only one location is sent per start. The coordinates are
    // narrowed to float and written with six decimals, for example 35.6812362 becomes "35.681236".
    stopLocationUpdates();

    float longitude = (float) location.getLongitude();
    float latitude = (float) location.getLatitude();
    List<Address> addressList = null;
    String address = "";

    android.location.Geocoder.isPresent();
    // Asks the Geocoder for at most one address. An IOException is logged and leaves the address
    // empty, and the location is still sent.
    try {
      Geocoder coder = new Geocoder(this.getBaseContext(), Locale.getDefault());
      addressList = coder.getFromLocation(latitude, longitude, 1);
    } catch (IOException err) {
      MirazoActivity.sApp.getLog().e(err.getMessage());
      err.printStackTrace();
    }

    if (addressList != null && !addressList.isEmpty()) {
      // Strips a fixed leading text from the first address line before it is sent.
      address = addressList.get(0).getAddressLine(0).replace("日本、", "");
    }

    sendRequest.setMessageType(4);
    sendRequest.setLatitude(String.format("%.6f", latitude));
    sendRequest.setLongitude(String.format("%.6f", longitude));
    sendRequest.setAddress(address);

    sendPendingMessage();
  }

  /**
   * Load form operation objects.
   */
  private void initButtons() {
    // Each call builds a fresh SendMessageRequestPojo, so it must run before any send or image
    // pick uses sendRequest.
    this.sendRequest = new SendMessageRequestPojo();

    mBtnPicture.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Checks the read, write and camera permissions in that order. When one is missing,
        // callbackPermissionsSuccess carries on through the rest of the chain once it is granted.
        if (isPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_READ_STORAGE)
                && isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE)
                && isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
          openImagePicker();
        }
      }
    });

    mBtnSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String message = mEditMessage.getText().toString();
        // Only a completely empty text is skipped; text made only of spaces is still sent.
        if (message.matches("")) {
          return;
        }

        sendRequest.setMessageType(1);
        sendRequest.setMessage(message);

        sendPendingMessage();
      }
    });
  }

  /**
   * Start the Location information update.
   */
  @SuppressLint("MissingPermission") // Permission check is already done
  private void startLocationUpdates()
  {
    // Always starts by tearing down any earlier request. The if below therefore always finds
    // locationManager null and builds a new one.
    stopLocationUpdates();

    // Get the service of location information.
    if (locationManager == null) {
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (locationManager != null) {
        // Configure optional conditions
        Criteria criteria = new Criteria();

        criteria.setAltitudeRequired(false); //高度不要
        criteria.setSpeedRequired(false); //速度不要
        criteria.setBearingRequired(false); //方位不要

        // Best provider
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // With no enabled provider matching the criteria, nothing is registered and the screen
        // stays idle.
        if (bestProvider == null) {
          stopLocationUpdates();
        } else {
          // The first fix sends the location. Any status or provider change cancels the request
          // instead of waiting for another fix.
          this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
              sendLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
              stopLocationUpdates();
            }

            @Override
            public void onProviderEnabled(String provider) {
              stopLocationUpdates();
            }

            @Override
            public void onProviderDisabled(String provider) {
              stopLocationUpdates();
            }
          };
          // Requests updates with no minimum time and a minimum distance of 10 metres.
          locationManager.requestLocationUpdates(bestProvider, 0, 10, locationListener);
        }
      }
    }
  }

  @Override
  protected RelativeLayout getProgressbar() {
    return super.getProgressbar();
  }

  @Override
  public boolean isLocalVoiceInteractionSupported() {
    return super.isLocalVoiceInteractionSupported();
  }

  /**
   * Only a refusal is handled here. It undoes the pending send or open in the same way as
   * handleSendResult(false).
   */
  @Override
  public void onPurchaseChoice(boolean isPurchase) {
    if (!isPurchase) {
      if (sendMode == 1) {
        clickable = true;
        clearInput();
      } else {
        position = 0;
        messageId = 0;
      }
      hideProgress();
    }
  }

  @Override
  protected void setupBackToolbar() {
    // ToolBar
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Backボタンの作成
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The back button does nothing while clickable is false, that is while a chat is being
        // created or a message is being sent.
        if (!clickable) {
          return;
        }
        finish();
      }
    });

    // ToolBarのカスタマイズ
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
  }

  /**
   * A storage or location denial shows a toast; resId stays 0 for any other code, so no toast
   * appears. A camera denial still opens the picker, which then offers only the gallery because
   * the camera check in openImagePicker fails.
   */
  @Override
  protected void callbackPermissionsFailure(int requestCode)
  {
    int resId = 0;

    switch (requestCode) {
      case Constants.REQUEST_CODE_PERMISSION_READ_STORAGE:
      case Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE:
        resId = R.string.label_permission_error_read_external_storage;
        break;

      case Constants.REQUEST_CODE_PERMISSION_FINE_LOCATION:
        resId = R.string.label_permission_error_access_fine_location;
        break;

      case Constants.REQUEST_CODE_PERMISSION_CAMERA:
        openImagePicker();
    }

    if (resId > 0) {
      Toast toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
      toast.show();
    }
  }

  @Override
  protected void callbackPermissionsSuccess(int requestCode)
  {
    // Carries the permission chain forward. For example, once read access is granted, if write and
    // camera are already held, the picker opens at once.
    switch (requestCode) {
      case Constants.REQUEST_CODE_PERMISSION_READ_STORAGE:
        if (isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE)) {
          if (isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
            openImagePicker();
          }
        }
        break;

      case Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE:
        if (isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
          openImagePicker();
        }
        break;

      case Constants.REQUEST_CODE_PERMISSION_CAMERA:
        openImagePicker();
        break;

      // A granted location permission starts updates unless they are already running.
      case Constants.REQUEST_CODE_PERMISSION_FINE_LOCATION:
        startLocationIfNeeded();
        break;
    }

  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The layout is set before the base class's onCreate runs, so it is already in place there.
    setContentView(R.layout.activity_message);

    super.onCreate(savedInstanceState);

    // searchRequest is created before setupViews and loadChatMessages, both of which can use it.
    blockTouches();
    setTitle("");

    /*********************** Initialize the request *****************************************/
    this.searchRequest = new SearchChatMessagesRequestPojo();

    /************************* Initialize the view **************************************/
    Intent intent = getIntent();
    this.userIds = intent.getStringArrayExtra("UserIds");
    this.chatId = intent.getStringExtra("ChatId");

    MirazoActivity.sApp.getLog().acs("Message");

    setupBackToolbar();

    setupViews();

    // An existing chat loads its first page here; a new chat loads it after CreateChatResponse
    // succeeds.
    if (chatId != null) {
      loadChatMessages();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.message, menu);

    MenuItem targetMenu = menu.findItem(R.id.action_targets);
    View actionView = targetMenu.getActionView();
    // Only a chat with exactly one partner id opens that user's profile when the avatar is tapped;
    // a null or longer array is ignored.
    View view = actionView.findViewById(R.id.imageView);

    view.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (userIds == null) {
                  return;
                }

                if (userIds.length == 1) {
                  Intent intent = new Intent(getApplicationContext(), site.valsario.activity.UserActivity.class);
                  intent.putExtra("UserId", userIds[0]);
                  startActivity(intent);
                }
              }
            }
    );

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // A pending location request is removed from the system before its fields are released.
    stopLocationUpdates();
    // Release the instance.
    userIds = null;
    chatId = null;
    imageUri = null;
    adapter = null;
    locationManager = null;
    locationListener = null;
    timer = null;

    // The views are nulled as well, which the null checks in ChatMessagesResponse.onComplete and
    // ActionResponse.onFailure rely on.
    messageId = 0;

    mSetupAlert = null;
    mEditMessage = null;
    mBtnSend = null;
    mBtnPicture = null;
    mRecycler = null;
    mSwipeLayout = null;

    searchRequest = null;
    sendRequest = null;

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Removes the pushed-message handler before disconnecting, so live messages arrive only
    // between onResume and onPause.
    destroyEchoEvent("EchoChatMessage");

    super.onPause();

    MirazoActivity.sApp.getSocket().disconnect();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    // Handles the stored picker result once the activity is resumed, then clears it so the same
    // result is never handled twice.
    if (mActivityResult != null) {
      switch (mActivityResult.getRequestCode()) {
        case Constants.REQUEST_CODE_ANDROID_ACTION_GET_CONTENT:
          onImagePicked(mActivityResult.getResultCode(), mActivityResult.getData());
      }

      mActivityResult = null;
    }
  }

  @Override
  protected void onResume() {
    // Only an existing chat can be joined; a new chat subscribes from CreateChatResponse instead.
    if (chatId != null) {
      subscribeEcho();
    }

    super.onResume();
  }

  /**
   * The event fired when the list is selected.
   *
   * @param item Tapped object
   * @param pos Position
   */
  public void openMessageDetail(final ChatMessageCallPojo item, final int pos) {
    if (!MirazoActivity.sApp.isNetwork()) {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
    } else {
      // ShowProgress
      this.showProgress();

      // A message that is already open, or that was sent by this user, is shown directly. An image
      // opens ImageActivity unless its path ends with icon.png, a location opens MapActivity, and
      // any other type only hides the progress.
      if (item.openFlag == 1
          || item.myselfFlag == 1) {
        switch (item.messageType) {
          case 2:
            if (!item.messageFilePath.endsWith("icon.png")) {
              Intent intent = new Intent(MirazoActivity.sApp, ImageActivity.class);
              intent.putExtra("image_path", item.messageFilePath);
              startActivity(intent);
            }
            break;

          case 4:
            Intent intent = new Intent(MirazoActivity.sApp, MapActivity.class);
            intent.putExtra("latitude", item.latitude);
            intent.putExtra("longitude", item.longitude);
            intent.putExtra("address", item.address);
            startActivity(intent);
            break;
        }
        this.hideProgress();
      } else if (item.myselfFlag == 0) {
        // Otherwise the message must be opened through doAction first. The type picks the action:
        // 4 gives 9, 2 gives 5, 1 gives 3, and any other type leaves 0. position and messageId are
        // kept so that OpenMessageResponse can update the right item.
        int action = 0;
        switch (item.messageType) {
          case 4:
            action = 9;
            break;

          case 2:
            action = 5;
            break;

          case 1:
            action = 3;
            break;
        }
        position = pos;
        messageId = item.messageId;
        sendMode = 2;
        mApiManager.doAction(action, new ActionResponse());
      }
    }
  }

  /**
   * Sending the message procesess.
   *
   * @param result It accepts the user's choice.
   */
  public void handleSendResult(final boolean result) {
    // When true, sendMode decides the step: 1 sends sendRequest to the chat, any other value opens
    // the recorded message. When false, the pending state is rolled back and the progress hidden.
    if (result) {
      if (sendMode == 1) {
        mApiManager.sendMessage(this.chatId, sendRequest, new SendMessageResponse());
        return;
      } else {
        mApiManager.openChatMessage(chatId, messageId, new OpenMessageResponse());
      }
    } else {
      if (sendMode == 1) {
        clickable = true;
        clearInput();
      } else {
        position = 0;
        messageId = 0;
      }
      hideProgress();
    }
  }
}
