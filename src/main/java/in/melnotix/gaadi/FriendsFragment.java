/*
 * Shows the signed-in user's chat list, one row per child of AdChat/<current uid>. A Firebase UI
 * adapter created in onStart and stopped in onStop drives the list. Binding a row adds listeners
 * on that chat entry, on the profile of the user it names, and on the current user's record; these
 * fill in the name, ad title, ad image, online marker and unread counts. Tapping a row opens
 * ChatActivity for that user and ad. A long press offers to clear the messages or remove the chat,
 * and then lowers the unread total. onCreateView must run before onStart, because it sets the
 * references and user id the adapter reads.
 */
package in.melnotix.gaadi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class FriendsFragment extends Fragment {

    private RecyclerView recyclerView;

    private FirebaseAuth firebaseAuth;

    private View rootView;

    private DatabaseReference usersRef, rootRef;

    /**
     * Uid of the signed-in user, set in onCreateView. The chat node, the delete paths and the
     * total_unread_message record all hang off it.
     */
    private String currentUserId;

    /**
     * Points at AdChat/<current uid>. It is the adapter's query and the parent of every row's chat
     * entry.
     */
    private DatabaseReference adChatRef;

    /**
     * Holds the adapter that onStart created, so onStop can stop that same instance.
     */
    private FirebaseRecyclerAdapter<Friends, FriendViewHolder> chatAdapter;

    /**
     * Set in onCreateView. The static holder cannot reach the fragment, so it passes this context
     * to Picasso instead.
     */
    static Context appContext;

    /**
     * Wraps one row view. Every setter looks up its child view by id on each call. The two getters
     * read the shown unread counts back as text so the long-press handler can parse them.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder
    {
        View itemView;

        public FriendViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Reads the total unread count currently shown in the row. A text of "0" or "" is returned
         * as "0", so the handler parses "0" rather than an empty string.
         */
        public String getTotalUnreadCount(){
            TextView userTotalUnreadMessageView = (TextView) itemView.findViewById(R.id.user_single_total_unread_message_text);
            String totalUnread;

            totalUnread = userTotalUnreadMessageView.getText().toString();

            if (userTotalUnreadMessageView.getText().equals("0") || userTotalUnreadMessageView.getText().equals(""))
            {
                totalUnread = "0";
            }

            return totalUnread;
        }

        public void setAdId(String ad_id){
            TextView userAdIdView = (TextView) itemView.findViewById(R.id.users_ad_id);
            userAdIdView.setText(ad_id);
        }

        /**
         * Same as getTotalUnreadCount, but for this chat's own unread badge.
         */
        public String getUnreadCount(){
            TextView userUnreadMessageView = (TextView) itemView.findViewById(R.id.user_single_unread_message_text);
            String unread;

            unread = userUnreadMessageView.getText().toString();
            if (userUnreadMessageView.getText().equals("0") || userUnreadMessageView.getText().equals(""))
            {
                unread = "0";
            }

            return unread;
        }

        /**
         * Puts the ad title in the row's second line.
         */
        public void setStatus(String adTitle)
        {
            TextView userStatusView = (TextView) itemView.findViewById(R.id.users_single_status);
            userStatusView.setText(adTitle);
        }

        public void setName(String name)
        {
            TextView userNameView = (TextView) itemView.findViewById(R.id.users_single_name);
            userNameView.setText(name);
        }

        /**
         * Only the exact string "true" shows the online icon and label. Any other value, such as
         * the timestamp LapitChat writes on disconnect, hides them. INVISIBLE keeps their space in
         * the layout.
         */
        public void setOnlineStatus(String onlineStatus)
        {
            ImageView onlineIcon = (ImageView) itemView.findViewById(R.id.user_single_online_icon);
            TextView userOnlineTextView = (TextView) itemView.findViewById(R.id.user_single_online_text);

            int visibility = onlineStatus.equals("true") ? View.VISIBLE : View.INVISIBLE;

            onlineIcon.setVisibility(visibility);
            userOnlineTextView.setVisibility(visibility);
        }

        public void setTotalUnreadMessage(String totalUnreadMessage){
            TextView userTotalUnreadMessageView = (TextView) itemView.findViewById(R.id.user_single_total_unread_message_text);
            userTotalUnreadMessageView.setText(totalUnreadMessage);
        }

        /**
         * A count of "0" hides the badge; any other text shows it with that text.
         */
        public void setUnreadMessage(String unreadMessage){
            TextView userUnreadMessageView = (TextView) itemView.findViewById(R.id.user_single_unread_message_text);

            int visibility = unreadMessage.equals("0") ? View.INVISIBLE : View.VISIBLE;
            userUnreadMessageView.setVisibility(visibility);
            userUnreadMessageView.setText(unreadMessage);

        }

        /**
         * First tries the local cache only (the OFFLINE policy), so a cached image shows without a
         * network request. On a miss, onError repeats the load with the default policy, which may
         * go to the network. Both attempts show the default icon while loading.
         */
        public void setImage(final String imageUrl)
        {

            final CircleImageView userImageView = (CircleImageView) itemView.findViewById(R.id.users_single_image);
            RequestCreator requestCreator = Picasso.with(appContext).load(imageUrl);
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.placeholder(R.drawable.deafult_image_icon);
            requestCreator.into(userImageView, new Callback() {
                @Override
                public void onError() {

                    // load again without the offline-only policy
                    RequestCreator requestCreator = Picasso.with(appContext).load(imageUrl);
                    requestCreator.placeholder(R.drawable.deafult_image_icon);
                    requestCreator.into(userImageView);

                }

                @Override
                public void onSuccess() {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_friends_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        firebaseAuth = FirebaseAuth.getInstance();
        // A signed-in user is a precondition: getCurrentUser returns null when nobody is signed
        // in.
        currentUserId = firebaseAuth.getCurrentUser().getUid();

        rootRef = FirebaseDatabase.getInstance().getReference();
        adChatRef = FirebaseDatabase.getInstance().getReference().child("AdChat").child(currentUserId);
        // keepSynced keeps the local copy of this path up to date even without active listeners.
        // With persistence enabled in LapitChat, the list can then be drawn from cache.
        adChatRef.keepSynced(true);

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        usersRef.keepSynced(true);

        // Stored in the static field that FriendViewHolder.setImage passes to Picasso.
        appContext = getContext();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each child of the current user's AdChat node becomes one row, in the query's key order.
        FirebaseRecyclerOptions<Friends> options =
                new FirebaseRecyclerOptions.Builder<Friends>()
                        .setQuery(adChatRef, Friends.class)
                        .build();

        FirebaseRecyclerAdapter<Friends, FriendsFragment.FriendViewHolder> firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<Friends, FriendViewHolder>(options) {
                    @Override
                    protected void onBindViewHolder(final FriendsFragment.FriendViewHolder viewHolder, int position, Friends model) {

                        // The row's chat key. It is used for the tag check and for the AdChat and
                        // AdMessages paths that the long-press options delete.
                        String userId = getRef(position).getKey();
                        // A row view is reused for other chats as the list scrolls: a late reply
                        // for an earlier chat leaves the row alone.
                        viewHolder.itemView.setTag(userId);

                        Log.e("list_userid", userId);

                        // Listens to this one chat entry. Each change re-reads uid, ad id, ad
                        // title, ad image and unread count, and then adds listeners on the user
                        // records.
                        adChatRef.child(userId).addValueEventListener(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // exists() matters after Remove User deletes the entry: the
                                // listener then fires with no data, and the row is left alone.
                                if (dataSnapshot.exists() && userId.equals(viewHolder.itemView.getTag())) {
                                    final String uid = dataSnapshot.child("uid").getValue().toString();
                                    final String ad_id = dataSnapshot.child("ad_id").getValue().toString();
                                    final String ad_title = dataSnapshot.child("ad_title").getValue().toString();
                                    final String ad_image_url = dataSnapshot.child("ad_image_url").getValue().toString();


                                    // unread_message is optional. The badge is updated only when
                                    // the child is present.
                                    if (dataSnapshot.hasChild("unread_message"))
                                    {
                                        String unreadMessage = dataSnapshot.child("unread_message").getValue().toString();
                                        viewHolder.setUnreadMessage(unreadMessage);
                                    }

                                    // Looks up the user whose uid is stored in the chat entry.
                                    // Their name fills the row, and their name and thumb image go
                                    // to ChatActivity.
                                    usersRef.child(uid).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (!userId.equals(viewHolder.itemView.getTag())) {
                                                return;
                                            }
                                            final String name = dataSnapshot.child("name").getValue().toString();
                                            final String thumbImage = dataSnapshot.child("thumb_image").getValue().toString();

                                            if (dataSnapshot.hasChild("online")) {
                                                String onlineStatus = dataSnapshot.child("online").getValue().toString();
                                                viewHolder.setOnlineStatus(onlineStatus);
                                            }


                                            viewHolder.setName(name);
                                            // The row's picture is the ad image, not the user's
                                            // photo. thumb_image is only passed on to
                                            // ChatActivity.
                                            viewHolder.setImage(ad_image_url);
                                            viewHolder.setAdId(ad_id);
                                            viewHolder.setStatus(ad_title);

                                            // Both handlers are set again on every profile update,
                                            // so they capture the latest uid, ad id, name and
                                            // thumb image.
                                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // ChatActivity receives the other user's uid, the ad
                                                    // id, the user's name and the thumb image URL.
                                                    Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                                                    chatIntent.putExtra("user_id", uid);
                                                    chatIntent.putExtra("ad_id", ad_id);
                                                    chatIntent.putExtra("user_name", name);
                                                    chatIntent.putExtra("user_thumb_image", thumbImage);
                                                    Log.e("user_idFF",uid);
                                                    Log.e("ad_idFF",ad_id+ad_title);
                                                    Log.e("userNameFF",name);
                                                    startActivity(chatIntent);

                                                }
                                            });
                                            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                                                @Override
                                                public boolean onLongClick(View view) {

                                                    // Order matters: the switch below maps index 0 to
                                                    // Clear Messages and index 1 to Remove User.
                                                    final CharSequence[] options = {"Clear Messages", "Remove User"};

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                                    builder.setTitle("Select Options")
                                                            .setItems(options, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                    // Both counts are parsed when an option is chosen,
                                                                    // from the values the row shows at that moment.
                                                                    final int totalUnreadCount = Integer.parseInt(viewHolder.getTotalUnreadCount());
                                                                    final int unreadCount = Integer.parseInt(viewHolder.getUnreadCount());
                                                                    Map requestMap;

                                                                    switch (i)
                                                                    {
                                                                        // Remove User sends one multi-path update that
                                                                        // writes null to both the chat entry and its
                                                                        // messages. Both are deleted together, or neither is
                                                                        // if the update fails.
                                                                        case 1:
                                                                            requestMap = new HashMap();
                                                                            requestMap.put("AdChat/" + currentUserId + "/" + userId, null);
                                                                            requestMap.put("AdMessages/" + currentUserId + "/" + userId, null);

                                                                            rootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                    String message;
                                                                                    Toast toastMsg;
                                                                                    if (databaseError == null)
                                                                                    {
                                                                                        // The total is lowered only when this chat had
                                                                                        // unread messages. For example, a total of 7 with 3
                                                                                        // unread here writes 4. The chat entry is already
                                                                                        // gone, so its own count needs no reset.
                                                                                        if (unreadCount > 0)
                                                                                        {
                                                                                            int newTotalUnreadCount = totalUnreadCount - unreadCount;
                                                                                            rootRef.child("Users").child(currentUserId).child("total_unread_message").setValue(newTotalUnreadCount);
                                                                                        }

                                                                                        message = "User removed successfully.";
                                                                                        toastMsg = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);

                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        message = databaseError.getMessage();
                                                                                        toastMsg = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);

                                                                                    }
                                                                                    toastMsg.show();
                                                                                }
                                                                            });

                                                                            break;

                                                                        // Clear Messages deletes only the messages node and
                                                                        // keeps the chat entry, so the row stays in the
                                                                        // list.
                                                                        case 0:
                                                                            requestMap = new HashMap();
                                                                            requestMap.put("AdMessages/" + currentUserId + "/" + userId, null);

                                                                            rootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                    String message;
                                                                                    Toast toastMsg;
                                                                                    if (databaseError == null)
                                                                                    {

                                                                                        if (unreadCount > 0)
                                                                                        {
                                                                                            int newTotalUnreadCount = totalUnreadCount - unreadCount;
                                                                                            rootRef.child("Users").child(currentUserId).child("total_unread_message").setValue(newTotalUnreadCount);
                                                                                            // The entry survives here, so its unread_message is
                                                                                            // reset to the string "0", which setUnreadMessage
                                                                                            // treats as "hide the badge".
                                                                                            rootRef.child("AdChat").child(currentUserId).child(userId).child("unread_message").setValue("0");
                                                                                        }

                                                                                        message = "Messages cleared successfully.";
                                                                                        toastMsg = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        message = databaseError.getMessage();
                                                                                        toastMsg = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);

                                                                                    }
                                                                                    toastMsg.show();
                                                                                }
                                                                            });
                                                                            break;
                                                                    }
                                                                }
                                                            });
                                                    builder.show();
                                                    return true;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // Watches the current user's record for total_unread_message
                                    // and shows it in this row. Every bound row adds its own
                                    // listener on this same path.
                                    usersRef.child(currentUserId).addValueEventListener(new ValueEventListener() {

                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            if (dataSnapshot.hasChild("total_unread_message") && userId.equals(viewHolder.itemView.getTag()))
                                            {
                                                String totalUnreadMessage = dataSnapshot.child("total_unread_message").getValue().toString();
                                                viewHolder.setTotalUnreadMessage(totalUnreadMessage);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    @Override
                    public FriendsFragment.FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.user_single_layout, viewGroup, false);
                        return new FriendsFragment.FriendViewHolder(view);
                    }
                };
        // The adapter receives no data from the query until startListening is called.
        firebaseRecyclerAdapter.startListening();
        recyclerView.setAdapter(firebaseRecyclerAdapter);
        chatAdapter = firebaseRecyclerAdapter;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart makes a new listening adapter each time the list shows again.
        chatAdapter.stopListening();
    }
}
