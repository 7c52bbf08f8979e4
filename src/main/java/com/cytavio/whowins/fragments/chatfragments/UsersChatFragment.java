/*
 * Shows and sends chat messages for the user's current tournament over a SignalR hub connection,
 * backed by a cached copy kept in the local Cupboard database. On creation it fills the list from
 * the cached JSON and starts the hub connection; once connected it joins the tournament's group,
 * and incoming hub invocations are parsed into chat entries and appended on the UI thread.
 * Creating the view starts a background fetch of the full history, which rewrites the cache and
 * replaces the list. A send goes through the hub first and is persisted by a second background
 * task only after the hub confirms it, while users with id zero or not yet joined get a dialog
 * offering login or joining. A boolean guard blocks repeated taps until a send finishes or is
 * refused, and onDestroy cancels any task still running.
 */
package com.cytavio.whowins.fragments.chatfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.adapters.ChatListingAdapter;
import com.cytavio.whowins.datamodels.ChatModel;
import com.cytavio.whowins.dto.responsedto.ChatDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.HubConnectionFactory;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import nl.qbusict.cupboard.CupboardFactory;

public class UsersChatFragment extends Fragment {
    /**
     * Holds the host activity from onAttach until onDetach, where it is cleared.
     */
    private OnUsersChatFragmentInteractionListener mListener;
    private RelativeLayout rlLoadingPanel;
    private FetchUsersChat fetchUsersChatTask;
    /**
     * This same list instance is handed to ChatListingAdapter in onCreateView, so clearing or
     * adding here and then calling notifyDataSetChanged changes what the ListView shows; onCreate
     * fills it from the cache before the adapter exists.
     */
    private ArrayList<ChatDetailsDto> usersChat = new ArrayList<ChatDetailsDto>();
    private Button btnSend;
    /**
     * Double-tap guard for the send button: set on a tap and cleared on an empty message, on the
     * login or join branch, on a hub send error, or when SaveUserChat starts.
     */
    private boolean isSendClicked = false;
    private ChatListingAdapter chatListingAdapter;
    private ListView lvChatMessage;
    private EditText edtMessage;
    /**
     * Name stamped on every outgoing message, chosen once in onCreate.
     */
    private String _userName;
    private SaveUserChat saveUserChatTask;
    private JoinTournament joinTournamentTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cupboard's get returns the first stored ChatModel row or null; its data field holds the
        // whole history as a JSON array written by FetchUsersChat.
        ChatModel _chat = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChatModel.class).get();
        if (_chat != null) {
            String _chatData = _chat.data;
            usersChat.clear();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ChatDetailsDto>,
            // which Gson needs to build DTO objects rather than generic maps.
            ArrayList<ChatDetailsDto> _tempUsersChat = new Gson().fromJson(_chatData, new TypeToken<ArrayList<ChatDetailsDto>>() {
            }.getType());
            for (ChatDetailsDto _chatDetail : _tempUsersChat) {
                usersChat.add(_chatDetail);
            }
        }
        // These user ids post under the admin name
        if (GlobalApplication.userInfo.userId == 41 || GlobalApplication.userInfo.userId == 97)
            _userName = "Admin";
        else {
            _userName = GlobalApplication.userInfo.userName;
        }
        Logger logger = new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                Log.d("SignalR", message);
            }
        };
        // The Android platform component is loaded before connecting so the SignalR client runs on
        // Android's HTTP stack; connect returns a future whose handlers are attached in
        // configConnectFuture.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        configConnectFuture(HubConnectionFactory.getInstance().connect(GlobalApplication.ChatServer));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_users_chat, container, false);
        rlLoadingPanel = (RelativeLayout) _view.findViewById(R.id.rlLoadingPanel);
        edtMessage = (EditText) _view.findViewById(R.id.edtMessage);
        lvChatMessage = (ListView) _view.findViewById(R.id.lvChatMessage);
        // Because the adapter wraps usersChat, cached messages appear at once, before the server
        // fetch finishes.
        chatListingAdapter = new ChatListingAdapter(getActivity(), usersChat);
        lvChatMessage.setAdapter(chatListingAdapter);
        // The fetch starts here rather than in onCreate because its onPreExecute shows
        // rlLoadingPanel, which exists only after inflation.
        fetchUsersChatTask = new FetchUsersChat();
        fetchUsersChatTask.execute();
        btnSend = (Button) _view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // Taps arriving while a send is still pending are ignored.
                if (!isSendClicked) {
                    isSendClicked = true;
                    String chatMessage = edtMessage.getText().toString().trim();
                    if (!chatMessage.isEmpty()) {
                        // Sending needs both a nonzero user id and membership of the tournament;
                        // otherwise one of the two dialogs below is shown instead.
                        if (GlobalApplication.userInfo.userId != 0 && GlobalApplication.userInfo.isUserJoined) {
                            final HubConnectionFactory hcf = HubConnectionFactory.getInstance();
                            hcf.getHubConnection();
                            HubProxy chat = hcf.getChatHub();
                            final ChatDetailsDto currentChat = new ChatDetailsDto();
                            currentChat.ChatUserName = _userName;
                            currentChat.ChatMessage = chatMessage;
                            // Day of month, short month name, 12-hour time and AM/PM marker, in
                            // the device's default locale and time zone.
                            currentChat.CreatedDate = new SimpleDateFormat("dd MMM hh:mm a").format(new Date());
                            currentChat.TournamentId = GlobalApplication.userInfo.tournamentId;
                            currentChat.ChatUserId = GlobalApplication.userInfo.userId;
                            // The hub's done callback runs on a SignalR thread, so the save task
                            // and the input reset are posted to the UI thread; the message is
                            // persisted only after the hub accepts it.
                            chat.invoke("send", currentChat).done(new Action<Void>() {
                                @Override
                                public void run(Void obj) throws Exception {
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        @SuppressLint("InlinedApi")
                                        public void run() {
                                            // SaveUserChat clears isSendClicked in its
                                            // onPreExecute; the input is cleared only on success,
                                            // so text whose send failed stays in the box for
                                            // another try.
                                            saveUserChatTask = new SaveUserChat(currentChat);
                                            saveUserChatTask.execute();
                                            edtMessage.setText("");
                                        }
                                    });
                                }
                            }).onError(new ErrorCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    // Nothing was sent, so allow the next tap
                                    isSendClicked = false;
                                }
                            });
                        } else {
                            // Nothing is sent here, so allow the next tap
                            isSendClicked = false;
                            // A zero user id leads to the login prompt, whose Yes button opens
                            // Login with the current tournament id as an extra.
                            if (GlobalApplication.userInfo.userId == 0) {
                                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                _dialog.setContentView(R.layout.dialog_yes_no_alert);
                                _dialog.setTitle("Connectivity Alert");
                                _dialog.setCancelable(false);
                                ((TextView) _dialog.findViewById(R.id.tvConnectivityAlert)).setText(getActivity().getString(R.string.login_popup_chat_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_chat_part_two));
                                _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _dialog.dismiss();
                                        Intent _intent = new Intent(getActivity(), Login.class);
                                        _intent.putExtra("TournamentId", GlobalApplication.userInfo.tournamentId);
                                        getActivity().startActivity(_intent);
                                    }
                                });
                                _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _dialog.dismiss();
                                    }
                                });
                                _dialog.show();
                            } else {
                                // A logged-in user who has not joined is offered to join; Yes runs
                                // JoinTournament, whose success sets isUserJoined so the next tap
                                // passes the check above.
                                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                _dialog.setContentView(R.layout.dialog_yes_or_no_2);
                                _dialog.setTitle("Join Tournament");
                                _dialog.setCancelable(false);
                                ((TextView) _dialog.findViewById(R.id.tvConnectivityAlert)).setText("You need to be a member of this tournament. Do you wish to join ?");
                                _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        joinTournamentTask = new JoinTournament();
                                        joinTournamentTask.execute();
                                    }
                                });
                                _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _dialog.dismiss();
                                    }
                                });
                                _dialog.show();
                            }
                        }
                    } else {
                        isSendClicked = false;
                    }
                }
            }
        });

        return _view;
    }

    @Override
    public void onDestroy() {
        // Unfinished tasks are cancelled so their onPostExecute, which AsyncTask skips for
        // cancelled tasks, does not touch views or the activity after the fragment is gone.
        if (fetchUsersChatTask != null && fetchUsersChatTask.getStatus() != AsyncTask.Status.FINISHED)
            fetchUsersChatTask.cancel(true);
        if (saveUserChatTask != null && saveUserChatTask.getStatus() != AsyncTask.Status.FINISHED)
            saveUserChatTask.cancel(true);
        if (joinTournamentTask != null && joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED)
            joinTournamentTask.cancel(true);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void configConnectFuture(SignalRFuture<Void> connect) {
        final HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        connect.onError(new ErrorCallback() {
            @Override
            public void onError(final Throwable error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });


        // This subscription only logs; list updates come from the raw received handler below.
        hcf.getChatHub().subscribe(new Object() {
            public void messageReceived(String name, String message) {
                Log.d("subscribe:", name + ": " + message);

            }
        });


        // The handler sees every raw frame on the connection, not just chat, so it filters on the
        // frame's shape.
        hcf.getHubConnection().received(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(JsonElement json) {
                if (getActivity() == null) return;

                JsonObject jobject = json.getAsJsonObject();
                JsonElement method = jobject.get("M");
                // In the SignalR hub format, M names the invoked client method and A holds its
                // arguments; frames without M are only logged, and any frame with M is treated as
                // a chat message whatever the method name.
                if (method != null) {
                    JsonArray args = jobject.get("A").getAsJsonArray();

                    // The first argument is serialized back to a string and parsed into a
                    // ChatDetailsDto; for a frame whose A is a one-element array holding a chat
                    // object, that object becomes _receivedChat.
                    String msg = new Gson().toJson(args.get(0));
                    ChatDetailsDto _receivedChat = new Gson().fromJson(msg, new TypeToken<ChatDetailsDto>() {
                    }.getType());
                    final String chatMessage = _receivedChat.ChatMessage;
                    // Messages with empty text are not added to the list.
                    if (!chatMessage.isEmpty()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's data is changed and refreshed on the UI thread, as
                                // ListView requires.
                                chatListingAdapter.addItem(_receivedChat);
                                chatListingAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                Log.d("received:", "RAW received message: " + json.toString());
            }
        });


        // Only after the connection completes can hub methods be invoked; JoinGroup receives the
        // tournament id as a string.
        connect.done(new Action<Void>() {
            @Override
            public void run(Void obj) throws Exception {
                hcf.getHubConnection();

                hcf.getChatHub().invoke("JoinGroup", String.valueOf(GlobalApplication.userInfo.tournamentId)).done(new Action<Void>() {

                    @Override
                    public void run(Void obj) throws Exception {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("InlinedApi")
                            @Override
                            public void run() {
                            }
                        });


                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnUsersChatFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Downloads the full chat history in the background, stores it as JSON in the ChatModel cache
     * and, on the UI thread, replaces usersChat with it.
     */
    private class FetchUsersChat extends AsyncTask<String, String, String> {
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        ChatDetailsDto[] _chatDetails;

        @Override
        protected String doInBackground(String... params) {
            _chatDetails = new JSONHttpClient().GetUsersChat();
            if (_chatDetails != null) {
                String _chatData = new Gson().toJson(_chatDetails);
                // When a cached row exists its _id is reused, so put updates that row instead of
                // inserting a second one, and the next onCreate reads the newest history.
                ChatModel _chat = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChatModel.class).get();
                if (_chat == null) {
                    _chat = new ChatModel();
                } else {
                    _chat._id = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(ChatModel.class).get()._id;
                }
                _chat.data = _chatData;
                CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).put(_chat);
            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            // With the global hasInternet flag true, the list is replaced by the fetched messages
            // if any arrived; with it false, the flag is reset to true and the cached list stays.
            // Both paths hide the loading panel.
            if (GlobalApplication.hasInternet) {
                if (_chatDetails != null) {
                    usersChat.clear();
                    for (ChatDetailsDto _chatDetail : _chatDetails) {
                        usersChat.add(_chatDetail);
                    }
                }
                chatListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            } else {
                GlobalApplication.hasInternet = true;
                chatListingAdapter.notifyDataSetChanged();
                rlLoadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Persists one message that the hub has already accepted, through a plain HTTP call off the UI
     * thread.
     */
    private class SaveUserChat extends AsyncTask<String, String, String> {
        ChatDetailsDto userChat;

        public SaveUserChat(ChatDetailsDto _userChat) {
            super();
            userChat = _userChat;
        }

        @Override
        protected String doInBackground(String... params) {
            new JSONHttpClient().SaveUsersChat(userChat);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The guard is cleared as soon as saving begins, so the user can send again while the
            // HTTP save is still running.
            isSendClicked = false;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            // A false hasInternet flag is consumed here: it is reset to true and the user is told
            // the message was not saved, though the hub has already delivered it.
            if (!GlobalApplication.hasInternet) {
                GlobalApplication.hasInternet = true;
                Toast.makeText(getActivity(), "Your chat was not saved because of no connectivity to internet", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The host activity must implement this interface, as onAttach checks; it declares no methods.
     */
    public interface OnUsersChatFragmentInteractionListener {

    }

    private class JoinTournament extends AsyncTask<String, String, String> {
        /**
         * Stays -1 until doInBackground stores the server's result; a join counts as successful
         * only when the value exceeds 1, so 1, 0 or -1 show the error toast while 5 marks the user
         * joined.
         */
        int points = -1;

        @Override
        protected String doInBackground(String... params) {
            points = new JSONHttpClient().JoinTourney();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Joining Tournament...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (GlobalApplication.hasInternet) {
                if (points > 1) {
                    Toast.makeText(getActivity(), "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament", Toast.LENGTH_LONG).show();
                    GlobalApplication.userInfo.isUserJoined = true;
                } else {
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
                }
                GlobalApplication.dismissLoader();
            } else {
                // The flag is reset, the loader dismissed, and the no-internet dialog built here
                // is shown through the shared helper.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
}
