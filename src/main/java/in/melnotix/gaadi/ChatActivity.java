/*
 * Runs the chat screen for one user and one ad. It keeps a live list of the messages, shows them
 * oldest to newest, and zeroes this chat's unread count while the screen is visible. Both database
 * listeners are attached in onStart and removed in onStop. Sending happens in two steps: first one
 * atomic multi-path update writes the message under both users and refreshes both chat rows, and
 * only when that succeeds does addUnreadForChatUser raise the other user's counters. Every node
 * key joins a uid and the adId with no separator.
 */
package in.melnotix.gaadi;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation with one user about one ad, kept under AdMessages/<me>/<userId + adId> and
 * mirrored under AdMessages/<userId>/<me + adId>. Started with the extras user_id, ad_id,
 * user_name and user_thumb_image.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * The signed-in uid; it is compared with each message's "from" to decide which side of the
     * screen the message goes on.
     */
    private String currentUserId;
    private String chatUserId;
    private String adId;

    private DatabaseReference rootRef;
    /**
     * This user's own copy of the conversation; the other user's copy is written only from
     * sendMessage.
     */
    private DatabaseReference messagesRef;
    private ValueEventListener messagesListener;
    private DatabaseReference unreadRef;
    private ValueEventListener unreadListener;

    private TextView userNameView;
    private RecyclerView messagesList;
    private EditText messageInput;
    private Button sendButton;

    /**
     * Filled only by messagesListener and read by the adapter, so it always mirrors the last
     * snapshot in full.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;

    /**
     * One message as shown in the list: its text and the uid of its sender.
     */
    static class ChatMessage {
        /**
         * The listener turns a missing field into "", so neither field is ever null. An empty
         * sender never equals currentUserId, so such a message is shown on the left.
         */
        final String message;
        final String from;

        ChatMessage(String message, String from) {
            this.message = message;
            this.from = from;
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView messageText;

        MessageViewHolder(View itemView) {
            super(itemView);
            // The cast requires message_single_layout to have a LinearLayout as its root, because
            // its gravity moves the bubble from side to side.
            row = (LinearLayout) itemView;
            messageText = itemView.findViewById(R.id.message_single_text);
        }
    }

    /**
     * Shows the messages in order; own messages on the right, the other user's on the left.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_single_layout, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            ChatMessage chatMessage = messages.get(position);
            holder.messageText.setText(chatMessage.message);
            // Gravity END puts the signed-in user's own messages on the right; every other message
            // goes to START.
            holder.row.setGravity(currentUserId.equals(chatMessage.from) ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        chatUserId = getIntent().getStringExtra("user_id");
        adId = getIntent().getStringExtra("ad_id");
        String userName = getIntent().getStringExtra("user_name");

        // Requires a signed-in user; both callers start this screen only with one.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        rootRef = FirebaseDatabase.getInstance().getReference();
        // The path is AdMessages/<me>/<chatUserId followed by adId>, the same key form that
        // sendMessage and the AdChat rows use.
        messagesRef = rootRef.child("AdMessages").child(currentUserId).child(chatUserId + adId);

        userNameView = findViewById(R.id.chat_user_name);
        userNameView.setText(userName);

        messagesList = findViewById(R.id.chat_messages_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // field.
        layoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        messagesList.setAdapter(messageAdapter);

        messageInput = findViewById(R.id.chat_message_input);
        sendButton = findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Push keys sort in time order, so the children come in the order they were sent.
        messagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole conversation, so the list is rebuilt from scratch
                // rather than added to.
                messages.clear();
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    Object message = messageSnapshot.child("message").getValue();
                    Object from = messageSnapshot.child("from").getValue();
                    messages.add(new ChatMessage(message == null ? "" : message.toString(),
                            from == null ? "" : from.toString()));
                }
                messageAdapter.notifyDataSetChanged();
                // Scrolls to the newest message, and skips the scroll when the list is empty,
                // where the target index would be -1.
                if (!messages.isEmpty()) {
                    messagesList.scrollToPosition(messages.size() - 1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The messages are on screen, so this chat's unread count is cleared whenever it rises,
        // also when the other user's count comes in while this chat is open.
        unreadRef = rootRef.child("AdChat").child(currentUserId).child(chatUserId + adId).child("unread_message");
        unreadListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This ends its own loop: markChatRead writes "0" to this same node, so the
                // listener fires again, reads 0 and returns without writing.
                markChatRead();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached only while the screen is visible, so the chat counts as read only
        // when the user can see it.
        messagesRef.addValueEventListener(messagesListener);
        unreadRef.addValueEventListener(unreadListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        messagesRef.removeEventListener(messagesListener);
        unreadRef.removeEventListener(unreadListener);
    }

    /**
     * Sets own AdChat/<me>/<userId + adId>/unread_message to "0" and takes that count off
     * Users/<me>/total_unread_message. Both are stored as integer strings.
     */
    private void markChatRead() {
        rootRef.child("AdChat").child(currentUserId).child(chatUserId + adId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot chatSnapshot) {
                // A missing count counts as 0. The value is parsed from its string form, so a
                // stored "3" becomes 3.
                final int unread = chatSnapshot.hasChild("unread_message")
                        ? Integer.parseInt(chatSnapshot.child("unread_message").getValue().toString()) : 0;
                // Returning early here avoids a write when nothing is unread, and that is what
                // stops the unreadListener loop.
                if (unread == 0) {
                    return;
                }

                rootRef.child("Users").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot userSnapshot) {
                        int total = userSnapshot.hasChild("total_unread_message")
                                ? Integer.parseInt(userSnapshot.child("total_unread_message").getValue().toString()) : 0;

                        Map<String, Object> readMap = new HashMap<>();
                        readMap.put("AdChat/" + currentUserId + "/" + chatUserId + adId + "/unread_message", "0");
                        // Example: the chat has "3" unread and the total is "5", so this writes
                        // "0" and "2". Both paths go in a single updateChildren call, so they
                        // change together.
                        readMap.put("Users/" + currentUserId + "/total_unread_message", String.valueOf(total - unread));
                        rootRef.updateChildren(readMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the typed message on both sides under one push key, and both chat rows' date, in
     * one update. Then counts it as unread for the other user. The other user's row is written
     * whole from this one, so a row they removed comes back with its uid, ad title and image.
     */
    private void sendMessage() {
        // An empty message sends nothing; the text is not trimmed, so a message made only of
        // spaces is still sent.
        final String message = messageInput.getText().toString();
        if (message.isEmpty()) {
            return;
        }

        // The field is cleared at once, before the asynchronous read, so that the text already
        // captured is the only copy that gets sent.
        messageInput.setText("");

        // Reads this user's own chat row first, so that its ad_title and ad_image_url can be
        // copied into the other user's row.
        rootRef.child("AdChat").child(currentUserId).child(chatUserId + adId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ownChat) {
                // push() makes the key on the device. The same key names the message in both
                // users' copies, so the two copies stay in step.
                String messageKey = messagesRef.push().getKey();

                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("message", message);
                messageMap.put("type", "text");
                // The server replaces this placeholder with its own time when it stores the
                // message.
                messageMap.put("time", ServerValue.TIMESTAMP);
                messageMap.put("from", currentUserId);
                messageMap.put("seen", false);

                // Same date format as ProductDetailsActivity writes when it creates the chat rows.
                String date = DateFormat.getDateTimeInstance().format(new Date());
                // The other user's row is keyed by this user's uid followed by adId, which mirrors
                // this user's own key.
                String otherChat = "AdChat/" + chatUserId + "/" + currentUserId + adId;

                Map<String, Object> sendMap = new HashMap<>();
                sendMap.put("AdMessages/" + currentUserId + "/" + chatUserId + adId + "/" + messageKey, messageMap);
                sendMap.put("AdMessages/" + chatUserId + "/" + currentUserId + adId + "/" + messageKey, messageMap);
                sendMap.put("AdChat/" + currentUserId + "/" + chatUserId + adId + "/date", date);
                sendMap.put(otherChat + "/date", date);
                sendMap.put(otherChat + "/uid", currentUserId);
                sendMap.put(otherChat + "/ad_id", adId);
                // If this user's own row has no title or image, getValue gives null, and in an
                // update a null value removes that field from the other row.
                sendMap.put(otherChat + "/ad_title", ownChat.child("ad_title").getValue());
                sendMap.put(otherChat + "/ad_image_url", ownChat.child("ad_image_url").getValue());

                // The whole map is applied as one multi-path update, so either every path is
                // written or none is.
                rootRef.updateChildren(sendMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            // The other user's unread counters are raised only after the message
                            // itself has been stored.
                            addUnreadForChatUser();
                        } else {
                            Toast.makeText(ChatActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adds one to the other user's AdChat/<userId>/<me + adId>/unread_message and to their
     * Users/<userId>/total_unread_message, both kept as integer strings.
     */
    private void addUnreadForChatUser() {
        rootRef.child("AdChat").child(chatUserId).child(currentUserId + adId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot chatSnapshot) {
                final int unread = chatSnapshot.hasChild("unread_message")
                        ? Integer.parseInt(chatSnapshot.child("unread_message").getValue().toString()) : 0;

                rootRef.child("Users").child(chatUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot userSnapshot) {
                        int total = userSnapshot.hasChild("total_unread_message")
                                ? Integer.parseInt(userSnapshot.child("total_unread_message").getValue().toString()) : 0;

                        Map<String, Object> unreadMap = new HashMap<>();
                        // Example: an unread count of "2" and a total of "4" become "3" and "5".
                        // If the other row or the user has no count yet, the count starts from 0.
                        unreadMap.put("AdChat/" + chatUserId + "/" + currentUserId + adId + "/unread_message", String.valueOf(unread + 1));
                        unreadMap.put("Users/" + chatUserId + "/total_unread_message", String.valueOf(total + 1));
                        rootRef.updateChildren(unreadMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
